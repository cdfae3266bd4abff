/*
 * Declares the callbacks a calendar page editor sends its host: taps, image and sticker selection,
 * long presses, undo state, data changes, and the start and end of edits.
 */
package thumbnail;

import android.view.View;

import com.zalrolix.calendar.mode.PhotoElement;
import com.zalrolix.calendar.mode.StickerElement;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

/** Hears the editing of a page shown on its own. */
public interface PhotoBookListener {
    /**
     * Two callbacks, this one and onStickerSelected, return a boolean to the caller; the rest
     * return nothing.
     */
    boolean onPhotoClicked(PhotoElement photo);

    void onPageClicked(CALPageView pageView);

    void onImageSelected(CALPageView pageView, CALImageTouchView sender);

    void onUndoStateChanged(boolean needRedo);

    void onDataChanged();

    void onEditEnd();

    boolean onStickerSelected(CALPageView pageView, StickerElement sticker);

    void onElementActiveChanged(CALPageView pageView, View sender, boolean active, boolean reSelectEvent);

    void onEditStart();

    void onImageLongPressed(CALPageView pageView, CALImageTouchView sender);

    void onStateChanged(int state);
}
