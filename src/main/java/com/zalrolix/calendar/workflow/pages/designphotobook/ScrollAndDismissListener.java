/*
 * Dialog button handler that brings the visible book view back to its start, then schedules
 * DelayedPhotoPicker and cancels the dialog. The delay grows with how far the book must travel.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.DialogInterface;
import android.os.Handler;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.PhotoSourceProvider;

public final class ScrollAndDismissListener implements DialogInterface.OnClickListener {
    public final CALDesignPhotoBookActivity activity;
    public final PhotoSourceProvider photoSourceProvider;
    public final CALPage page;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // the further the book has to scroll back, the longer the picker waits
        int delayMillis = 300;
        // Book view branch. Page 0 keeps 300 ms, any other page gets 1500 ms, and the last index,
        // equal to pageCount, gets 2000 ms.
        if (this.activity.photoBookFragment != null && this.activity.photoBookFragment.isVisible()) {
            CALPhotoBookFragment photoBookFragment = this.activity.photoBookFragment;
            if (photoBookFragment.curPageIndex != 0) {
                delayMillis = 1500;
            }
            if (photoBookFragment.curPageIndex == photoBookFragment.pageCount) {
                delayMillis = 2000;
            }
            // The delay is chosen from the index before this flip.
            photoBookFragment.flipToFront();
        } else if (this.activity.arrangePageFragment != null && this.activity.arrangePageFragment.isVisible()) {
            // Arrange view branch: the list scrolls to position 0 and a thumbnail is preloaded
            // only if none exists yet. With neither view visible, only the 300 ms delay applies.
            this.activity.arrangePageFragment.recyclerView.smoothScrollToPosition(0);
            if (this.activity.arrangePageFragment.thumbnail == null) {
                this.activity.arrangePageFragment.thumbnail = this.activity.arrangePageFragment.loadThumbnail(1);
            }
        }
        // The Handler uses the looper of the thread running this click handler.
        new Handler().postDelayed(new DelayedPhotoPicker(this), delayMillis);
        dialogInterface.cancel();
    }

    public ScrollAndDismissListener(CALDesignPhotoBookActivity activity, PhotoSourceProvider photoSourceProvider, CALPage page) {
        this.activity = activity;
        this.photoSourceProvider = photoSourceProvider;
        this.page = page;
    }
}
