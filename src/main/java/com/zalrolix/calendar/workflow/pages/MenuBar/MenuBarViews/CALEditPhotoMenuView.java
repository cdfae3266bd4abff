/*
 * Builds a horizontal bar of five equal-width text entries, each calling one listener method on
 * tap: replace, flip horizontally or vertically, rotate counter-clockwise and filter. The listener
 * interface also carries the callbacks of the edit menu bar, which passes its own listener on when
 * it opens this bar, so one implementation serves both bars.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.widget.TextView;

import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.easytiles.ww.R;

/** The page editor's photo menu (its menu bar's photo entry shows it): replace, flip, rotate and filter the selected photo. */
public class CALEditPhotoMenuView extends CALMenuViewBase {
    /** What the page editor does for the entries of its menus. */
    public interface EditPhotoListener {
        void onReplacePhoto();

        void onFlipHorizontal();

        void onFlipVertical();

        void onRotateCounterClockwise();

        void onFilterEffect();

        void onClickColor();

        void onClickCrop();

        void onClickDelete();

        void onClickEnlargeShrink();

        void onClickCaption();

        void onClickChangeLayout();

        void onClickLogo();

        void onClickProfile();
    }

    public CALEditPhotoMenuView(Context context, final EditPhotoListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        add(R.string.cal_edit_menu_replace, () -> listener.onReplacePhoto());
        add(R.string.cal_edit_menu_flip_h, () -> listener.onFlipHorizontal());
        add(R.string.cal_edit_menu_flip_v, () -> listener.onFlipVertical());
        add(R.string.cal_edit_menu_rotate, () -> listener.onRotateCounterClockwise());
        add(R.string.cal_edit_menu_filter, () -> listener.onFilterEffect());
    }

    /**
     * Each entry wraps its action in a Runnable so the listener call is made only when the entry
     * is tapped, not while the bar is built.
     */
    private void add(int titleRes, Runnable action) {
        TextView item = new TextView(getContext());
        item.setText(titleRes);
        item.setOnClickListener(v -> action.run());
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
