/*
 * Builds the page editor's bar of seven text entries whose list position doubles as its item code,
 * so the ITEM_ constants and the order of the add calls must match. A tap goes through
 * onItemClicked to the photo listener, except the first entry, which swaps in the photo menu
 * through the activity. bindPage, updateForPage and setStates keep the entries' enabled look and
 * the last entry's title in step with the page shown.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarItem;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivity;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;

import device.DeviceUtils;
import lb.MenuTags;

/** The page editor's menu bar: photo, crop, text, layout, colour, delete and the page's text (or the rear cover's logo). */
public class CALEditMenuView extends CALMenuViewBase {
    public static final int ITEM_CROP = 1;
    public static final int ITEM_CAPTION = 2;
    public static final int ITEM_LAYOUT = 3;
    public static final int ITEM_COLOR = 4;
    public static final int ITEM_DELETE = 5;
    public static final int ITEM_TEXT = 6;
    /** On a rear cover the last entry shows or hides the logo. */
    public static final int ITEM_REAR_ACTION = 6;
    private static final int HEIGHT_DP = 60;

    public final ArrayList<MenuBarItem> menuItems = new ArrayList<>();
    public CALEditPhotoMenuView.EditPhotoListener listener;
    public CALPage page;

    public CALEditMenuView(Context context, CALEditPhotoMenuView.EditPhotoListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        add(MenuTags.MenuTag.MENU_PHOTO, R.string.cal_edit_menu_photo);
        add(MenuTags.MenuTag.MENU_CROP, R.string.cal_edit_menu_crop);
        add(MenuTags.MenuTag.MENU_CAPTION, R.string.cal_edit_menu_caption);
        add(MenuTags.MenuTag.MENU_LAYOUT, R.string.cal_edit_menu_layout);
        add(MenuTags.MenuTag.MENU_COLOR, R.string.cal_edit_menu_color);
        add(MenuTags.MenuTag.MENU_DELETE, R.string.cal_edit_menu_delete);
        add(MenuTags.MenuTag.MENU_TEXT, R.string.cal_edit_menu_text);
    }

    private void add(MenuTags.MenuTag tag, int titleRes) {
        MenuBarItem item = new MenuBarItem(tag, titleRes);
        item.view = new TextView(getContext());
        item.view.setText(titleRes);
        item.view.setGravity(Gravity.CENTER);
        item.view.setTag(tag);
        // The index is taken before the item is added, so the first entry gets 0 and the seventh
        // 6, matching ITEM_TEXT.
        final int index = menuItems.size();
        item.view.setOnClickListener(v -> onItemClicked(index));
        menuItems.add(item);
        addView(item.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** Each entry starts what its title says (photo: the photo menu in its place); a disabled one does nothing. */
    public void onItemClicked(int index) {
        if (listener == null || !menuItems.get(index).enabled) return;
        switch (index) {
            // The context must be the design activity for this cast; it shows a fresh photo menu
            // wired to the same listener.
            case 0: ((CALDesignPhotoBookActivity) getContext()).setMenuVisible(true, new CALEditPhotoMenuView(getContext(), listener)); break;
            case ITEM_CROP: listener.onClickCrop(); break;
            case ITEM_CAPTION: listener.onClickCaption(); break;
            case ITEM_LAYOUT: listener.onClickChangeLayout(); break;
            case ITEM_COLOR: listener.onClickColor(); break;
            case ITEM_DELETE: listener.onClickDelete(); break;
            // Index 6 lands here: on a rear cover it toggles the logo, on any other page (or with
            // no page bound) it opens the caption like entry 2.
            default:
                if (page != null && page.pageType == CALPage.PageType.CoverRear) listener.onClickLogo();
                else listener.onClickCaption();
        }
    }

    public void bindPage(CALPage page) {
        this.page = page;
        updateForPage(page);
    }

    /** Shows each entry enabled or not, and the last one as the rear cover's logo entry on a rear cover. */
    public void updateForPage(CALPage page) {
        this.page = page;
        // Only the last entry's title depends on the page: a rear cover shows hide or show logo by
        // its logoShown flag, any other page gets the entry's own title back.
        MenuBarItem last = menuItems.get(ITEM_TEXT);
        last.view.setText(page != null && page.pageType == CALPage.PageType.CoverRear
                ? (page.logoShown ? R.string.cal_TXT_MENU_HIDELOGO : R.string.cal_TXT_MENU_SHOWLOGO) : last.titleRes);
        for (MenuBarItem item : menuItems) {
            // An entry is enabled only if its own flag and the bar itself are both enabled;
            // disabled ones are dimmed to 40% opacity.
            item.view.setEnabled(item.enabled && isEnabled());
            item.view.setAlpha(item.view.isEnabled() ? 1f : 0.4f);
        }
    }

    public void setStates(CALPage page, boolean[] states) {
        // Flags are copied pairwise up to the shorter of the two lengths; five states, for
        // example, leave the last two entries with their earlier flags.
        for (int i = 0; i < states.length && i < menuItems.size(); i++) menuItems.get(i).enabled = states[i];
        updateForPage(page);
    }

    public int getMenuTotalHeightInPixels() {
        return DeviceUtils.dipToPixels(getContext(), HEIGHT_DP);
    }
}
