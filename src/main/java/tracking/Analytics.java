package tracking;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import wj.AnalyticsListener;

/** Where analytics events go; there is no analytics server here, so they are logged. */
public final class Analytics {

    public static AnalyticsListener listener = event -> Logger.d("Analytics", event.getClass().getSimpleName());

    private Analytics() {
    }
}
