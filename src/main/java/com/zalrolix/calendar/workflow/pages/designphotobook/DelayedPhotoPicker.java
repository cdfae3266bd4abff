/*
 * Runnable posted with a delay by ScrollAndDismissListener. It reads the activity and page from
 * that listener and reloads the arrange fragment's thumbnail. It then opens the photo picker for
 * the project's current page, passing a view tagged with the photo source when the page has one.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.view.View;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import photos.BookPhoto;
import thumbnail.ThumbnailLoader;
import xb.PhotoSelectCallback;

public final class DelayedPhotoPicker implements Runnable {
    public final ScrollAndDismissListener self;

    @Override
    public void run() {
        if (self.activity.arrangePageFragment != null) {
            // Replaces any thumbnail that ScrollAndDismissListener preloaded.
            self.activity.arrangePageFragment.thumbnail = ThumbnailLoader.instance().load(self.activity, 0, 200, 200, true);
        }
        // Without a loaded project, no picker opens.
        if (BookManager.getInstance().project != null) {
            View view = null;
            BookPhoto photoItem = null;
            // Only the first photo is looked up. With no photos, an unknown photo or no source,
            // the picker gets a null view.
            if (!self.page.photos.isEmpty()) {
                photoItem = BookManager.getInstance().project.findPhoto(self.page.photos.get(0).photoId);
            }
            // the first photo's tag tells the picker which source to open
            if (photoItem != null && photoItem.source != null) {
                view = new View(self.activity);
                view.setTag(photoItem.source);
            }
            // The callback targets the project's current page; self.page only supplies the source.
            SelectPhotoPicker.show(self.activity, true, null, null,
                    new PhotoSelectCallback(self.activity, BookManager.getInstance().project.getCurrentPage(), view));
        }
    }

    public DelayedPhotoPicker(ScrollAndDismissListener listener) {
        this.self = listener;
    }
}
