/*
 * Inflates the card customizer menu and wires three tab bars around it. The main tab bar is bound
 * to the NonScrollViewPager, whose CustomizerPagerAdapter supplies the text, font, script font,
 * color and pre-written pages. The pre-written strip and the done strip are each bound to a
 * ViewPager that is never added to the layout, only so their tabs get built; their tab views then
 * get their own click listeners. Setters such as setTextFont, setRSFont, setTextColor and
 * setPreWrittenSelection store a value in the adapter and also push it into the page fragment if
 * that fragment already exists. Stored values reach fragments created later through their Bundle
 * arguments, so a value can be set before or after a page is built. User actions are reported
 * through the CustomizerClickListener.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.font.FontSelectionFragment;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenCategory;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenFragment;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenTextOption;
import com.zalrolix.views.ColorPaletteView;
import com.zalrolix.views.NonScrollViewPager;

import java.util.ArrayList;

import typeface.FontInfo;
import com.alnoro.jallator.AppContext;
import customizer.DoneTabPagerAdapter;
import customizer.MessageModePagerAdapter;
import device.DeviceUtils;
import catalog.PreWrittenCatalog;

public class CustomizerMenuView extends FrameLayout {

    /**
     * Index 0 and 1 match the two tabs of the pre-written strip, whose click listeners the
     * constructor sets.
     */
    public static final String[] MESSAGE_MODE_NAMES = {
            "Write My Own",
            "Suggest for Me"
    };

    /**
     * In the constructor, child 0 of the done strip clears the text, children 1 to 3 are disabled
     * and child 4 finishes editing; the only non-empty labels sit at those two ends.
     */
    public static final String[] DONE_BUTTON_LABELS = {
            "Clear",
            "",
            "",
            "",
            "Done"
    };

    /**
     * The length of this array sets TAB_COUNT and so the number of pager pages; getPageTitle
     * returns these entries, and the tab at index 4 is hidden by the constructor.
     */
    public static final String[] TAB_TITLES = {
            "T",
            "Aa",
            "RealScript",
            "Color",
            "preWritten_shadow"
    };

    /**
     * Parallel to TAB_TITLES by tab position: the constructor's icon loop reads entry i for tab i,
     * and entries 3 and 4 use the same drawable.
     */
    public static final int[] TAB_ICON_RES = {
            R.drawable.img_tab_text,
            R.drawable.img_tab_font,
            R.drawable.img_tab_rs_font,
            R.drawable.img_tab_color,
            R.drawable.img_tab_color
    };

    /**
     * Used by getCount and as the bound check in getPageTitle.
     */
    public static final int TAB_COUNT = TAB_TITLES.length;

    public TabLayout doneTabLayout;
    public View doneTabContainer;
    public View doneTabLine;
    public TabLayout preWrittenTabLayout;
    public NonScrollViewPager viewPager;
    public TabLayout tabLayout;
    public final Context context;
    public final FragmentManager fragmentManager;
    /**
     * The clear tab's handler casts this to EditMessageFragment.ClickListener to reach its edit
     * text, so that tab works only when that implementation is passed in.
     */
    public CustomizerClickListener clickListener;
    public CustomizerPagerAdapter pagerAdapter;

    /**
     * The order matters: the pager adapter must be set before tabLayout.setupWithViewPager, and
     * the custom icon views must be set after it, because that call rebuilds the tabs from the
     * adapter's titles.
     */
    public CustomizerMenuView(Context context, FragmentManager fragmentManager, CustomizerClickListener clickListener) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.clickListener = clickListener;

        View menuView = View.inflate(context, R.layout.md_card_customizer_layout, null);
        // Both -1 values are MATCH_PARENT, so the menu fills its parent.
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        this.addView(menuView);

        this.viewPager = menuView.findViewById(R.id.card_customizer_pager);
        // With five pages, a limit of 4 keeps every page alive once built, so the adapter's cached
        // fragment fields stay usable for the setters below.
        this.viewPager.setOffscreenPageLimit(4);

        doneTabContainer = menuView.findViewById(R.id.doneTabLinearLayoutCompat);
        doneTabLine = menuView.findViewById(R.id.done_tab_line);

        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) doneTabContainer.getLayoutParams();
        // Marking the container as a decor view makes the ViewPager lay it out beside the pages
        // instead of treating it as a page; the cast requires the container's parent to be a
        // ViewPager.
        lp.isDecor = true;

        preWrittenTabLayout = menuView.findViewById(R.id.preWrittenTabLayout);
        doneTabLayout = menuView.findViewById(R.id.doneTabLayout);

        // Pre-written tab indicator and pager
        setPreWrittenTabLayoutVisible(false);
        preWrittenTabLayout.setSelectedTabIndicatorHeight(DeviceUtils.dp2px(48f));
        // This pager stays out of the view hierarchy; it exists only so setupWithViewPager can
        // create the strip's tabs from MessageModePagerAdapter.
        ViewPager messageModePager = new ViewPager(getContext());
        MessageModePagerAdapter messageModeAdapter = new MessageModePagerAdapter(fragmentManager);
        messageModePager.setAdapter(messageModeAdapter);
        this.preWrittenTabLayout.setupWithViewPager(messageModePager);

        // Child 0 of a TabLayout is taken as the row of tab views, where child i is tab i.
        LinearLayout rowTabs = (LinearLayout) preWrittenTabLayout.getChildAt(0);

        View myOwnTab = rowTabs.getChildAt(0);
        // Setting a listener on the tab view replaces the TabLayout's own handling, so the tab is
        // selected explicitly before the main pager goes back to the first page and editing is
        // reported as started.
        myOwnTab.setOnClickListener(v -> {
            preWrittenTabLayout.getTabAt(0).select();
            selectFirstTab();
            this.clickListener.onEditStarted();
        });

        View preWrittenTab = rowTabs.getChildAt(1);
        // Moving the main pager to page 4 selects main tab 4 through setupWithViewPager, and
        // onTabSelected keeps the strip visible for that position; tab 4 itself is hidden, so this
        // is the way to reach the pre-written page.
        preWrittenTab.setOnClickListener(v -> {
            preWrittenTabLayout.getTabAt(1).select();
            viewPager.setCurrentItem(4);
        });

        // Done tab indicator and pager
        setDoneTabLayoutVisible(false);
        doneTabLayout.setSelectedTabIndicatorHeight(DeviceUtils.dp2px(48f));
        ViewPager doneTabPager = new ViewPager(getContext());
        DoneTabPagerAdapter doneTabAdapter = new DoneTabPagerAdapter(fragmentManager);
        doneTabPager.setAdapter(doneTabAdapter);
        this.doneTabLayout.setupWithViewPager(doneTabPager);

        rowTabs = (LinearLayout) doneTabLayout.getChildAt(0);

        View clearTab = rowTabs.getChildAt(0);
        // Empties the edit text of the fragment reached through the click listener.
        clearTab.setOnClickListener(v -> ((EditMessageFragment.ClickListener) this.clickListener).fragment.editText.setText(""));

        // Only the clear tab (0) and the done tab (4) stay clickable.
        for (int i = 1; i < 4; i++) {
            rowTabs.getChildAt(i).setEnabled(false);
        }

        View doneTab = rowTabs.getChildAt(4);
        doneTab.setOnClickListener(v -> this.clickListener.onEditFinished());

        // The pre-written categories come from the catalog singleton at construction; the adapter
        // passes them to PreWrittenFragment when that page is first built.
        pagerAdapter = new CustomizerPagerAdapter(fragmentManager, clickListener, PreWrittenCatalog.getInstance().categories);
        this.viewPager.setAdapter(pagerAdapter);

        this.tabLayout = (TabLayout) menuView.findViewById(R.id.tab_layout);
        this.tabLayout.setupWithViewPager(this.viewPager);

        // Each tab shows a 25dp tinted icon as its custom view
        int[] tabIconRes = TAB_ICON_RES;
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            // The bound matches the five entries of TAB_ICON_RES, so extra tabs would keep their
            // text titles.
            if (i < 5) {
                ImageView tabIcon = new ImageView(this.tabLayout.getContext());
                tabIcon.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtils.dp2px(25f), DeviceUtils.dp2px(25f)));
                tabIcon.setImageResource(tabIconRes[i]);

                // The id lets other code find the script font tab's icon view.
                if (i == 2) // rs keyboard
                    tabIcon.setId(R.id.button_keyboard_realscript);

                // Every icon starts black; only the selected tab is tinted with the primary color.
                tabIcon.setColorFilter(AppContext.getResource().getColor(R.color.black), PorterDuff.Mode.SRC_IN);

                if (tab != null)
                    tab.setCustomView(tabIcon);
            }
        }

        // This selection happens before the listener below is added, so onTabSelected does not
        // run: the tint is applied by hand and both strips stay hidden until the user picks a tab.
        TabLayout.Tab firstTab = this.tabLayout.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
            tintTab(firstTab, R.color.colorPrimary);
        }

        ViewGroup mainTabLayout = getTabLayout();
        // Hides the view of tab 4, the pre-written page, so it can be reached only through the
        // strip's second tab.
        if (mainTabLayout != null) {
            ((LinearLayout) mainTabLayout.getChildAt(0)).getChildAt(4).setVisibility(View.GONE);
        }

        this.tabLayout.setSelectedTabIndicatorHeight(DeviceUtils.dp2px(48f));
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tintTab(tab, R.color.colorPrimary);
                // The strip shows only for the text page (0) and the pre-written page (4); picking
                // Color (3), for example, hides it and shows doneTabLine again.
                setPreWrittenTabLayoutVisible(tab.getPosition() == 0 || tab.getPosition() == 4);
                // Any tab selection shows the done strip; within this class it is hidden only
                // once, at construction.
                setDoneTabLayoutVisible(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tintTab(tab, R.color.black);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Tabs whose custom view is not an ImageView are left as they are.
     */
    public static void tintTab(TabLayout.Tab firstTab, int colorRes) {
        int tintColor = AppContext.getResource().getColor(colorRes);
        View tabView = firstTab.getCustomView();
        if ((tabView instanceof ImageView)) {
            ((ImageView) tabView).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * -1 means no selected row; this does nothing if the script font page has not been built yet.
     */
    public final void resetFontSelection() {
        if (pagerAdapter.rsFontFragment != null) {
            FontSelectionFragment fontSelectionFragment = pagerAdapter.rsFontFragment;
            fontSelectionFragment.adapter.selectedPosition = -1;
            fontSelectionFragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Selecting tab 0 runs the tab listener, which tints it, shows the pre-written strip and shows
     * the done strip.
     */
    public final void selectFirstTab() {
        if (this.tabLayout != null) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab != null)
                tab.select();
        }
    }

    /**
     * Adds the heights of whichever bars are visible (0 is View.VISIBLE), and a hidden bar adds 0.
     * The first term is the main tab bar's height. Example: main bar 120 px visible, done strip
     * 100 px visible, strip gone gives 220.
     */
    public int getBarHeight() {
        int doneTabH = getTabLayout() != null && (getTabLayout().getVisibility() == 0) ? getTabLayout().getHeight() : 0;
        return doneTabH
                + (getDoneTabLayout() != null && (getDoneTabLayout().getVisibility() == 0) ? getDoneTabLayout().getHeight() : 0)
                + (getPreWrittenTabLayout() != null && (getPreWrittenTabLayout().getVisibility() == 0) ? getPreWrittenTabLayout().getHeight() : 0);
    }

    public CustomizerClickListener getCustomizerClickListener() {
        return this.clickListener;
    }

    public TabLayout getDoneTabLayout() {
        return this.doneTabLayout;
    }

    public CustomizerPagerAdapter getPagerAdapter() {
        return this.pagerAdapter;
    }

    public TabLayout getPreWrittenTabLayout() {
        return this.preWrittenTabLayout;
    }

    /**
     * Returns -1, the same value resetFontSelection writes, when the script font page is not built
     * yet.
     */
    public int getRSFontSelectPosition() {
        return (pagerAdapter.rsFontFragment != null) ? pagerAdapter.rsFontFragment.adapter.selectedPosition : -1;
    }

    /**
     * Null until the script font page has been built.
     */
    public FontInfo getRSSelectFont() {
        return pagerAdapter.rsFontFragment != null ? pagerAdapter.rsFontFragment.getSelectedFont() : null;
    }

    /**
     * Null until the font page has been built.
     */
    public FontInfo getSelectFont() {
        return pagerAdapter.fontFragment != null ? pagerAdapter.fontFragment.getSelectedFont() : null;
    }

    public TabLayout getTabLayout() {
        return this.tabLayout;
    }

    public void setCurrentHeight(int newMenuHeight) {
        if (newMenuHeight <= 0) {
            return;
        }
    }

    public void setDoneTabLayoutVisible(boolean visible) {
        TabLayout doneTabLayout = getDoneTabLayout();
        if (doneTabLayout != null) {
            doneTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The option is stored so getItem can hand it to a fragment built later; a fragment that
     * already exists gets it at once and rebuilds its lists.
     */
    public void setPreWrittenSelection(PreWrittenTextOption o) {
        pagerAdapter.preWrittenOption = o;
        if (pagerAdapter.preWrittenFragment != null) {
            pagerAdapter.preWrittenFragment.setSelectedTextOption(o);
            pagerAdapter.preWrittenFragment.bindLists();
        }
    }

    /**
     * The strip and doneTabLine are kept in opposite states: showing the strip hides the line.
     */
    public void setPreWrittenTabLayoutVisible(boolean visible) {
        TabLayout preWrittenTabLayout = getPreWrittenTabLayout();
        if (preWrittenTabLayout != null) {
            preWrittenTabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            View view = doneTabLine;
            if (view != null) {
                view.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Writes the same defaultFontName field as setTextFont, so whichever of the two runs last sets
     * the name passed to a font page built later.
     */
    public void setRSFont(String fontName) {
        pagerAdapter.defaultFontName = fontName;
        if (pagerAdapter.rsFontFragment != null) {
            pagerAdapter.rsFontFragment.applyFontName(fontName);
        }
    }

    public void setTabLayoutVisible(boolean visible) {
        TabLayout tabLayout = getTabLayout();
        if (tabLayout != null) {
            tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One specific color value is replaced by another before anything is stored. The stored color
     * becomes the "defTextColor" argument of a color page built later. For an existing color page,
     * its default is updated first, and a color of -2 stops before the palette is touched.
     * Otherwise the first touch circle moves to the palette dot matching the color and takes that
     * color; if no dot matches, that circle is hidden.
     */
    public void setTextColor(int color) {
        color = color == -16777216 ? -14541282 : color;
        pagerAdapter.textColor = color;
        if (pagerAdapter.colorFragment != null) {
            ColorPaletteFragment colorFragment = pagerAdapter.colorFragment;
            colorFragment.defaultTextColor = color;
            if (color == -2) {
                return;
            }

            ColorPaletteView colorPaletteView = colorFragment.palette;
            ColorPaletteView.DotCoordinate coordinate = colorPaletteView.findDotCoordinate(color);
            if (coordinate == null) {
                ColorPaletteView colorPaletteView2 = colorFragment.palette;
                if (colorPaletteView2 != null) {
                    colorPaletteView2.getTouchCircleViews().get(0).setVisibility(View.GONE);
                }
            }
            else {
                ColorPaletteView colorPaletteView3 = colorFragment.palette;
                if (colorPaletteView3 != null) {
                    if (colorPaletteView3.getTouchCircleViews().size() > 0) {
                        colorFragment.palette.getTouchCircleViews().get(0).moveTo(coordinate.x, coordinate.y);
                        colorFragment.palette.getTouchCircleViews().get(0).setInnerCircleColor(color);
                    }
                }
            }
        }
    }

    /**
     * Same path as setRSFont, but it targets the regular font page.
     */
    public void setTextFont(String fontName) {
        pagerAdapter.defaultFontName = fontName;
        if (pagerAdapter.fontFragment != null) {
            pagerAdapter.fontFragment.applyFontName(fontName);
        }
    }

    /**
     * Holds one cached fragment per page for positions 1 to 4 plus the values the menu's setters
     * store, so a page built later starts from the latest values.
     */
    public static final class CustomizerPagerAdapter extends FragmentPagerAdapter {
        public final CustomizerClickListener clickListener;
        public ArrayList<PreWrittenCategory> categories = new ArrayList<>();
        public ColorPaletteFragment colorFragment;
        public FontSelectionFragment fontFragment;
        /**
         * Shared by both font pages as their "defFontName" argument.
         */
        public String defaultFontName = "";
        public PreWrittenFragment preWrittenFragment;
        public PreWrittenTextOption preWrittenOption;
        public FontSelectionFragment rsFontFragment;
        /**
         * Stays 0 until setTextColor runs; it is read only when the color page is first built.
         */
        public int textColor;

        public CustomizerPagerAdapter(FragmentManager fragmentManager, CustomizerClickListener customizerClickListener, ArrayList<PreWrittenCategory> categories) {
            super(fragmentManager, 0);

            this.clickListener = customizerClickListener;
            this.categories = categories;
        }

        @Override
        public final int getCount() {
            return TAB_COUNT;
        }

        @Override
        public final Fragment getItem(int position) {
            // Each fragment is created once and reused, and its Bundle arguments are set only at
            // creation. The listener is reassigned on every call, so later changes reach existing
            // fragments through the menu's setters, not through the arguments.
            if (position == 1) {
                if (this.fontFragment == null) {
                    this.fontFragment = new FontSelectionFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("defFontName", defaultFontName);
                    bundle.putBoolean("isRS", false);
                    this.fontFragment.setArguments(bundle);
                }
                this.fontFragment.clickListener = this.clickListener;
                return this.fontFragment;

            }
            else if (position == 2) {
                if (this.rsFontFragment == null) {
                    this.rsFontFragment = new FontSelectionFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("defFontName", defaultFontName);
                    bundle.putBoolean("isRS", true);
                    this.rsFontFragment.setArguments(bundle);
                }
                this.rsFontFragment.clickListener = this.clickListener;
                return this.rsFontFragment;

            }
            else if (position == 3) {
                if (this.colorFragment == null) {
                    this.colorFragment = new ColorPaletteFragment();

                    Bundle bundle = new Bundle();
                    bundle.putInt("defTextColor", textColor);
                    this.colorFragment.setArguments(bundle);
                }
                this.colorFragment.listener = this.clickListener;
                return this.colorFragment;
            }
            else if (position == 4) {
                if (this.preWrittenFragment == null) {
                    this.preWrittenFragment = new PreWrittenFragment();

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("preWrittenCategorys", categories);
                    this.preWrittenFragment.setArguments(bundle);
                }
                this.preWrittenFragment.setMenuListener(this.clickListener);
                // Reapplied on every call so the page shows the option most recently stored by
                // setPreWrittenSelection.
                preWrittenFragment.setSelectedTextOption(this.preWrittenOption);
                return this.preWrittenFragment;
            }
            else {
                // Position 0, the text page, and any other position get a new BlankFragment on
                // each call, with nothing cached.
                return new BlankFragment();
            }
        }

        @Override
        public final CharSequence getPageTitle(int i) {
            // Positions past TAB_COUNT get an empty title.
            return i < CustomizerMenuView.TAB_COUNT ? CustomizerMenuView.TAB_TITLES[i] : "";
        }
    }

    /**
     * Font and color choices come from the page fragments, which receive this listener in getItem,
     * while edit start and finish come from the strips' tab views.
     */
    public interface CustomizerClickListener {
        void onFontSelected(FontInfo font);

        void onEditStarted();

        void onEditFinished();

        void onColorSelected(int color);
    }
}
