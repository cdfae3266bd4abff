package com.zalrolix.calendar.workflow.pages.edit;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalrolix.calendar.mode.PhotoSlot;

/** The photo in one slot of a page; its tag is the slot's name. */
public class CALImageTouchView extends AppCompatImageView {
    /** Hears touches on the photo. */
    public interface ImageTouchListener {
        void onImageTouched();
    }

    public PhotoSlot photoSlot;

    public CALImageTouchView(Context context, PhotoSlot photoSlot) {
        super(context);
        this.photoSlot = photoSlot;
        setTag(photoSlot.slotName);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public PhotoSlot getPhotoSlot() {
        return photoSlot;
    }
}
