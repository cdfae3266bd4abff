package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stands for the app's fork of ViewPagerIndicator's tab indicator (tabs of an icon and a title in a
 * horizontal scroller); the library as served (apklib 2.4.1) has no such class. The members its
 * subclass calls: the tab row, relaid out on a data change, and a tab's width.
 */
public class IconTitlePageIndicator extends HorizontalScrollView {
    /** The row holding the tabs. */
    public static class IcsLinearLayout extends LinearLayout {
        public IcsLinearLayout(Context context) {
            super(context);
        }
    }

    private final IcsLinearLayout tabLayout;

    public IconTitlePageIndicator(Context context) {
        this(context, null);
    }

    public IconTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new IcsLinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void notifyDataSetChanged() {
        tabLayout.requestLayout();
    }

    /** The width of the tab at the index; 0 past the last tab. */
    public int getImageViewWidth(int index) {
        View tab = tabLayout.getChildAt(index);
        return tab == null ? 0 : tab.getWidth();
    }
}
