package helper;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.easytiles.ww.R;

import android.content.Context;

/** A calendar page's proportions: its height per unit of width, from the project's design. */
public final class SlotSizeHelper {
    private static final SlotSizeHelper INSTANCE = new SlotSizeHelper();
    public static final float DEFAULT_ASPECT_RATIO = 1.294f;

    public static SlotSizeHelper getInstance() {
        return INSTANCE;
    }

    /** The printed page's width in inches. */
    public float getWidthScale(CALCalendarProject project) {
        return CALPageView.PAGE_INCHES;
    }

    /** The printed page's height in inches. */
    public float getHeightScale(CALCalendarProject project) {
        return CALPageView.PAGE_INCHES * getAspectRatio();
    }

    /** A page's height for its width, of the current calendar. */
    public static float getScaleNumber() {
        return getInstance().getAspectRatio();
    }

    /** The page's height per unit of width for a calendar size (every size of the design shares it). */
    public float getHeightRatio(String sizeCode) {
        return getAspectRatio();
    }

    public float getAspectRatio() {
        CALCalendarProject project = BookManager.getInstance().project;
        if (project == null || project.designData == null || project.designData.optJSONObject("design") == null) return DEFAULT_ASPECT_RATIO;
        return (float) project.designData.optJSONObject("design").optDouble("aspect_ratio", DEFAULT_ASPECT_RATIO);
    }

    /** The picture under a page or cover of the given kind (a plain placeholder shape here). */
    public int getBgResource(Context context, int pageWidth, String kind, boolean foil) {
        return R.drawable.cal_page_bg;
    }
}
