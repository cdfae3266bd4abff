package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.calendar.CALDrawerBaseActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageFragment;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditPhotoMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALPageThemePatternMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditState;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONException;
import org.json.JSONObject;

import overlay.PageOverlay;
import overlay.PatternOverlay;

/**
 * The calendar designer: the current calendar (BookManager) in the book view with its menu bar
 * under it, the page editor over it, and checkout into the calendar cart. With no calendar open it
 * hosts the calendar home.
 */
public class CALDesignPhotoBookActivity extends CALDrawerBaseActivity {
    /** Set while a screen the book opened changes the pages itself; the book reloads when cleared. */
    public static boolean skipReload = false;
    /** The colours offered for a page's background. */
    public static final int[] BACKGROUND_COLORS = {0xFFFFFFFF, 0xFFF5E6C8, 0xFFDDE8F0, 0xFF2E3A4F, 0xFF000000};

    public CALHomeFragment homeFragment;
    public CALPhotoBookFragment photoBookFragment;
    public CALArrangePageFragment arrangePageFragment;
    /** The page editor while it shows (CALEditPageFragment). */
    public Fragment editPageFragment;
    public Fragment pendingFragment;
    public CALMenuViewBase menuView;
    public final OptionsMenuHelper optionsMenuHelper = new OptionsMenuHelper();
    public final PageNavigator pageNavigator = new PageNavigator();
    /** The toolbar is hidden. */
    public boolean hidden = false;
    public int selectedPageIndex = -1;
    public boolean needsPostLayout = false;
    public boolean overlayChanged = false;
    public boolean pageDirty = false;
    public boolean pageEdited = false;
    public boolean isExiting = false;
    public PageOverlay overlay;
    public EditState editState;
    /** The page editor's menu bar while the editor shows, and the colours it offers for a background. */
    public CALEditMenuView editMenuView;
    public CALPageThemePatternMenuView themeMenuView;
    /** The menu the book showed before the editor opened. */
    public CALMenuViewBase bookMenuView;

