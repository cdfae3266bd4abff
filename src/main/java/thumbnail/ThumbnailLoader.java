package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;

/** Makes the views and pictures of the current calendar's pages. */
public final class ThumbnailLoader {
    private static final ThumbnailLoader INSTANCE = new ThumbnailLoader();

    public static ThumbnailLoader instance() {
        return INSTANCE;
    }

    public CALPage getPage(int index) {
        CALCalendarProject project = BookManager.getInstance().project;
        return project == null || index < 0 || index >= project.pages.size() ? null : project.pages.get(index);
    }

    public int getPageCount() {
        CALCalendarProject project = BookManager.getInstance().project;
        return project == null ? 0 : project.pages.size();
    }

    /** A view of the page at index, width x height, laid out at once when load is set. */
    public CALPageView createPageView(Context context, int index, int width, int height, boolean load) {
        CALPage page = getPage(index);
        return page == null ? null : page.createView(context, width, height, null, load);
    }

    /** A picture of the page at index, width x height; null without such a page. */
    public Bitmap load(Context context, int index, int width, int height, boolean load) {
        CALPageView view = createPageView(context, index, width, height, load);
        return view == null ? null : view.getCachedBmpOfView();
    }
}
