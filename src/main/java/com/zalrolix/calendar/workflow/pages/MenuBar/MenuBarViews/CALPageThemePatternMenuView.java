/*
 * Builds, through createInstance, a row of colour swatches, one per colour of the given pattern. A
 * swatch tap goes to onColorPicked, which wraps the pattern's name and that colour in a new
 * overlay for the background listener and then hides the row. The listener comes only from
 * setOnColorSelectedListener and is null until then, so a pick made earlier just hides the row.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;

import overlay.PageOverlay;
import overlay.PatternOverlay;

/** The colours of one background pattern, for a page: a tap on one picks it for the page. */
public class CALPageThemePatternMenuView extends CALMenuViewBase {
    public PatternOverlay pattern;
    public CALPage page;
    public CALBackgroundColorAndPatternMenuView.BackgroundListener listener;

    public CALPageThemePatternMenuView(Activity activity) {
        super(activity);
    }

    public static CALPageThemePatternMenuView createInstance(Activity activity, CALPage page, boolean isWide, PatternOverlay pattern) {
        CALPageThemePatternMenuView view = new CALPageThemePatternMenuView(activity);
        view.page = page;
        view.pattern = pattern;
        for (int color : pattern.colors) {
            TextView swatch = new TextView(activity);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> view.onColorPicked(color));
            view.addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        return view;
    }

    /** The fragment shown hears the colour picked, when it listens for backgrounds. */
    public void setOnColorSelectedListener(Fragment fragment) {
        // A fragment that does not implement the background listener clears any earlier listener
        // rather than leaving it in place.
        listener = fragment instanceof CALBackgroundColorAndPatternMenuView.BackgroundListener
                ? (CALBackgroundColorAndPatternMenuView.BackgroundListener) fragment : null;
    }

    public void onColorPicked(int color) {
        if (listener != null) listener.onBackgroundColorSelected(new PageOverlay(pattern.getName(), color));
        setVisibility(View.GONE);
    }
}
