/*
 * Builds the caption menu entirely in code: a vertical column with a tab bar at the bottom and,
 * for the primary type only, a 180 dp frame above it that stacks the font and colour pickers. Tabs
 * use the indices 0, 1 and 2, each stored as its view's tag. A tab tap only reports its index to
 * onMenuListener; setSelectedIndex is what marks the tab and shows the matching picker. Font taps
 * go to the OnCaptionChangeListener given at construction, while colour taps go straight to the
 * hosting EditorHost.
 */
package com.alnoro.jallator.workflow.pages.edit.menuview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnoro.jallator.fonts.FontManager;
import com.alnoro.jallator.workflow.pages.edit.EditCaptionHelper;
import com.zalrolix.easytiles.ww.R;

import device.DeviceUtils;
import editor.EditorHost;
import typeface.FontInfo;

/**
 * The caption menu: a tab bar (text, font, colour). The primary menu also shows, above the bar,
 * the picker of its selected tab; the secondary one is the bar alone, shown over the keyboard.
 */
public class WDCaptionMenuTabView extends WDMenuViewBase {
    public static final int PRIMARY_MENU_TYPE = 1;
    /**
     * Used when the caller passes null tabs; the indices 0, 1 and 2 also index TAB_NAMES.
     */
    private static final int[] DEFAULT_TABS = {0, 1, 2};
    private static final int[] TAB_NAMES = {R.string.caption_tab_text, R.string.caption_tab_font, R.string.caption_tab_color};

    public interface OnMenuListener {
        void onMenuSelected(int tabIndex);
    }

    public interface OnCaptionChangeListener {
        /**
         * The font row passes the tapped font first, then the font last marked through
         * setSelectedFont, which is null until one is marked.
         */
        void applyFont(FontInfo fontInfo, FontInfo font);
    }

    public final int menuType;
    public final LinearLayout tabBar;
    public final FontMenuSubView fontMenu;
    public final ColorMenuSubView colorMenu;
    private OnMenuListener onMenuListener;
    /**
     * Starts at -1 but is set to 0 at the end of the constructor.
     */
    private int selectedIndex = -1;

