package photobook;

import android.view.View;

import com.zalrolix.calendar.mode.PageElement;
import com.zalrolix.calendar.mode.PhotoSlot;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;

/** Hears what the user does on a page of the designer. */
public interface PageInteractionListener {
    void onPageClicked(CALPageView pageView, View imageTouchView, boolean isLeftTouch, boolean isRightTouch);

    boolean onPageLongPress(CALPageView pageView, PhotoSlot slot);

    void onPageDoubleClicked(CALPageView pageView, CALImageTouchView imageView);

    void onImageDeselected(CALPageView pageView, CALImageTouchView imageView);

    /** The page's content changed (a photo loaded or replaced). */
    void onPageChanged(CALPageView pageView);

    void onPageIndexSet(int pageIndex);

    void onPageStart();

    void onPageEnd();

    void onPageUpdate();

    void onPageVisibility(boolean exits);

    boolean onPageSwipe(PageElement element);
}
