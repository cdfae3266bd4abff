/*
 * Lays out a horizontal, centred bar of two equal-width buttons and routes their taps to the page
 * fragment given at construction: arrange calls onPageFocusLost and add pages calls onPageExit.
 * Its height for layout is a fixed dp value turned into pixels by the screen density.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;
import com.zalrolix.easytiles.ww.R;

/** The book's menu bar: arrange the pages, add pages. */
public class CALCommonMenuView extends CALMenuViewBase {
    public static final int MENU_HEIGHT_DP = 56;
    public final Button arrangeButton;
    public final Button addPagesButton;

    public CALCommonMenuView(Context context, CALPageBaseFragment fragment) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        arrangeButton = addButton(R.string.cal_TXT_ARRANGE);
        arrangeButton.setOnClickListener(v -> fragment.onPageFocusLost());
        addPagesButton = addButton(R.string.cal_TXT_ADD_PAGES);
        addPagesButton.setOnClickListener(v -> fragment.onPageExit());
    }

    private Button addButton(int textId) {
        Button button = new Button(getContext());
        button.setText(textId);
        addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public int getMenuTotalHeightInPixels() {
        // At density 2.0 this gives round(56 × 2.0) = 112 pixels; rounding keeps fractional
        // densities whole, e.g. 1.5 gives 84.
        return Math.round(MENU_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }
}
