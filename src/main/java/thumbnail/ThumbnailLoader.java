package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.easytiles.ww.R;
import com.alnoro.jallator.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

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

    /** The page's title: its month, or which cover it is. */
    public String getTitle(int index) {
        CALPage page = getPage(index);
        if (page == null) return "";
        Calendar month = page.getMonth();
        if (month != null) return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
        return AppContext.getString(page.pageType == CALPage.PageType.CoverFront ? R.string.cal_TXT_PAGE_FRONT
                : page.pageType == CALPage.PageType.CoverRear ? R.string.cal_TXT_PAGE_BACK : R.string.cal_TXT_PAGE_INSIDE);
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
