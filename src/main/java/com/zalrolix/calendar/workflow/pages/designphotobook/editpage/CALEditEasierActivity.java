/*
 * Reads page_index and slot_name from the launching intent, takes that page from the shared
 * project and shows its photo in a gesture-enabled CALImageTouchView sized by the intent's extras,
 * with a Done button below. The view edits its meta while the user moves or zooms, and onDone
 * returns that meta as the result.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.PhotoSlot;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.easytiles.ww.R;

/**
 * Crops one photo of a page (request 1009): the photo of slot "slot_name" in a view of its slot's
 * size ("imageview_width" x "imageview_height"), moved with one finger and zoomed with two; Done
 * answers OK with how it now sits ("photoeditinfo") and the slot's name.
 */
public class CALEditEasierActivity extends CALActivity {
    public CALImageTouchView imageView;
    private String slotName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        slotName = intent.getStringExtra("slot_name");
        // Without a page_index extra the project's first page (index 0) is used.
        CALPage page = BookManager.getInstance().project.getPage(intent.getIntExtra("page_index", 0));
        CALPhoto photo = page.getPhoto(slotName);
        PhotoSlot slot = page.getTemplate().getSlot(slotName);
        imageView = new CALImageTouchView(this, slot);
        imageView.gesturesEnabled = true;
        // A slot with no photo shows an empty view with a fresh default meta.
        if (photo != null) {
            // Edits made by gestures change this meta object, which onDone later returns.
            imageView.setImageMeta(photo.getEditInfo());
            if (photo.getPhotoInfo() != null) {
                // prepare is called before localPath is read so the path is ready for loading.
                photo.getPhotoInfo().prepare();
                // ImageLoader takes URIs, hence the file scheme in front of the local path.
                ImageLoader.getInstance().displayImage("file://" + photo.getPhotoInfo().localPath, imageView);
            }
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Missing size extras fall back to full width and wrapped height.
        layout.addView(imageView, new LinearLayout.LayoutParams(intent.getIntExtra("imageview_width", FrameLayout.LayoutParams.MATCH_PARENT),
                intent.getIntExtra("imageview_height", FrameLayout.LayoutParams.WRAP_CONTENT)));
        Button done = new Button(this);
        done.setText(R.string.cal_orderconfirm_done);
        done.setOnClickListener(v -> onDone());
        layout.addView(done);
        setContentView(layout);
        setTitle(R.string.cal_TITLE_CORP_ORIENTATION);
    }

    public void onDone() {
        // has_replacephoto is always false here, since this screen only crops and never swaps the
        // photo.
        setResult(Activity.RESULT_OK, new Intent().putExtra("photoeditinfo", imageView.meta).putExtra("slot_name", slotName)
                .putExtra("has_replacephoto", false));
        finish();
    }
}
