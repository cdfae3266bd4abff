package com.alnoro.jallator.tools;

import android.content.Context;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.tools.network.NetworkUtils;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;

import helper.SlotSizeHelper;

/** Screen measures and the connection. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dipToPixels(float dip) {
        return Math.round(dip * AppContext.getResource().getDisplayMetrics().density);
    }

    /**
     * A picture-sized view of the page, at the screen's width, for the post-checkout offers; the
     * listener hears when it is drawn. The page stays bound to the view it is edited in.
     */
    public static CALPageView getPageViewByWDPageForPCU(Context context, CALPage page, CALPageView.PageLoadListener listener) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        CALPageView view = CALPageView.allocPageViewByPageType(context, page.pageType);
        view.page = page;
        view.baseWidth = width;
        view.baseHeight = Math.round(width * SlotSizeHelper.getScaleNumber());
        view.onPageLoaded = listener;
        view.loadPage();
        return view;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
