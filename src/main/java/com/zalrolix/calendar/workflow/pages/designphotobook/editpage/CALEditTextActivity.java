/*
 * Builds one EditText per caption of the page at page_index in the shared project, plus a Done
 * button. Each field carries its slot name as a tag, and onDone uses it to write the field's text
 * back into the matching caption before returning whether all texts were blank.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;

/**
 * The page's texts (request 1007): one field for each text of the page "page_index"; Done writes
 * them into the page and answers OK, with "noCaption" when every text was left empty.
 */
public class CALEditTextActivity extends CALActivity {
    public final ArrayList<EditText> fields = new ArrayList<>();
    private CALPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = BookManager.getInstance().project.getPage(getIntent().getIntExtra("page_index", 0));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The line limit comes from the caller, with one line when the extra is absent.
        int maxLines = getIntent().getIntExtra("socialcaption_comments_maxline", 1);
        for (CALCaption caption : page.getCaptions()) {
            EditText field = new EditText(this);
            // The tag ties the field to its caption so onDone can find it again by slot name.
            field.setTag(caption.getSlotName());
            // Zero or negative limits are raised to one, so every field shows at least a line.
            field.setMaxLines(Math.max(1, maxLines));
            field.setHint(R.string.cal_edit_text_hint);
            field.setText(caption.getText());
            fields.add(field);
            layout.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Button done = new Button(this);
        done.setText(R.string.cal_orderconfirm_done);
        done.setOnClickListener(v -> onDone());
        layout.addView(done);
        setContentView(layout);
        setTitle(R.string.cal_TXT_CAPTION_EDIT);
    }

    public void onDone() {
        // Starts true and stays true only if every trimmed text is empty; a page with no captions
        // also reports noCaption as true.
        boolean empty = true;
        for (EditText field : fields) {
            String text = field.getText().toString();
            page.getCaption((String) field.getTag()).setText(text);
            // Trimming means a text of only spaces counts as empty, though the spaces are still
            // stored.
            empty &= TextUtils.isEmpty(text.trim());
        }
        // Called once after all captions are written, not per field.
        page.notifyChanged();
        setResult(Activity.RESULT_OK, new Intent().putExtra("noCaption", empty));
        finish();
    }
}