    /** Keeps the action bar's up arrow and title in step with what the designer shows. */
    public final class OptionsMenuHelper {
        public void refresh() {
            recoverHomeAsUp();
            updateTitle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_activity_design_photobook);
        if (savedInstanceState != null) {
            // The fragment manager put the designer's fragments back: take them up again.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CALHomeFragment) {
                    homeFragment = (CALHomeFragment) fragment;
                } else if (fragment instanceof CALPhotoBookFragment) {
                    photoBookFragment = (CALPhotoBookFragment) fragment;
                } else if (fragment instanceof CALEditPageFragment) {
                    editPageFragment = fragment;
                }
            }
            if (photoBookFragment != null) {
                CALCommonMenuView commonMenuView = new CALCommonMenuView(this, photoBookFragment);
                photoBookFragment.commonMenuView = commonMenuView;
                setMenuVisible(true, commonMenuView);
            }
            if (editPageFragment != null) {
                bookMenuView = menuView;
                editMenuView = new CALEditMenuView(this, (CALEditPageFragment) editPageFragment);
                setMenuVisible(true, editMenuView);
            }
            recoverHomeAsUp();
            updateTitle();
            return;
        }
        if (BookManager.getInstance().project == null) {
            homeFragment = new CALHomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, homeFragment).commitNow();
        } else {
            photoBookFragment = new CALPhotoBookFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, photoBookFragment).commitNow();
            CALCommonMenuView commonMenuView = new CALCommonMenuView(this, photoBookFragment);
            photoBookFragment.commonMenuView = commonMenuView;
            setMenuVisible(true, commonMenuView);
        }
        recoverHomeAsUp();
        updateTitle();
    }

    /** Arrange (1001) and change layout (1003) were started from here for the book: it takes their results. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page editor starts its screens (replace photo, layouts, texts, crop) from here: while it shows, their results are its.
        if (isEditing()) {
            editPageFragment.onActivityResult(requestCode, resultCode, data);
        } else if ((requestCode == 1001 || requestCode == 1003) && photoBookFragment != null && photoBookFragment.isAdded()) {
            photoBookFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Opens the page editor on the page the state names, over the book. */
    public void showEditPage(EditState state) {
        editState = state;
        selectedPageIndex = state.pageIndex;
        CALEditPageFragment editor = new CALEditPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page_index", state.pageIndex);
        arguments.putBoolean("auto_show_edit_caption", state.isEnabled);
        arguments.putString("auto_show_slot_name", state.slotName);
        editor.setArguments(arguments);
        editPageFragment = editor;
        bookMenuView = menuView;
        editMenuView = new CALEditMenuView(this, editor);
        getSupportFragmentManager().beginTransaction().add(R.id.container, editor).commitNow();
        setMenuVisible(true, editMenuView);
        // The tap that opened the editor hid the book's toolbar; the editor's Done (up) and help are on it.
        setToolbarVisible(true);
        updateTitle();
    }

    /**
     * Back leaves the page editor for the book, on the page edited last; else it leaves the designer.
     * Over the editor's photo menu, back (not Done) shows the editor's menu again.
     */
    @Override
    public void onBackPressed() {
        if (isEditing() && !isExiting && menuView instanceof CALEditPhotoMenuView) {
            setMenuVisible(true, editMenuView);
            return;
        }
        if (isEditing()) {
            ((CALEditPageFragment) editPageFragment).finishEditing(isExiting);
            isExiting = false;
            setEditPageVisible(false);
            if (bookMenuView != null) {
                setMenuVisible(true, bookMenuView);
                // The book shows again: its toolbar (hidden by the tap that opened the editor) and Checkout come back.
                photoBookFragment.onPageToolbarHidden();
            } else {
                ((ViewGroup) findViewById(R.id.menu_container)).removeAllViews();
                menuView = null;
            }
            return;
        }
        super.onBackPressed();
    }

    /** The editor's menu takes the page's entries, each enabled or not. */
    public void updateEditMenu(CALPage page, boolean... states) {
        if (editMenuView != null) {
            editMenuView.setStates(page, states);
        }
    }

    /** Shows the colours a page's background can take in place of the editor's menu, or the editor's menu again. */
    public void showCoverColorMenu(boolean show, CALPage page, boolean isWide) {
        if (!show) {
            setMenuVisible(true, editMenuView);
            return;
        }
        themeMenuView = CALPageThemePatternMenuView.createInstance(this, page, isWide,
                new PatternOverlay(getString(R.string.cal_TXT_COVER_COLOR), BACKGROUND_COLORS));
        themeMenuView.setOnColorSelectedListener(editPageFragment);
        setMenuVisible(true, themeMenuView);
    }

    public boolean isEditing() {
        return editPageFragment != null && editPageFragment.isAdded();
    }

    public void setEditPageVisible(boolean visible) {
        if (!visible && editPageFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(editPageFragment).commitNowAllowingStateLoss();
            editPageFragment = null;
        }
        setMenuVisible(!visible, null);
        updateTitle();
    }

    /** Shows or hides the menu bar under the pages; a menu given replaces the one shown. */
    public void setMenuVisible(boolean visible, CALMenuViewBase menu) {
        ViewGroup container = findViewById(R.id.menu_container);
        if (menu != null && menu != menuView) {
            container.removeAllViews();
            menuView = menu;
        }
        if (menuView != null && menuView.getParent() == null) {
            container.addView(menuView);
        }
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setToolbarVisible(boolean visible) {
        hidden = !visible;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) actionBar.show();
            else actionBar.hide();
        }
        invalidateOptionsMenu();
    }

    /** A background theme picked for the whole calendar. */
    public void applyOverlay(PageOverlay pageOverlay) {
        overlay = pageOverlay;
        overlayChanged = true;
        pageDirty = true;
    }

    /** A background picked in the page editor for its page. */
    public void applyBackgroundOverlay(PageOverlay pageOverlay) {
        overlay = pageOverlay;
        pageDirty = true;
    }

    /** The page being worked on (null: none); a changed page marks the calendar to be saved. */
    public void setCurrentPage(CALPage page, boolean changed) {
        CALCalendarProject project = BookManager.getInstance().project;
        if (project != null && page != null) {
            selectedPageIndex = project.pages.indexOf(page);
            project.currentPage = page;
        }
        if (changed) {
            pageDirty = true;
        }
        updatePageNumber();
    }

    public void updateCurrentPage(CALPage page) {
        setCurrentPage(page, true);
    }

    public void setSelectedPageIndex(int index) {
        selectedPageIndex = index;
    }

    public void updateTitle() {
        CALCalendarProject project = BookManager.getInstance().project;
        if (project == null) {
            setTitle(R.string.cal_TXT_MY_CALENDARS);
        } else if (isEditing() && selectedPageIndex >= 0) {
            updatePageNumber();
        } else {
            setTitle(project.bookName != null ? project.bookName : getString(R.string.cal_TXT_CALENDAR));
        }
    }

    /** While a page is edited the title names it. */
    public void updatePageNumber() {
        if (isEditing() && selectedPageIndex >= 0) {
            setTitle(getString(R.string.cal_TXT_PAGE_N, selectedPageIndex));
        }
    }

    /** The calendar's page count changed: the book takes the new count. */
    public void refreshPageCount() {
        pageDirty = true;
    }

    public void refreshMenuState() {
        invalidateOptionsMenu();
    }

    public void prepareLayout() {
        needsPostLayout = false;
    }

    /** Saves the calendar, puts it in the calendar cart and goes on to the cart. */
    public void onCheckout() {
        CALCalendarProject project = BookManager.getInstance().project;
        if (project == null) {
            return;
        }
        project.save();
        CALPBCart cart = CALPBCart.getInstance();
        try {
            for (int i = 0; i < cart.cartItems.length(); i++) {
                if (project.uuid.equals(cart.cartItems.getJSONObject(i).optString("uuid"))) {
                    cart.cartItems.remove(i);
                    break;
                }
            }
            cart.cartItems.put(new JSONObject().put("uuid", project.uuid).put("name", project.bookName)
                    .put("sku", project.slot == null ? null : project.slot.toJson()).put("page_count", project.pages.size()).put("qty", 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        startActivity(new Intent(this, ShoppingCartActivity.class));
    }
}
