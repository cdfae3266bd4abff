/*
 * Abstract base for the pages of the photo-book design workflow. Attaching caches the host
 * activity, and also the photo-book activity when that is the host; creation caches the action bar
 * and display metrics; detaching clears both activity references. The page-event callbacks either
 * close the navigation drawer or are empty hooks for subclasses. The helper methods read the
 * cached activities, so they only act between attach and detach. Outside that window they log or
 * do nothing.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.CALDrawerBaseActivity;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundColorMenuView.ColorPickListener;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditState;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import pricing.PriceFormatter;
import com.alnoro.jallator.AppContext;
import overlay.PageOverlay;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import xb.PhotoSelectCallback;

public abstract class CALPageBaseFragment extends CALBaseFragment implements CALCalendarProject.PageEventListener, ColorPickListener {
    protected static final String TAG = "CALPageBaseFragment";
    /**
     * Static, so every page fragment shares it. When false, a Page-type page toggles enlargement
     * directly, with no dialog.
     */
    public static boolean useEnlargeDialog = true;
    public Activity activity;
    public ActionBar actionBar;
    /**
     * Set only when the host is CALDesignPhotoBookActivity, and null otherwise or after detach.
     * While it is null, closeDrawer and openEditPage do nothing, and pickPhotoForPage falls back
     * to an arrange-page host.
     */
    public CALDesignPhotoBookActivity photoBookActivity;
    public DisplayMetrics displayMetrics;
    public boolean menuDirty = false;
    public CALCommonMenuView commonMenuView = null;
    /**
     * True from onPause until the next onResume.
     */
    public boolean paused = false;
    public Album album;
    public Source source;
    public PageOverlay pageOverlay = null;
    public PageBroadcastListener pageListener = new PageBroadcastListener();

    public interface PageListener {
    }

    /**
     * Does nothing without a photo-book activity or a drawer layout. Drawers are closed only when
     * the navigation view's drawer is actually open.
     */
    private void closeDrawer() {
        CALDrawerBaseActivity drawerActivity = this.photoBookActivity;
        if (drawerActivity != null && drawerActivity.drawerLayout != null) {
            NavigationView navigationView = drawerActivity.navigationView;
            if (navigationView != null && drawerActivity.drawerLayout.isDrawerOpen(navigationView)) {
                drawerActivity.drawerLayout.closeDrawers();
            }
        }
    }

    /**
     * Back, exit, focus loss, leave and toolbar hiding all close the drawer, so it does not stay
     * open over a page that is going away.
     */
    public void onPageBack() {
        closeDrawer();
    }

    public void onPageExit() {
        closeDrawer();
    }

    public void onPageFocusLost() {
        closeDrawer();
    }

    public void onPageLeave() {
        closeDrawer();
    }

    public void onPageToolbarHidden() {
        closeDrawer();
    }

    /**
     * Empty hooks; subclasses override the ones they need.
     */
    public void onThemeChanged() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Tests the fragment's own attached activity rather than the parameter.
        if (getActivity() instanceof CALDesignPhotoBookActivity) {
            this.photoBookActivity = (CALDesignPhotoBookActivity) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        this.actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The metrics come from the application's default display through the "window" system
        // service, not from the activity.
        this.displayMetrics = new DisplayMetrics();
        ((WindowManager) AppContext.getApplication().getSystemService("window")).getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that calls after detach see null and skip their work instead of using a
        // finished activity.
        this.activity = null;
        this.photoBookActivity = null;
    }

    public void onPageInserted() {
    }

    public void onPageRefresh() {
    }

    public void onPageRemoved() {
    }

    public void onPageRestoreHook() {
    }

    public void onPageSaveHook() {
    }

    public void onPageSelectionHook() {
    }

    public void onPageUpdateHook() {
    }

    public void onPageResetHook() {
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt each time the page returns to the foreground; paused is cleared
        // afterwards.
        invalidateOptionMenu();
        this.paused = false;
    }

    /**
     * The photo-book activity wins when both hosts are possible. Any other host opens nothing. The
     * callback receives the page and view so it knows what to fill.
     */
    public final void pickPhotoForPage(View view, CALPage page) {
        CALDesignPhotoBookActivity photoBookActivity = this.photoBookActivity;
        if (photoBookActivity != null) {
            SelectPhotoPicker.show(photoBookActivity, true, null, null, new PhotoSelectCallback(photoBookActivity, page, view));
        } else if (getActivity() != null && (getActivity() instanceof CALArrangePageActivity)) {
            CALArrangePageActivity arrangePageActivity = (CALArrangePageActivity) getActivity();
            SelectPhotoPicker.show(arrangePageActivity, true, null, null, new PhotoSelectCallback(arrangePageActivity, page, view));
        }
    }

    public final void showEnlargeShrinkDialog(CALPageView pageView, PageBroadcastListener pageBroadcastListener) {
        // Locked pages ignore the request; a page view without a page is still handled.
        if (pageView.getWDPage() == null || !pageView.getWDPage().isLocked()) {
            // Non-Page types toggle at once and, unlike the branch below, do not record state.
            if (pageView.getPageType() != CALPage.PageType.Page) {
                pageView.toggleEnlarge();
            } else if (!useEnlargeDialog) {
                pageView.toggleEnlarge();
                PhotoBookState.recordPageState(pageView.getPageIndex());
            } else {
                try {
                    CALPage wdPage = pageView.getWDPage();
                    pageView.getPageIndex();
                    // Title and message follow the current state: an enlarged page offers the
                    // shrink texts, a normal page the enlarge texts.
                    String string = PriceFormatter.getString(wdPage.isEnlarged() ? R.string.cal_DLG_TITLE_SHRINK : R.string.cal_DLG_TITLE_ENLARGE);
                    // Negative button: toggle only this page and record its state. Dismissal by
                    // any button runs onPageToolbarHidden, which closes the drawer.
                    new AlertDialog.Builder(getActivity(), R.style.CalendarAlertDialogTheme).setTitle(string).setMessage(PriceFormatter.getString(wdPage.isEnlarged() ? R.string.cal_DLG_TXT_SHRINK : R.string.cal_DLG_TXT_ENLARGE)).setNegativeButton(R.string.cal_DLG_BTN_ENLARGEORSHRINK_THISPAGE, (dialog, which) -> {
                        pageView.toggleEnlarge();
                        PhotoBookState.recordPageState(pageView.getPageIndex());
                    }).setPositiveButton(R.string.cal_DLG_BTN_ENLARGEORSHRINK_ALLPAGES, (dialog, which) -> {
                        // Read when the button is pressed. For example, if the tapped page is
                        // enlarged, enlarge is false and every Page-type page is shrunk, even
                        // pages that were already normal.
                        boolean enlarge = !wdPage.isEnlarged();
                        for (CALPage page : wdPage.project.pages) {
                            if (page.pageType == CALPage.PageType.Page) page.setEnlarged(enlarge);
                        }
                        // Only this view is redrawn; the broadcast informs the other receivers and
                        // records the state.
                        pageView.redraw();
                        pageBroadcastListener.broadcastEnlargeShrink(pageView);
                    }).setNeutralButton(R.string.cal_TXT_CANCEL, (dialog, which) -> dialog.cancel())
                            .setOnDismissListener(dialog -> onPageToolbarHidden()).create().show();
                } catch (Exception e) {
                    // Any exception while building or showing the dialog is printed and swallowed,
                    // and the page is left unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    public final void invalidateOptionMenu() {
        // Logs instead of throwing when called before attach or after detach.
        if (this.activity == null) {
            Logger.e(TAG, "invalidateOptionMenu: m_context == null");
        } else {
            this.activity.invalidateOptionsMenu();
        }
    }

    public final void openEditPage(CALPageView pageView, boolean z) {
        if (this.photoBookActivity != null) {
            EditState editState = new EditState();
            // EditState carries the page index and the enabled flag. Nothing opens unless the host
            // is the photo-book activity.
            editState.pageIndex = pageView.getPageIndex();
            editState.isEnabled = z;
            this.photoBookActivity.showEditPage(editState);
        }
    }

    public boolean isLandscape() {
        // Returns false with a log before attach or after detach.
        if (this.activity == null) {
            Logger.e(TAG, "isLandscape: m_context == null");
            return false;
        }
        Display defaultDisplay = ((WindowManager) this.activity.getSystemService("window")).getDefaultDisplay();
        // Only width strictly greater than height counts as landscape, so a square display reads
        // as portrait.
        return defaultDisplay.getWidth() > defaultDisplay.getHeight();
    }
}
