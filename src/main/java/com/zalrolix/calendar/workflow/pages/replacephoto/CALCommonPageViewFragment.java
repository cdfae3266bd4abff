/*
 * Shows the page at half the screen's width above the photo picker. Each photo slot except the
 * selected one is dimmed, and the selected slot becomes the page view's gesture target. The page
 * and selectedPhotoName fields must be set before the view is created.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

import helper.SlotSizeHelper;

/** The page whose photo is being replaced, above the picker; the photo to replace stands out. */
public class CALCommonPageViewFragment extends CALBaseFragment {
    /**
     * For example, a 1080 pixel wide screen gives a page 540 pixels wide.
     */
    public static final float WIDTH_SHARE = 0.5f;
    public CALPage page;
    public CALPageView pageView;
    /** The slot whose photo is replaced. */
    public String selectedPhotoName;
    public int replaceMode = 1;
    public boolean isReplacePhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // Without a page, the fragment shows only an empty frame.
        if (page == null) return root;
        int width = Math.round(getResources().getDisplayMetrics().widthPixels * WIDTH_SHARE);
        // The height passed in is the width times the slot aspect ratio, so 540 at a ratio of 1.5
        // gives 810. The frame below sizes the view by the view's own baseHeight.
        pageView = page.createView(inflater.getContext(), width, Math.round(width * SlotSizeHelper.getInstance().getAspectRatio()), null, true);
        root.addView(pageView, new FrameLayout.LayoutParams(width, pageView.baseHeight, Gravity.CENTER_HORIZONTAL));
        for (int i = 0; i < pageView.getChildCount(); i++) {
            View child = pageView.getChildAt(i);
            if (child instanceof CALImageTouchView) {
                // Photo slots are matched by their view tag against the slot name.
                boolean selected = child.getTag().equals(selectedPhotoName);
                if (selected) pageView.setM_gesture_imageView((CALImageTouchView) child);
                // With no slot selected, every photo keeps full opacity. Otherwise the other
                // photos drop to 0.4.
                child.setAlpha(selectedPhotoName == null || selected ? 1f : 0.4f);
            }
        }
        return root;
    }
}