    public WDCaptionMenuTabView(Activity activity, int[] tabs, int menuType, OnCaptionChangeListener listener) {
        super(activity);
        this.menuType = menuType;
        setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Both pickers are always built so the setters work, but only the primary menu adds them
        // to the layout; in the secondary menu they are never drawn.
        fontMenu = new FontMenuSubView(activity);
        fontMenu.setOnCaptionChangeListener(listener);
        colorMenu = new ColorMenuSubView(activity);
        if (menuType == PRIMARY_MENU_TYPE) {
            FrameLayout pickers = new FrameLayout(activity);
            pickers.addView(fontMenu);
            pickers.addView(colorMenu);
            column.addView(pickers, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(PICKER_DP)));
        }
        tabBar = new LinearLayout(activity);
        // Each tab gets an equal weight of 1 and width 0, so three tabs share the bar in thirds.
        for (int tab : tabs == null ? DEFAULT_TABS : tabs) {
            TextView tabView = new TextView(activity);
            tabView.setText(TAB_NAMES[tab]);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTag(tab);
            tabView.setOnClickListener(v -> {
                // The tag holds the tab index boxed as an Integer, so the cast gets back the same
                // 0, 1 or 2 that was set on it.
                if (onMenuListener != null) onMenuListener.onMenuSelected((Integer) v.getTag());
            });
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        column.addView(tabBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(TABS_DP)));
        // Selecting index 0, the text tab, hides both pickers, so the primary menu opens with an
        // empty picker area.
        setSelectedIndex(0);
    }

    /**
     * Declared after the constructor, but static constants are set before any instance exists.
     */
    private static final int TABS_DP = 48, PICKER_DP = 180;

    public static WDCaptionMenuTabView createInstance(Activity activity, int[] tabs, int menuType, OnCaptionChangeListener listener) {
        return new WDCaptionMenuTabView(activity, tabs, menuType, listener);
    }

    @Override
    public int getMenuTotalHeightInPixels() {
        // Matches the views added in the constructor: 48 + 180 = 228 dp for the primary menu, 48
        // dp for the bar alone.
        return DeviceUtils.dp2px(menuType == PRIMARY_MENU_TYPE ? TABS_DP + PICKER_DP : TABS_DP);
    }

    public void setOnMenuListener(OnMenuListener listener) {
        this.onMenuListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Marks the tab; the primary menu shows its picker (font 1, colour 2). */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View tab = tabBar.getChildAt(i);
            // The Integer tag's equals compares against the boxed index, so tab 2 matches only
            // setSelectedIndex(2); an index with no tab, such as -1, unmarks every tab.
            tab.setSelected(tab.getTag().equals(index));
            ((TextView) tab).setTextColor(tab.isSelected() ? getResources().getColor(R.color.colorPrimary, null) : Color.DKGRAY);
        }
        // The pickers are chosen by index value, not by position in the bar, so a custom tabs
        // array still maps 1 to fonts and 2 to colours.
        fontMenu.setVisibility(index == 1 ? VISIBLE : GONE);
        colorMenu.setVisibility(index == 2 ? VISIBLE : GONE);
    }

    public void setColorMenuColor(int color) {
        colorMenu.setSelectedColor(color);
    }

    public void setFontMenuFont(FontInfo font) {
        fontMenu.setSelectedFont(font);
    }

    /** The caption fonts, one row each; a tap applies the font to the caption. */
    public static class FontMenuSubView extends WDBaseCaptionMenuSubView {
        /**
         * One row per name in the caption_fonts array, in that order, each tagged with its
         * FontInfo.
         */
        private final LinearLayout rows;
        private FontInfo selected;

        public FontMenuSubView(Context context) {
            super(context);
            ScrollView scroll = new ScrollView(context);
            rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(rows);
            addView(scroll);
            for (String name : getResources().getStringArray(R.array.caption_fonts)) {
                // Each row shows its own font; if getFontInfo gives null,
                // EditCaptionHelper.typeface falls back to the default typeface.
                FontInfo font = FontManager.getInstance().getFontInfo(name);
                TextView row = new TextView(context);
                row.setText(name);
                row.setTypeface(EditCaptionHelper.typeface(font));
                // The padding is given in raw pixels, not dp.
                row.setPadding(48, 24, 48, 24);
                row.setTag(font);
                row.setOnClickListener(v -> {
                    // A tap does not mark the row; the row changes look only when setSelectedFont
                    // is called.
                    if (onCaptionChangeListener != null) onCaptionChangeListener.applyFont(font, selected);
                });
                rows.addView(row);
            }
        }

        public void setSelectedFont(FontInfo font) {
            selected = font;
            // Tags are compared by reference, so a FontInfo with the same content but a different
            // object marks no row.
            for (int i = 0; i < rows.getChildCount(); i++) rows.getChildAt(i).setSelected(rows.getChildAt(i).getTag() == font);
        }
    }

    /** The caption colours, one swatch each; a tap gives the colour to the editor. */
    public static class ColorMenuSubView extends WDBaseCaptionMenuSubView {
        private final LinearLayout swatches;

        public ColorMenuSubView(Context context) {
            super(context);
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            swatches = new LinearLayout(context);
            scroll.addView(swatches);
            addView(scroll);
            // 40 dp squares with a quarter of that, 10 dp, on each side, so swatches sit 20 dp
            // apart.
            int size = DeviceUtils.dp2px(40);
            for (String hex : getResources().getStringArray(R.array.caption_colors)) {
                View swatch = new View(context);
                // Color.parseColor throws IllegalArgumentException on a malformed entry, which
                // would stop the constructor.
                swatch.setBackgroundColor(Color.parseColor(hex));
                swatch.setTag(hex);
                swatch.setOnClickListener(v -> {
                    // The host hears about the colour only when this view's context is an
                    // EditorHost; the swatch is marked either way.
                    if (getContext() instanceof EditorHost) ((EditorHost) getContext()).changeCaptionColor(hex);
                    setSelectedColor(Color.parseColor(hex));
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 4, size / 4, size / 4, size / 4);
                swatches.addView(swatch, lp);
            }
        }

        public void setSelectedColor(int color) {
            for (int i = 0; i < swatches.getChildCount(); i++) {
                View swatch = swatches.getChildAt(i);
                // Colours are matched by their parsed int, so "#fff" style and full hex entries
                // for the same colour both mark; repeated entries are all marked.
                boolean selected = Color.parseColor((String) swatch.getTag()) == color;
                swatch.setSelected(selected);
                // Unselected swatches are dimmed to 60 percent opacity instead of being hidden.
                swatch.setAlpha(selected ? 1f : 0.6f);
            }
        }
    }
}
