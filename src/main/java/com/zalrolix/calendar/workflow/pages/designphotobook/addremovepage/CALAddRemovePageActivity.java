/*
 * Builds the screen in code: a description, a quantity picker and a button that passes the
 * picker's value to addPages. addPages inserts that many month pages into the BookManager project,
 * saves it and closes. With no open project, or a "mode" extra other than add, the screen just
 * finishes and the caller keeps the default cancelled result.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.designphotobook.CalQuantityPickerView;
import com.zalrolix.easytiles.ww.R;

/**
 * Add pages (mode 2): the number of month pages to add, put after the page at "startindex" (never
 * before the inside cover nor after the rear inside cover); the calendar is saved and RESULT_OK
 * answered.
 */
public class CALAddRemovePageActivity extends CALActivity {
    public static final int MODE_ADD = 2;
    public CalQuantityPickerView quantityPicker;
    public Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cal_TXT_ADD_PAGES);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(this);
        description.setText(R.string.cal_TXT_ADD_PAGES_DESC);
        layout.addView(description);
        quantityPicker = new CalQuantityPickerView(this);
        quantityPicker.setMinValue(1);
        // From 1 to 12 pages at a time, 2 preset.
        quantityPicker.setMaxValue(12);
        quantityPicker.setValue(2);
        layout.addView(quantityPicker);
        addButton = new Button(this);
        addButton.setText(R.string.cal_TXT_ADD_PAGES);
        addButton.setOnClickListener(v -> addPages(quantityPicker.getValue()));
        layout.addView(addButton);
        setContentView(layout);
    }

    public void addPages(int count) {
        CALCalendarProject project = BookManager.getInstance().project;
        // A missing "mode" extra counts as add.
        if (project != null && getIntent().getIntExtra("mode", MODE_ADD) == MODE_ADD) {
            // The insert point is the page after "startindex", kept from 2 up to the size minus 2.
            // With 20 pages: startindex 3 gives 4; a missing startindex gives 1, raised to 2;
            // startindex 30 gives 18, before the last two pages.
            int at = Math.max(2, Math.min(getIntent().getIntExtra("startindex", 0) + 1, project.pages.size() - 2));
            // Every added page takes the design's "month" template id.
            String templateId = project.pagesData.optString("month");
            for (int i = 0; i < count; i++) {
                // Inserting at at + i keeps the new pages together, in order, after the start
                // page.
                project.pages.add(at + i, new CALPage(CALPage.PageType.Page, templateId, -1, project));
            }
            project.save();
            setResult(RESULT_OK);
        }
        finish();
    }
}
