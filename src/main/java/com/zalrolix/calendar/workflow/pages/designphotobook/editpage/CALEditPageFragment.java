/*
 * Lets the user edit one calendar page at a time while the pages before and after it sit off
 * screen to the left and right, so a swipe can slide between them. Three background containers
 * carry Integer tags 0, 1 and 2 for left, center and right. The container tagged 1 holds the live
 * CALPageView kept in pageView. updateLayoutValues derives the page geometry from the root view's
 * size and then calls updatePageViewDataAndListener to place the containers, backgrounds and page
 * views. Edit-menu, photo-menu and touch callbacks switch modes through setMenuMode or launch
 * editor activities with request codes 1003, 1005, 1006, 1007 and 1009, and onActivityResult
 * writes their results back into the page held by BookManager's project. Caption editing either
 * opens CALEditTextActivity or embeds CALEditCaptionFragment, whose events return through the
 * EditViewModel observers registered in onCreate, while originalPage keeps a copy of the page that
 * resetPhotoEdit can restore.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;


import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.calendar.mode.SlotEvent;
import com.zalrolix.calendar.mode.TemplateManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarItem;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundColorAndPatternMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALEditPhotoMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALPageThemePatternMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CaptionMenu.CALCaptionMenuManager;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutMenuTabView;
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectCoverActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.LayoutManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPageBaseFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALPhotoBookFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.PageNavigator;
import com.zalrolix.calendar.workflow.pages.designphotobook.PhotoBookState;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangeConstants;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageFragment;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.calendar.workflow.pages.replacephoto.CALReplacePhotoActivity;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import dc.EditViewModel;

import tracking.Analytics;
import helper.SlotSizeHelper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import product.CalendarProductConfig;
import user.UserInfo2;

import lb.MenuTags;
import com.zalrolix.calendar.mode.PhotoSlot;
import lb.SelectedPhotoManager;

import com.alnoro.jallator.AppContext;

import com.alnoro.jallator.tools.DisplayUtils;
import errors.ErrorLogger;
import config.RemoteConfig;

import com.zalrolix.fp.commonbusiness.livechat.HelpUtils;

import overlay.PageOverlay;
import overlay.PatternOverlay;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import overlay.OverlayHolder;

import device.DeviceUtils;
import files.StorageUtils;

import xb.PhotoSelectCallback;
import thumbnail.ThumbnailLoader;


import numbers.NumberUtils;


import pricing.PriceFormatter;

public class CALEditPageFragment extends CALPageBaseFragment implements
        CALBackgroundColorAndPatternMenuView.BackgroundListener,
        CALLayoutMenuTabView.Listener,
        CALEditPhotoMenuView.EditPhotoListener,
        CALImageTouchView.ImageTouchListener
{
    /**
     * Vertical gap in pixels between the page area and the caption container. It enters both the
     * caption top margin in updateCaptionContainerMargin and the caption height in openTextEditor,
     * so the two stay consistent.
     */
    public static final int CAPTION_GAP_PX = DisplayUtils.dipToPixels(15);
    /**
     * Fraction of the portrait content height used as each side gutter. For example, a content
     * height of 2000 px removes about 91 px per side, 183 px in all, from the page width in
     * updateLayoutValues.
     */
    public static float PAGE_GUTTER_WIDTH_IN_PORTRAIT_PERCENT = 0.0456621F;

    /**
     * Holder for the portrait previous/next buttons. updateButtonVisibility sizes and centres it
     * on the page.
     */
    public RelativeLayout imageContainer;
    /**
     * Copy of the page taken when delete mode starts. It is independent of originalPage, which
     * reset uses.
     */
    public CALPage deleteOriginalPage;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public ImageView previousPageButton;
    public ImageView nextPageButton;
    public LinearLayout directionText;
    public LinearLayout deletePageLayout;
    /**
     * Created once and re-attached to the delete layout on every onCreateView. It is removed again
     * in release.
     */
    public ViewTreeObserver.OnGlobalLayoutListener deleteLayoutListener;
    public GestureDetector gestureDetector;
    /**
     * Forwards content touches to gestureDetector. Cover-colour mode swaps in its own listener and
     * restores this one when it ends.
     */
    public View.OnTouchListener rootTouchListener;
    public ImageView bgImageView1;
    public FrameLayout bgLeftContainer;
    public FrameLayout pageLeftContainer;
    public FrameLayout bgCenterContainer;
    public ImageView bgImageView2;
    public ImageView bgImageView3;
    public FrameLayout bgRightContainer;
    public FrameLayout pageRightContainer;
    public FrameLayout spineLeftContainer;
    public FrameLayout spineCenterContainer;
    public FrameLayout spineRightContainer;
    public EditViewModel editViewModel;
    public CALEditCaptionFragment captionFragment;
    public FrameLayout editPageMenuContainer;
    /**
     * rootWidth, rootHeight, pageWidth, pageHeight, pageTopMargin and spineTop are pixel values
     * set by updateLayoutValues. They keep their previous values, zero at first, until the root
     * view has a non-zero size.
     */
    public float rootWidth;
    public float rootHeight;
    public float pageWidth;
    public float pageHeight;
    public float pageTopMargin;
    public float spineTop;
    /**
     * Set to the shared ThumbnailLoader instance in onCreateView and lazily in
     * setTitleByActionType.
     */
    public ThumbnailLoader pageInfoProvider;
    public float contentHeight;
    public CALDeskRootView contentRootView;
    /**
     * Space reserved below the page for the delete bar in landscape: 80 dp while the bar is shown,
     * 0 otherwise. It is subtracted in updateLayoutValues only when hasDeleteArea is true.
     */
    public float deleteMenuOffset;
    public CALDeskRootView rootView;
    /**
     * Measured portrait height of the delete bar, recorded by deleteLayoutListener. The portrait
     * branch of updateLayoutValues centres the bar only once this is above zero.
     */
    public float deleteMenuHeight;
    public CALEditPageScrollView scrollView;
    public FrameLayout captionContainer;
    public FrameLayout pageCenterContainer;
    public CALPageView pageView;
    /**
     * Snapshot of the page for resetPhotoEdit. It is refreshed by prepareOriginalDataForReset
     * whenever the page index changes or an edit is committed.
     */
    public CALPage originalPage;
    public PageOverlay coverColorItem;
    public boolean isPortrait = false;
    public int statusBarHeight = 0;
    public FrameLayout centerContainer = null;
    public boolean isDeleteMode = false;
    public boolean isMenuHidden = false;
    public boolean isCoverColorMode = false;
    /**
     * Page index the fragment opened with. finishEditing reports -1 as the selected page when the
     * user ends on this same page.
     */
    public int initialPageIndex = -1;
    /**
     * Page index used for layout and titles. swipePage moves it to the target page before the
     * slide animation runs.
     */
    public int currentPageIndex = -1;
    /**
     * When true, updateLayoutValues zooms pageCenterContainer so the default caption field fills
     * the window width.
     */
    public boolean isEnlarged = false;
    // Action-bar mode: 0 normal, 1 caption, 2 delete, 4 zoom, 5 cover color, 6 background color
    public int menuMode = 0;
    /**
     * autoShowCaption and autoShowSlotName come from the arguments. They are consumed once, at the
     * end of updatePageViewDataAndListener.
     */
    public boolean autoShowCaption = false;
    public String autoShowSlotName = null;
    /**
     * True from the moment an embedded caption editor is requested until its posted UI work runs.
     * This makes isCaptionFragmentShowing report true before the fragment transaction has attached
     * it.
     */
    public boolean isCaptionOpening = false;
    /**
     * Maps a container tag 0, 1 or 2 to a page offset of -1, 0 or +1. The same value, multiplied
     * by rootWidth, gives the container's horizontal position.
     */
    public int[] slotIndexOffsets = {-1, 0, 1};
    /**
     * Set after the first delayed full load of page 0 has been scheduled, so it happens only once
     * per fragment.
     */
    public boolean isFirstLoadDone = false;
    public Handler handler = new Handler();
    /**
     * Zoom transform for pageCenterContainer. updateLayoutValues resets these to identity before
     * recomputing them for the enlarged mode.
     */
    public float translationX = 0.0F;
    public float pivotY = 0.0F;
    public float scale = 1.0F;
    public float translationY = 0.0F;
    /**
     * Forces updatePageView to build a fresh CALPageView instead of reusing the center child.
     * Cleared after the next updatePageViewDataAndListener.
     */
    public boolean isPageReloading = false;
    /**
     * Page index captured together with originalPage, compared to decide when the snapshot is
     * stale.
     */
    public int lastPageIndex = -1;

    public CALEditPageFragment() {
        new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.debug("CALEditPageFragment", "onSpineClicked!");
                // The listener logs the tap and opens the text editor for the slot named
                // spine_slot unless a caption editor is already showing.
                if (!CALEditPageFragment.this.isCaptionFragmentShowing()) {
                    CALEditPageFragment.this.openTextEditor("spine_slot");
                }
            }
        };
    }

    /**
     * Used as the CALPageView load callback. Only for page 0, on a full load, and the first time,
     * it posts loadPage on a new Handler 500 ms later; the flag then stops any repeat.
     */
    public static void schedulePageLoadOnce(CALEditPageFragment fragment, int pageIndex, boolean needLoadFullPage, CALPageView pageView) {
        if (pageIndex == 0 && needLoadFullPage && !fragment.isFirstLoadDone) {
            new Handler().postDelayed(pageView::loadPage, 500L);
            fragment.isFirstLoadDone = true;
        }
    }

    /**
     * Hides the spine container for every page index passed in. The page lookup does not influence
     * the result.
     */
    public static void prepareSpineContainer(int pageIndex, FrameLayout spineContainer) {
        CALCalendarProject project = BookManager.getInstance().project;
        if (project != null) {
            project.getPage(pageIndex);
        }
        spineContainer.setVisibility(View.GONE);
    }

    /**
     * Turns a fling into a page swipe. Gestures with more than 250 px of vertical travel are
     * ignored; otherwise at least 120 px of horizontal travel and 200 px/s of horizontal speed are
     * needed. For example, going from x=500 to x=300 at -800 px/s is a right-to-left swipe, which
     * goes to the next page.
     */
    public static void onFlingPage(CALEditPageFragment fragment, MotionEvent downEvent, MotionEvent upEvent, float velocityX) {
        Logger.info("CALEditPageFragment", "onFling has been called!");
        try {
            if (!(Math.abs(downEvent.getY() - upEvent.getY()) > 250.0F)) {
                if (downEvent.getX() - upEvent.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                    Logger.info("CALEditPageFragment", "Right to Left");
                    fragment.swipePage(false);
                } else if (upEvent.getX() - downEvent.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                    Logger.info("CALEditPageFragment", "Left to Right");
                    fragment.swipePage(true);
                }
            }
        } catch (Exception ex) {
            // Exceptions from the motion events are only printed, so a bad event never stops the
            // gesture stream.
            ex.printStackTrace();
        }
    }

    /**
     * Positions a background container during the slide. leftMargin = offset(tag) × rootWidth +
     * animated offset. For example, with rootWidth 1080, tag 2 (+1) and an animated value of -540,
     * the margin is 540.
     */
    public static void updateBgContainerLocation(CALEditPageFragment fragment, FrameLayout bgContainer, int offset) {
        try {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bgContainer.getLayoutParams();
            lp.leftMargin = (int) (fragment.slotIndexOffsets[((Integer) bgContainer.getTag()).intValue()] * fragment.rootWidth + offset);
            Logger.debug("CALEditPageFragment",
                    "updateBgContainerLocation: bgContainer updated location " + bgContainer.getTag() + "  == "
                    + lp.leftMargin);
            bgContainer.setLayoutParams(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Layout failures here are also reported through ErrorLogger, not just printed.
            ErrorLogger.sendExceptionToGA(ex);
        }
    }

    /**
     * Ends editing and returns false when there is no activity or page view. The activity is told
     * -1 when the user is still on the page they opened, and the current page index otherwise, so
     * it can select that page.
     */
    public final boolean finishEditing(boolean saveProject) {
        if (photoBookActivity != null) {
            CALPageView currentPageView = pageView;
            if (currentPageView != null) {
                if (!saveProject) {
                    String stateTag = PhotoBookState.stateTag;
                    if (currentPageView != null) {
                        currentPageView.getPageIndex();
                    }
                    // When the caller does not save, only the current index is pushed into
                    // PhotoBookState.
                    PhotoBookState.setCurrentIndex(currentPageIndex);
                }
                // Refreshes originalPage and lastPageIndex before leaving.
                prepareOriginalDataForReset();
                if (pageView.getPageIndex() == initialPageIndex) {
                    photoBookActivity.setSelectedPageIndex(-1);
                } else {
                    photoBookActivity.setSelectedPageIndex(pageView.getPageIndex());
                }
                CALCalendarProject project = BookManager.getInstance().project;
                if (project != null) {
                    CALDesignPhotoBookActivity bookActivity = photoBookActivity;
                    DisplayUtils.getPageViewByWDPageForPCU(bookActivity, project.getCurrentPage(),
                            new SelectedPhotoManager(project, bookActivity));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Translates the center page index into the page shown by a container. Tag 1 gets pageIndex;
     * tags 0 and 2 get the previous or next page from getAdjacentPageIndex, which may be -1, and
     * updatePageView treats -1 as no page.
     */
    public final int resolveSlotIndex(int pageIndex, FrameLayout bgContainer) {
        if (slotIndexOffsets[((Integer) bgContainer.getTag()).intValue()] == 0) {
            return pageIndex;
        }
        return getAdjacentPageIndex(pageIndex, slotIndexOffsets[((Integer) bgContainer.getTag()).intValue()] == -1);
    }

    /**
     * Applies a result carrying a photo slot, used for replace (1005) and for crop results that
     * report a replaced photo (1009). A null intent does nothing.
     */
    public final void applyReplacedPhoto(Intent data) {
        if (data == null) {
            return;
        }
        // Replace photo (1005) names the slot by its PhotoSlot and hands the photo back; crop (1009) names it.
        PhotoSlot photoSlot = (PhotoSlot) data.getSerializableExtra("photoslot");
        String slotName = photoSlot != null ? photoSlot.slotName : data.getStringExtra("slot_name");
        // Re-reads the gallery's latest album so the next picker opens where the user last
        // browsed.
        updateLatestAlbum();
        if (pageView != null) {
            // The page is read from the project at currentPageIndex, not from the view, so edits
            // made by the other activity are picked up.
            final CALPage page = BookManager.getInstance().project.getPage(currentPageIndex);
            Photo picked = (Photo) data.getSerializableExtra("photo");
            // A photo handed back is placed into the named slot's view through
            // PhotoSelectCallback, and then the page view is redrawn.
            if (picked != null) {
                new PhotoSelectCallback(getActivity(), page, pageView.getSlotView(slotName)).photoSelected(picked.path, picked, null, null, false);
                pageView.refresh();
            }
            CALPhoto photo = page.getPhoto(slotName);
            // The noCaption extra strips every caption from the page.
            if (data.getBooleanExtra("noCaption", false)) {
                page.removeCaptions();
            }
            PhotoSourceProvider template = page.getTemplate();
            // For a front cover whose template is full-bleed or whose slot is filled, the new
            // photo is loaded first. Caption and raster colours are then derived from the loaded
            // image before the redraw.
            if (page.pageType == CALPage.PageType.CoverFront && template != null
                    && (template.fullBleed || page.isSlotFilled(slotName))) {
                boolean isLocalPhoto = StorageUtils.isLocalPath(photo.getPhotoInfo().path);
                ImageLoader.getInstance().loadImage(photo.getPhotoInfo().path,
                        PurpleRainApp.getThumbnailDisplayOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Runs on load completion, so colours are derived from the loaded image
                        // rather than from the previous photo.
                        CALPageView.getProperCaptionColorForCover(CALEditPageFragment.this.pageView, page);
                        CALPageView.getProperRasterColorForCoverPage(CALEditPageFragment.this.pageView, page);
                        CALEditPageFragment.this.pageView.refresh();
                    }

                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, null);
                    }

                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {}
                });
            } else if (data.getBooleanExtra("has_changed_template", false)) {
                pageView = null;
                isPageReloading = true;
                updateLayoutValues();
                pageView.reloadPage();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setCoverColorMode(boolean enable) {
        isCoverColorMode = enable;
        CALCalendarProject project = BookManager.getInstance().project;
        if (enable) {
            // Only a multi-slot front cover is re-snapshotted on entry, so a reset after colouring
            // returns to this state.
            if (pageView != null && pageView.getPageType() == CALPage.PageType.CoverFront && pageView.isMultiSlot()) {
                prepareOriginalDataForReset();
            }
            if (pageView != null) {
                coverColorItem = pageView.getWDPage().backgroundOverlay;
            }
            if (coverColorItem != null) {
                Logger.info("ThemePatternColor", "WDEditPageFragment enterCoverColorMode : " + coverColorItem.getName());
            }
            // Regular pages use mode 6 (background colour); covers, or no page view, use mode 5
            // (cover colour).
            if (pageView != null && pageView.getPageType() == CALPage.PageType.Page) {
                setMenuMode(6);
            } else {
                setMenuMode(5);
            }
            CALDesignPhotoBookActivity bookActivity = photoBookActivity;
            if (bookActivity != null) {
                bookActivity.showCoverColorMenu(true, pageView == null ? originalPage : pageView.getWDPage(),
                        project != null && project.isWideBook);
            }
            // Returning false lets the same touch continue to other handlers after the mode is
            // closed.
            contentRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public final boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        CALEditPageFragment.this.setCoverColorMode(false);
                    }
                    return false;
                }
            });
        } else {
            // Leaving the mode pushes the page to the activity and clears pageDirty there.
            setMenuMode(0);
            CALDesignPhotoBookActivity bookActivity = photoBookActivity;
            if (bookActivity != null) {
                bookActivity.showCoverColorMenu(false, pageView == null ? originalPage : pageView.getWDPage(),
                        project != null && project.isWideBook);
                if (pageView != null) {
                    photoBookActivity.setCurrentPage(pageView.getWDPage(), true);
                }
                photoBookActivity.pageDirty = false;
            }
            if (contentRootView != null) {
                // Restores the gesture forwarding that the colour-mode touch listener replaced.
                contentRootView.setOnTouchListener(rootTouchListener);
            }
            if (pageView != null) {
                pageView.invalidate();
            }
        }
        // Slot selection and editing are turned off while colouring and turned back on afterwards.
        boolean editable = !enable;
        updatePageViewFlags(editable);
        if (pageView != null) {
            // updatePageViewFlags itself sets editable to true, so this assignment must come after
            // it to keep the page read-only in colour mode.
            pageView.editable = editable;
        }
    }

    /**
     * Enters or leaves delete mode. With no page view it logs an error and returns without
     * changing isDeleteMode. While deleting, every edit-menu item is disabled.
     */
    public final void setDeleteMode(boolean enable) {
        CALPage.PageType coverFront = CALPage.PageType.CoverFront;
        CALPage.PageType coverRear = CALPage.PageType.CoverRear;
        CALPageView currentPageView = pageView;
        if (currentPageView == null) {
            Logger.error("CALEditPageFragment", "enterDeleteMode: m_pageview == null");
            return;
        }
        isDeleteMode = enable;
        CALDesignPhotoBookActivity bookActivity = photoBookActivity;
        if (bookActivity != null) {
            CALPage currentPage = currentPageView.getWDPage();
            boolean editing = !enable;
            CALEditMenuView editMenuView = bookActivity.editMenuView;
            // Each menu item's enabled flag is set to the inverse of the delete flag before the
            // whole menu view is updated for the page.
            Iterator iterator = editMenuView.menuItems.iterator();
            while (iterator.hasNext()) {
                ((MenuBarItem) iterator.next()).enabled = editing;
            }
            editMenuView.setEnabled(editing);
            bookActivity.editMenuView.updateForPage(currentPage);
        }
        if (enable) {
            if (pageView == null) {
                Logger.error("CALEditPageFragment", "prepareOriginalDataForRestWhenDeleting: pageview == null");
            } else {
                // The copy is taken only on entry, before any slot or page is removed.
                deleteOriginalPage = pageView.getWDPage().copy();
            }
            setMenuMode(2);
            CALCalendarProject project = BookManager.getInstance().project;
            // The delete bar appears only when the project has more pages than the product
            // minimum, or when the page is a cover. An 80 dp offset is then reserved below the
            // page.
            if (deletePageLayout != null && (project.getPageCount() > CalendarProductConfig.pageMinNum()
                    || pageView.getPageType() == coverFront || pageView.getPageType() == coverRear)) {
                deleteMenuOffset = DeviceUtils.dipToPixels(AppContext.getApplication(), 80.0F);
                deletePageLayout.setVisibility(View.VISIBLE);
                // On covers the bar removes an image instead of the page. It is hidden again, with
                // no reserved offset, for multi-slot covers or when the current slot cannot be
                // deleted.
                if (pageView != null && (pageView.getPageType() == coverFront || pageView.getPageType() == coverRear)) {
                    TextView titleView = (TextView) deletePageLayout.findViewById(R.id.editpage_delete_title);
                    if (titleView != null) {
                        titleView.setText(R.string.cal_TXT_REMOVE_IMAGE);
                    }
                    if (pageView.isMultiSlot() || !pageView.canDeleteSlot()) {
                        deleteMenuOffset = 0.0F;
                        deletePageLayout.setVisibility(View.GONE);
                    }
                } else if (pageView != null && pageView.getPageType() == CALPage.PageType.Page) {
                    TextView titleView = (TextView) deletePageLayout.findViewById(R.id.editpage_delete_title);
                    if (titleView != null) {
                        titleView.setText(R.string.cal_TXT_PAGE_REMOVE);
                    }
                    // In a single-page project the title and icon are made INVISIBLE, which keeps
                    // their space in the layout while hiding them.
                    if (project.isSinglePage) {
                        if (titleView != null) {
                            titleView.setVisibility(View.INVISIBLE);
                        }
                        ImageView deleteImageView = (ImageView) deletePageLayout.findViewById(R.id.editpage_delete_imageview);
                        if (deleteImageView != null) {
                            deleteImageView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Tapping the bar on a regular page removes the page, leaves delete mode,
                // renumbers, saves the project and the book, and exits through onBackPressed with
                // isExiting set. On a cover it removes the current photo slot and saves the book.
                deletePageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        CALPageView current = CALEditPageFragment.this.pageView;
                        if (current != null && current.getPageType() == CALPage.PageType.Page) {
                            CALEditPageFragment.this.deleteMenuOffset = 0.0F;
                            CALEditPageFragment.this.deletePageLayout.setVisibility(View.GONE);
                            // The page is removed before delete mode is turned off, so that
                            // setDeleteMode(false) redraws against the project without it.
                            BookManager.getInstance().project.removePage(CALEditPageFragment.this.pageView.getWDPage());
                            CALEditPageFragment.this.isDeleteMode = false;
                            CALEditPageFragment.this.setDeleteMode(false);
                            try {
                                CALEditPageFragment.this.photoBookActivity.updatePageNumber();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The project is saved before the book manager so that the removal is
                            // persisted before the activity starts exiting.
                            BookManager.getInstance().project.saveProject();
                            BookManager.getInstance().save();
                            CALDesignPhotoBookActivity bookActivity = CALEditPageFragment.this.photoBookActivity;
                            bookActivity.isExiting = true;
                            bookActivity.onBackPressed();
                            CALEditPageFragment.this.photoBookActivity.setEditPageVisible(false);
                        } else {
                            CALPageView coverView = CALEditPageFragment.this.pageView;
                            if (coverView != null && (coverView.getPageType() == CALPage.PageType.CoverFront
                                    || CALEditPageFragment.this.pageView.getPageType() == CALPage.PageType.CoverRear)) {
                                PhotoSlot currentPhotoSlot = CALEditPageFragment.this.pageView.getCurrentPhotoSlot();
                                CALEditPageFragment.this.pageView.removeSlot(currentPhotoSlot, null, true);
                                BookManager.getInstance().save();
                            }
                        }
                    }
                });
            }
            // In delete mode the page view is put into its delete state and captions become
            // read-only.
            if (pageView != null) {
                pageView.setDeletePageMode(true);
                pageView.captionEditable = false;
                pageView.setCaptionEditable(false);
            }
            // Relayout is needed because deleteMenuOffset changes the available height in
            // landscape.
            updateLayoutValues();
            if (pageView != null) {
                // A rear cover in a project with a cover spread gets the two-flag edit-menu
                // update; every other page gets all flags false.
                if (project.hasCoverSpread && pageView.getPageType() == coverRear) {
                    photoBookActivity.updateEditMenu(pageView.getWDPage(), true, true);
                } else {
                    photoBookActivity.updateEditMenu(pageView.getWDPage(), false, false, false, false, false, false, false);
                }
            }
        } else {
            // Leaving delete mode clears the offset, restores caption editing, hides the bar,
            // relayouts and rebuilds the edit menu.
            setMenuMode(0);
            deleteMenuOffset = 0.0F;
            if (pageView != null) {
                pageView.setDeletePageMode(false);
                pageView.captionEditable = true;
                pageView.setCaptionEditable(true);
            }
            updateDirectionTextVisibility();
            deletePageLayout.setVisibility(View.GONE);
            updateLayoutValues();
            updateMenu();
            photoBookActivity.refreshMenuState();
        }
    }

    /**
     * Drops spine focus on a sentiment page only when closing, and on a dedication page whether
     * opening or closing.
     */
    public final void setSpineAndTextEditMode(boolean isOpen) {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "enterSpineAndTextEditMode---> m_pageview == null!");
            return;
        }
        if (pageView.getWDPage().isSentimentPage()) {
            if (!isOpen) {
                pageView.setSpineFocus(null);
            }
        } else if (pageView.getWDPage().isDedicationPage()) {
            pageView.setSpineFocus(null);
        }
    }

    /**
     * Returns the neighbouring page index or -1 at either end. Previous fails at index 0 or below.
     * Next fails once index ≥ pageCount - 2, so with 14 pages, index 11 gives 12 and index 12
     * gives -1.
     */
    public final int getAdjacentPageIndex(int pageIndex, boolean isPrevious) {
        int targetPage;
        if (isPrevious) {
            if (pageIndex <= 0) {
                Logger.error("CALEditPageFragment", "swipePreviousPage--->index<=0");
                return -1;
            }
            targetPage = pageIndex - 1;
        } else {
            if (pageIndex >= ThumbnailLoader.instance().getPageCount() - 2) {
                Logger.error("CALEditPageFragment", "swipeNextPage--->index>maxcount");
                return -1;
            }
            targetPage = pageIndex + 1;
        }
        return targetPage;
    }

    /**
     * The photo view currently selected on the page, or null with no page view.
     */
    public final CALImageTouchView getSelectedImageTouchView() {
        if (pageView != null) {
            return pageView.getM_gesture_imageView();
        }
        return null;
    }

    /**
     * Places a container at -rootWidth, 0 or +rootWidth. An existing Integer tag wins over
     * slotCenter, and the tag is written only when absent, so containers keep their rotated
     * positions across full reloads. For example, with rootWidth 1080 and tag 2 the margin is
     * 1080.
     */
    public final void initBgContainerLayout(int slotCenter, FrameLayout bgContainer) {
        int[] slotXPositions = new int[3];
        float width = rootWidth;
        slotXPositions[0] = -(int) width;
        slotXPositions[1] = 0;
        slotXPositions[2] = (int) width;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bgContainer.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.leftMargin = slotXPositions[bgContainer.getTag() != null && bgContainer.getTag() instanceof Integer
                ? ((Integer) bgContainer.getTag()).intValue() : slotCenter];
        bgContainer.setLayoutParams(lp);
        if (bgContainer.getTag() == null || !(bgContainer.getTag() instanceof Integer)) {
            bgContainer.setTag(slotCenter);
        }
    }

    /**
     * True when the embedded caption fragment is attached, or while its opening is still pending.
     */
    public final boolean isCaptionFragmentShowing() {
        Fragment fragment = this.captionFragment;
        return fragment != null && fragment.isAdded() || isCaptionOpening;
    }

    /**
     * Opens caption editing for slotName. Nothing happens without a project or page, or when the
     * page has at most one template and no captions. Ordinary pages open CALEditTextActivity with
     * request 1007; sentiment pages and the dedication slot embed CALEditCaptionFragment instead.
     */
    public final void openTextEditor(final String slotName) {
        if (BookManager.getInstance().project != null) {
            if (pageView != null && pageView.getWDPage() != null) {
                CALPage page = pageView.getWDPage();
                ArrayList<TemplateManager.TemplateItem> templates;
                boolean hasTemplates;
                // A template list with more than one entry allows editing even when the page
                // currently has no captions.
                if (page != null && (templates = TemplateManager.getInstance().getTemplateList(page.templateId)) != null
                        && templates.size() > 1) {
                    hasTemplates = true;
                } else {
                    hasTemplates = false;
                }
                if (!hasTemplates) {
                    ArrayList<CALCaption> captions = page.getCaptions();
                    if (!(captions != null && captions.size() > 0)) {
                        return;
                    }
                }
                // The activity route is taken for pages that are neither sentiment pages nor the
                // dedication slot of a dedication page.
                if (!page.isSentimentPage() && (!page.isDedicationPage() || !TextUtils.equals(slotName, "dedication"))) {
                    // The launch runs on a later loop pass, so the activity and page are checked
                    // again inside the runnable.
                    new Handler().post(new Runnable() {
                        @Override
                        public final void run() {
                            if (CALEditPageFragment.this.getActivity() == null) {
                                Logger.error("CALEditPageFragment", "run: getActivity() == null");
                                return;
                            }
                            CALPageView current = CALEditPageFragment.this.pageView;
                            if (current != null && current.getWDPage() != null) {
                                // A dedication page without captions has nothing to edit, so the
                                // editor is not opened.
                                if (current.getWDPage().isDedicationPage()
                                        && (current.getWDPage().getCaptions() == null
                                        || current.getWDPage().getCaptions().isEmpty())) {
                                    Logger.error("CALEditPageFragment", "no caption");
                                    return;
                                }
                                Intent intent = new Intent(CALEditPageFragment.this.getActivity(), CALEditTextActivity.class);
                                if (current.getWDPage().pageType == CALPage.PageType.Page) {
                                    CALPage currentPage = current.getWDPage();
                                    CALPage.LayoutMode layoutMode = currentPage.layoutMode;
                                    // Regular pages in any layout mode other than Normal or
                                    // Enlarged are prepared for text editing first.
                                    if (layoutMode != CALPage.LayoutMode.Normal && layoutMode != CALPage.LayoutMode.Enlarged) {
                                        currentPage.prepareForTextEdit();
                                    }
                                }
                                // page_width put here is overwritten below by the cached value.
                                // The height is sent under both page_Height and page_height.
                                intent.putExtra("page_index", current.getPageIndex());
                                intent.putExtra("page_width", current.getPageWidth());
                                intent.putExtra("page_Height", current.getPageHeight());
                                intent.putExtra("socialcaption_comments_maxline", current.getSocialCaptionCommentsMaxLineCount());
                                intent.putExtra("socialcaption_comments_fontsize", current.getSocialCaptionCommentsFontSize());
                                // The first launch stores the current view width in RemoteConfig,
                                // and later launches send that stored value. For example, if 1000
                                // px is stored and the view later measures 1600 px, 1000 is still
                                // sent.
                                if (RemoteConfig.instance().getInt("pageview_width_for_texteditor", 0) <= 0) {
                                    intent.putExtra("page_width", current.getWidth());
                                    RemoteConfig.instance().putInt(current.getWidth(), "pageview_width_for_texteditor");
                                } else {
                                    intent.putExtra("page_width", RemoteConfig.instance().getInt("pageview_width_for_texteditor", 0));
                                }
                                if (RemoteConfig.instance().getInt("pageview_height_for_texteditor", 0) <= 0) {
                                    intent.putExtra("page_height", current.getHeight());
                                    RemoteConfig.instance().putInt(current.getHeight(), "pageview_height_for_texteditor");
                                } else {
                                    intent.putExtra("page_height", RemoteConfig.instance().getInt("pageview_height_for_texteditor", 0));
                                }
                                // The result arrives in onActivityResult as request 1007.
                                CALEditPageFragment.this.getActivity().startActivityForResult(intent, 1007);
                                CALEditPageFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                                CALEditPageFragment.this.hideEditControls();
                                return;
                            }
                            Logger.error("CALEditPageFragment", "page is null");
                        }
                    });
                } else if (!isCaptionFragmentShowing()) {
                    // Set before the transaction so a second tap during the opening sees a showing
                    // editor and does nothing.
                    isCaptionOpening = true;
                    setSpineAndTextEditMode(true);
                    pageView.setIsEditingCaption(true);
                    setSpineAndTextFocusBorder(slotName);
                    if (getActivity() != null && editViewModel != null) {
                        // Caption area height = contentHeight + 120 dp − (pageHeight × 1.0425 +
                        // spineViewTop + gap). For example, 1800 + 360 − (1042.5 + 100 + 45) ≈ 972
                        // px at density 3, with pageHeight 1000 and spineViewTop 100.
                        int spineViewTop = (int) (spineTop + bgLeftContainer.getLayoutParams().height);
                        float availableHeight = this.contentHeight;
                        BaseApplication application = AppContext.getApplication();
                        int captionHeight = (int) (availableHeight + DeviceUtils.dipToPixels(application, 120)
                                - (pageHeight * 1.0425F + spineViewTop + CAPTION_GAP_PX));
                        if (pageView != null && pageView.getWDPage() != null) {
                            editViewModel.pageLiveData.setValue(pageView.getWDPage());
                        }
                        // The page is pushed to the shared view model first, so the caption
                        // fragment edits the same CALPage.
                        captionFragment = CALEditCaptionFragment.newInstance(captionHeight, slotName,
                                new Size(pageView.getPageWidth(), pageView.getPageHeight()));
                        try {
                            FragmentManager fm = getChildFragmentManager();
                            // Added to the back stack so that the captionClosed observer can
                            // remove it with popBackStack. Transaction errors are only printed.
                            fm.beginTransaction().replace(R.id.container_edit_caption, captionFragment, null)
                                    .addToBackStack(null).commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The activity's current page is cleared while the caption editor is open
                        // and set again in the captionClosed observer.
                        photoBookActivity.setCurrentPage(null, false);
                        View menuContainer = this.editPageMenuContainer;
                        if (menuContainer != null) {
                            menuContainer.setVisibility(View.VISIBLE);
                        }
                        // Hides the edit controls, forces a relayout, enables scrolling for the
                        // caption area, and then clears the opening flag.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                CALEditPageFragment.this.hideEditControls();
                                CALEditPageFragment.this.rootView.requestLayout();
                                CALEditPageFragment.this.rootView.invalidate();
                                CALEditPageScrollView scroll = CALEditPageFragment.this.scrollView;
                                if (scroll != null) {
                                    scroll.setShouldScroll(true);
                                }
                                if (CALEditPageFragment.this.handler != null) {
                                    CALEditPageFragment.this.isCaptionOpening = false;
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Stores a copy of the current page and its index as the reset baseline. It does nothing
     * without a page view.
     */
    public final void prepareOriginalDataForReset() {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "prepareOriginalDataForReset: m_pageview == null");
            return;
        }
        originalPage = pageView.getWDPage().copy();
        lastPageIndex = pageView.getPageIndex();
    }

    /**
     * Restores the baseline. A copy of originalPage replaces the page in the project, becomes
     * currentPage and is saved; the page view is then dropped so updateLayoutValues builds a fresh
     * one.
     */
    public final void resetPhotoEdit() {
        if (originalPage == null) {
            Logger.error("CALEditPageFragment", "resetPhotoEdit--->m_page_original==null!");
            return;
        }
        Logger.debug("CALEditPageFragment", "resetPhotoEdit--->save!");
        if (pageView != null) {
            // Copying again keeps originalPage unchanged, so reset can be repeated.
            CALPage restoredPage = originalPage.copy();
            BookManager.getInstance().project.replacePage(restoredPage, pageView.getPageIndex());
            BookManager.getInstance().project.currentPage = restoredPage;
            BookManager.getInstance().project.saveProject();
            pageView.page = restoredPage;
            // isPageReloading stops updatePageView from reusing the old center view.
            isPageReloading = true;
            pageView = null;
            updateLayoutValues();
            Logger.debug("CALEditPageFragment", "resetPhotoEdit--->save!");
        }
    }

    @Override
    public final void updatePageSource(PhotoSourceProvider template) {
        if (pageView != null) {
            BookManager.getInstance().save();
            pageView.applyTemplate(template);
            if (pageView.getWDPage() != null) {
                pageView.getWDPage().notifyChanged();
            }
        }
    }

    /**
     * Saves the photo transforms into the page and redraws. The baseline is then re-snapshotted,
     * so a later reset returns to this committed state.
     */
    public final void commitPhotoEdit() {
        if (pageView != null) {
            pageView.saveImageState();
            pageView.refreshImageViews();
            pageView.refresh();
            prepareOriginalDataForReset();
        }
    }

    @SuppressLint("NewApi")
    public final void setMenuMode(int newMode) {
        menuMode = newMode;
        if (actionBar != null) {
            if (newMode != 0) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).setHomeAsUp(R.drawable.cal_ic_action_tick, true);
                }
            } else if (getActivity() != null) {
                ((BaseActivity) getActivity()).setHomeAsUp(R.drawable.cal_ic_action_tick, false);
            }
        }
        invalidateOptionMenu();
        setTitleByActionType(newMode);
    }

    /**
     * Moves a container one position and updates its tag: with isNext true the tag goes (tag+1)
     * mod 3, otherwise (tag−1+3) mod 3. swipePage passes true when going to the previous page, so
     * tags 0, 1, 2 become 1, 2, 0 and the left page becomes the center.
     */
    public final void shiftBgContainerIndex(FrameLayout bgContainer, boolean isNext) {
        int[] slotXPositions = new int[3];
        float width = rootWidth;
        slotXPositions[0] = -(int) width;
        slotXPositions[1] = 0;
        slotXPositions[2] = (int) width;
        int index = (Integer) bgContainer.getTag();
        int slot;
        if (isNext) {
            int next = index + 1;
            while (next < 0) {
                next += 3;
            }
            slot = next % 3;
        } else {
            index--;
            while (index < 0) {
                index += 3;
            }
            slot = index % 3;
        }
        Logger.debug("CALEditPageFragment", "setBgContainerParam: bgContainer.getTag() == " + bgContainer.getTag()
                + " updated Index == " + slot);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bgContainer.getLayoutParams();
        lp.leftMargin = slotXPositions[slot];
        bgContainer.setLayoutParams(lp);
        // The tag is written after the margin so that resolveSlotIndex sees the new position.
        bgContainer.setTag(slot);
    }

    /**
     * Marks the activity's page as dirty or clean.
     */
    public final void setPhotoBookChanged(boolean changed) {
        CALDesignPhotoBookActivity bookActivity = photoBookActivity;
        if (bookActivity != null) {
            bookActivity.pageDirty = changed;
        }
    }

    /**
     * Hides the swipe hint and the portrait navigation buttons while an editor or mode takes over.
     */
    public final void hideEditControls() {
        if (directionText != null) {
            directionText.setVisibility(View.GONE);
        }
        if (imageContainer != null) {
            imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In portrait the buttons show unless the caption editor is open; in landscape they are always
     * hidden.
     */
    public final void updateImageContainerVisibility() {
        if (imageContainer != null) {
            if (isPortrait) {
                imageContainer.setVisibility(!isCaptionFragmentShowing() ? View.VISIBLE : View.GONE);
            } else {
                imageContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Positions the three anchor views that onClickLogo and onClickProfile use to place their
     * popups. Each anchor is treated as 196 dp wide, shifted 10 dp left, and raised 60 + 48 + 4 dp
     * from the bottom.
     */
    public final void layoutLogoAnchors(View inflatedRootView) {
        if (inflatedRootView == null) {
            return;
        }
        View logoAnchorView = inflatedRootView.findViewById(R.id.logo_anchor_view);
        View profileAnchorView = inflatedRootView.findViewById(R.id.profile_anchor_view);
        View logoAnchorCenterView = inflatedRootView.findViewById(R.id.logo_anchor_center_view);
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) logoAnchorView.getLayoutParams();
        float viewWidth = inflatedRootView.getWidth();
        double width = viewWidth;
        double quarterWidth = 0.25 * width;
        // Centres the logo anchor in the second quarter of the width. For example, with width 1080
        // and 196 dp = 588 px, (270 − 588) × 0.5 + 270 = 111, minus 30 px gives 81.
        int logoLeft = (int) ((quarterWidth - DeviceUtils.dipToPixels(getActivity(), 196.0F)) * 0.5 + quarterWidth);
        int bottomGap = DeviceUtils.dipToPixels(getActivity(), 4.0F);
        int leftShift = DeviceUtils.dipToPixels(getActivity(), 10.0F);
        layoutParam.leftMargin = logoLeft - leftShift;
        int anchorHeight = DeviceUtils.dipToPixels(getActivity(), 48.0F);
        BaseApplication application = AppContext.getApplication();
        layoutParam.bottomMargin = DeviceUtils.dipToPixels(application, 60) + anchorHeight + bottomGap;
        logoAnchorView.setLayoutParams(layoutParam);
        FrameLayout.LayoutParams layoutProfileView = (FrameLayout.LayoutParams) profileAnchorView.getLayoutParams();
        // The profile anchor uses the same formula offset by half the width, which centres it in
        // the third quarter.
        layoutProfileView.leftMargin = (int) ((quarterWidth - DeviceUtils.dipToPixels(getActivity(), 196.0F)) * 0.5 + width * 0.5)
                - leftShift;
        layoutProfileView.bottomMargin = layoutParam.bottomMargin;
        profileAnchorView.setLayoutParams(layoutProfileView);
        FrameLayout.LayoutParams layoutCenterView = (FrameLayout.LayoutParams) logoAnchorCenterView.getLayoutParams();
        // The center anchor is centred across the whole width.
        layoutCenterView.leftMargin = (int) ((viewWidth - DeviceUtils.dipToPixels(getActivity(), 196.0F)) * 0.5) - leftShift;
        layoutCenterView.bottomMargin = layoutParam.bottomMargin;
        logoAnchorCenterView.setLayoutParams(layoutCenterView);
    }

    /**
     * Centres a page container horizontally at pageTopMargin. For example, rootWidth 1080 and
     * pageWidth 900 give a left margin of 90. With no project the container is left as it is.
     */
    public final void layoutPageContainer(int pageIndex, FrameLayout container) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        CALCalendarProject project = BookManager.getInstance().project;
        if (project == null) {
            return;
        }
        project.getPage(pageIndex);
        lp.leftMargin = (int) ((rootWidth - pageWidth) / 2.0F);
        lp.topMargin = NumberUtils.mathRound2Int(pageTopMargin);
        container.setLayoutParams(lp);
    }

    /**
     * Puts the spine/text focus border on slotName. On sentiment pages this needs a caption slot
     * or sentiment slot of that name; on dedication pages it applies only to the slot named
     * dedication.
     */
    public final void setSpineAndTextFocusBorder(String slotName) {
        if (TextUtils.isEmpty(slotName)) {
            Logger.error("CALEditPageFragment", "setSpineAndTextFocusBorder--->slotName is Empty");
            return;
        }
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "setSpineAndTextFocusBorder---> m_pageview == null!");
            return;
        }
        if (pageView.getWDPage().isSentimentPage()) {
            if (pageView.getCaptionSlot(slotName) == null) {
                Logger.error("CALEditPageFragment", "setSpineAndTextFocusBorder--->captionSlot == null!");
                CALCaption sentimentSlot = pageView.getWDPage().getSentimentSlot(slotName);
                Logger.error("CALEditPageFragment", "setSpineAndTextFocusBorder--->sentimentSlot == null!");
                if (sentimentSlot == null) {
                    return;
                }
            }
            pageView.setSpineFocus(slotName);
        } else if (pageView.getWDPage().isDedicationPage() && TextUtils.equals("dedication", slotName)) {
            pageView.setSpineFocus(slotName);
        }
    }

    /**
     * The swipe hint shows only in landscape and outside delete mode.
     */
    public final void updateDirectionTextVisibility() {
        if (directionText != null) {
            if (isPortrait) {
                directionText.setVisibility(View.GONE);
            } else if (isDeleteMode) {
                directionText.setVisibility(View.GONE);
            } else {
                directionText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the activity title for the mode. Modes 1, 4, 5 and 6 have fixed titles, with mode 1
     * using the cover wording on a front cover; every other mode shows the page's own title from
     * ThumbnailLoader.
     */
    public final void setTitleByActionType(int mode) {
        Activity context = activity;
        if (context == null) {
            Logger.error("CALEditPageFragment", "setTitleByActionType--->m_context==null!");
            return;
        }
        if (mode == 1) {
            context.setTitle(PriceFormatter.getString(pageView.getPageType() == CALPage.PageType.CoverFront
                    ? R.string.cal_TXT_CAPTION_COVER_ADD
                    : R.string.cal_TXT_CAPTION_EDIT));
        } else if (mode == 4) {
            context.setTitle(PriceFormatter.getString(R.string.cal_TITLE_CORP_ORIENTATION));
        } else if (mode == 5) {
            context.setTitle(R.string.cal_TXT_COVER_COLOR);
        } else if (mode == 6) {
            context.setTitle(R.string.cal_TXT_BACKGROUND_COLOR);
        } else {
            if (pageInfoProvider == null) {
                pageInfoProvider = ThumbnailLoader.instance();
            }
            activity.setTitle(ThumbnailLoader.instance().getTitle(currentPageIndex));
        }
    }

    @Override
    public final void onReplacePhoto() {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "onReplacePhoto: m_pageview == null");
            return;
        }
        updateLatestAlbum();
        // LayoutManager is prepared with this page first, presumably so the replace activity sees
        // the same page.
        LayoutManager.instance().setup(pageView.getWDPage(), pageView.getPageIndex(), false,
                LayoutManager.LayoutMode.All);
        Intent intent = new Intent(getActivity(), CALReplacePhotoActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("singlemode", true);
        intent.putExtra("halfscreenmode", true);
        View selectedImageTouchView = getSelectedImageTouchView();
        intent.putExtra("selectedphotoname", selectedImageTouchView != null ? (String) selectedImageTouchView.getTag() : null);
        intent.putExtra("page_index", pageView.getPageIndex());
        intent.putExtra("layoutmode", pageView.getWDPage().layoutMode.value);
        intent.putExtra("latestAlbum", album);
        intent.putExtra("latestSource", source);
        getActivity().startActivityForResult(intent, 1005);
        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
    }

    /**
     * Slides to the neighbouring page. It is ignored while the page view is animating or when
     * there is no neighbour, in which case currentPageIndex is restored. Otherwise it updates the
     * arrows and title, then animates the three containers by one root width.
     */
    public final void swipePage(final boolean swipeToPrevious) {
        CALPageView currentPageView = pageView;
        if (currentPageView == null) {
            Logger.error("CALEditPageFragment", "swipePage: pageview == null");
            return;
        }
        if (currentPageView.isAnimating) {
            return;
        }
        int pageIndex = currentPageView.getPageIndex();
        currentPageIndex = pageIndex;
        // currentPageIndex is set to the target, or -1, before the bounds check, and put back when
        // there is no neighbour.
        int targetPage = getAdjacentPageIndex(pageIndex, swipeToPrevious);
        currentPageIndex = targetPage;
        if (targetPage < 0) {
            currentPageIndex = pageIndex;
            return;
        }
        activity.setTitle(ThumbnailLoader.instance().getTitle(targetPage));
        int newIndex = currentPageIndex;
        // Arrow rules: the first page hides the left arrow, and an index above pages.size() − 3
        // hides the right one. With 14 pages, index 11 keeps both and index 12 hides the right
        // arrow.
        if (newIndex <= 0) {
            if (!isPortrait) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                previousPageButton.setVisibility(View.GONE);
                nextPageButton.setVisibility(View.VISIBLE);
            }
        } else {
            int lastIndex;
            if (BookManager.getInstance().project != null) {
                lastIndex = BookManager.getInstance().project.pages.size();
            } else {
                lastIndex = 0;
            }
            lastIndex -= 3;
            if (newIndex <= lastIndex) {
                if (!isPortrait) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                } else {
                    previousPageButton.setVisibility(View.VISIBLE);
                    nextPageButton.setVisibility(View.VISIBLE);
                }
            } else if (!isPortrait) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                previousPageButton.setVisibility(View.VISIBLE);
                nextPageButton.setVisibility(View.GONE);
            }
        }
        // Clearing pageView during the slide makes a second swipe, or any null-checked editing
        // call, do nothing until onAnimationEnd binds the new center view.
        pageView = null;
        ValueAnimator valueAnimator;
        // Going to the previous page animates 0 to +rootWidth, so content moves right; going to
        // the next page animates to −rootWidth.
        if (swipeToPrevious) {
            valueAnimator = ValueAnimator.ofInt(0, (int) rootWidth);
        } else {
            valueAnimator = ValueAnimator.ofInt(0, -(int) rootWidth);
        }
        // Each frame shifts all three containers by the same animated offset from their tagged
        // positions.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                animation.getAnimatedValue();
                CALEditPageFragment fragment = CALEditPageFragment.this;
                CALEditPageFragment.updateBgContainerLocation(fragment, fragment.bgLeftContainer, (Integer) animation.getAnimatedValue());
                CALEditPageFragment.updateBgContainerLocation(fragment, fragment.bgCenterContainer, (Integer) animation.getAnimatedValue());
                CALEditPageFragment.updateBgContainerLocation(fragment, fragment.bgRightContainer, (Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(350L);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                CALEditPageFragment fragment = CALEditPageFragment.this;
                Logger.debug("CALEditPageFragment", "onAnimationEnd: alphaTag = " + fragment.bgLeftContainer.getTag()
                        + "  betaTag = " + fragment.bgCenterContainer.getTag() + " gammaTag = "
                        + fragment.bgRightContainer.getTag());
                // After the slide, tags are rotated and the containers rebound without a full
                // load; then the new center view lays out again and editing flags return.
                fragment.updatePageViewDataAndListener(fragment.currentPageIndex, false, swipeToPrevious);
                CALPageView current = fragment.pageView;
                if (current != null) {
                    current.reloadLayout();
                    fragment.updatePageViewFlags(true);
                }
                CALDesignPhotoBookActivity bookActivity = fragment.photoBookActivity;
                if (bookActivity != null) {
                    // The arrange fragment and book fragment are moved to the new page so the
                    // other views stay in step.
                    int pageIdx = fragment.currentPageIndex;
                    CALArrangePageFragment arrangeFragment = bookActivity.arrangePageFragment;
                    if (arrangeFragment != null && pageIdx >= 0) {
                        arrangeFragment.currentPage = pageIdx;
                    }
                    CALPhotoBookFragment photoBookFragment = bookActivity.photoBookFragment;
                    if (photoBookFragment != null) {
                        photoBookFragment.notifyFlipToPageByIndex(pageIdx);
                    }
                }
            }

            @Override
            public final void onAnimationStart(Animator animation) {
                CALEditPageFragment fragment = CALEditPageFragment.this;
                Logger.debug("CALEditPageFragment", "onAnimationStart: alphaTag = " + fragment.bgLeftContainer.getTag()
                        + "  betaTag = " + fragment.bgCenterContainer.getTag() + " gammaTag = "
                        + fragment.bgRightContainer.getTag());
            }

            @Override
            public final void onAnimationCancel(Animator animation) {}

            @Override
            public final void onAnimationRepeat(Animator animation) {}
        });
        valueAnimator.start();
    }

    @Override
    public final void onFlipHorizontal() {
        if (getSelectedImageTouchView() != null) {
            getSelectedImageTouchView().flipBitmapH();
            pageView.saveImageState();
            setPhotoBookChanged(true);
        }
    }

    /**
     * Creates or updates the frame image behind a page and sizes it around the page. The drawable
     * is chosen by page type, and the geometry depends on whether the page is a cover, index 0, or
     * a sentiment page. Without a context it returns null; without a project it returns the view
     * unsized.
     */
    public final ImageView updateBackgroundView(ImageView backgroundView, FrameLayout container, int pageIndex) {
        CALPage.PageType coverRear = CALPage.PageType.CoverRear;
        CALPage.PageType coverFront = CALPage.PageType.CoverFront;
        if (getContext() == null) {
            Logger.error("CALEditPageFragment", "context is null");
            return null;
        }
        // A missing view is created here and added to the container further down.
        if (backgroundView == null) {
            backgroundView = new ImageView(getContext());
        }
        CALCalendarProject project = BookManager.getInstance().project;
        if (project == null) {
            return backgroundView;
        }
        CALPage page = project.getPage(pageIndex);
        String bookId = BookManager.getInstance().project.bookId;
        float scaleNumber = SlotSizeHelper.getScaleNumber();
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (page != null && page.pageType == coverFront) {
            backgroundView.setImageResource(R.drawable.cal_page_cover_front_bg);
        } else if (page != null && page.pageType == coverRear) {
            backgroundView.setImageResource(R.drawable.cal_page_cover_rear_bg);
        } else {
            backgroundView.setImageResource(R.drawable.cal_calendar_page_overlay);
        }
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(NumberUtils.mathRound2Int(this.pageWidth),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.TOP | Gravity.LEFT;
        // Ordinary pages get a frame 1.0353982 × pageWidth wide and pageWidth × scale × 2.0490868
        // tall, moved up and left by pageWidth × 19/1130. For example, with pageWidth 1130 and
        // scale 0.75 the frame is about 1170 × 1737, offset by 19.
        boolean isCoverOrFirst = pageIndex == 0
                || (page != null && (page.pageType == coverFront || page.pageType == coverRear));
        if (!isCoverOrFirst) {
            float width = this.pageWidth;
            layoutParam.width = NumberUtils.mathRound2Int(width * 1.0353982F);
            layoutParam.height = NumberUtils.mathRound2Int(this.pageWidth * scaleNumber * 2.0490868F);
            float offset = width / 1130.0F * 19.0F;
            layoutParam.topMargin = NumberUtils.mathRound2Int(this.pageTopMargin - offset);
            layoutParam.leftMargin = NumberUtils.mathRound2Int((rootWidth - this.pageWidth) / 2.0F - offset);
        } else if (page.isSentimentPage()) {
            float width = this.pageWidth;
            float ratio = width / ArrangeConstants.SPREAD_WIDTH_RATIO;
            layoutParam.width = (int) ((float) ArrangeConstants.SPREAD_WIDTH / ArrangeConstants.SPREAD_WIDTH_RATIO * width);
            layoutParam.height = (int) ((float) ArrangeConstants.SPREAD_HEIGHT / ArrangeConstants.SPREAD_HEIGHT_RATIO
                    * (width * scaleNumber));
            layoutParam.topMargin = NumberUtils.mathRound2Int(this.pageTopMargin - ArrangeConstants.TOP_OFFSET_RATIO * ratio);
            layoutParam.leftMargin = (int) ((rootWidth - this.pageWidth) / 2.0F - ArrangeConstants.LEFT_OFFSET_RATIO * ratio);
        } else {
            float width = this.pageWidth;
            float ratio = width / ArrangeConstants.SINGLE_WIDTH_RATIO;
            layoutParam.width = (int) ((float) ArrangeConstants.SINGLE_WIDTH / ArrangeConstants.SINGLE_WIDTH_RATIO * width);
            layoutParam.height = (int) ((float) ArrangeConstants.SINGLE_HEIGHT / ArrangeConstants.SINGLE_HEIGHT_RATIO
                    * (width * scaleNumber));
            layoutParam.topMargin = NumberUtils.mathRound2Int(this.pageTopMargin - ArrangeConstants.SINGLE_TOP_OFFSET_RATIO * ratio);
            layoutParam.leftMargin = (int) ((rootWidth - this.pageWidth) / 2.0F - ArrangeConstants.SINGLE_LEFT_OFFSET_RATIO * ratio);
        }
        // The view is added on its first use and only re-laid-out after that; layout errors are
        // printed.
        if (backgroundView.getParent() == null) {
            container.addView(backgroundView, layoutParam);
        } else {
            try {
                container.updateViewLayout(backgroundView, layoutParam);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Logger.debug("CALEditPageFragment", new StringBuilder("updateBackgroundView: rootview_width = ").append(rootWidth)
                .append("  page_width = ").append(this.pageWidth).append("  leftMargin = ").append(layoutParam.leftMargin)
                .append(" layoutParam.width = ").append(layoutParam.width).toString());
        return backgroundView;
    }

    @Override
    public final void onRotateCounterClockwise() {
        if (getSelectedImageTouchView() != null) {
            getSelectedImageTouchView().rotateRCCW90();
            pageView.saveImageState();
            setPhotoBookChanged(true);
        }
    }

    /**
     * In portrait the caption container starts below the page at pageHeight × 1.0425 + spineTop +
     * the left background container's height + the gap; in landscape it starts at the top.
     */
    public final void updateCaptionContainerMargin() {
        ViewGroup.LayoutParams layoutParams = bgLeftContainer.getLayoutParams();
        int spineViewTop = (int) (spineTop + layoutParams.height);
        ViewGroup captionFrame = (ViewGroup) rootView.findViewById(R.id.container_edit_caption);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) captionFrame.getLayoutParams();
        if (isLandscape()) {
            marginLayoutParams.topMargin = 0;
        } else {
            marginLayoutParams.topMargin = (int) (pageHeight * 1.0425F + spineViewTop + CAPTION_GAP_PX);
        }
        captionFrame.setLayoutParams(marginLayoutParams);
    }

    @Override
    public final void onFilterEffect() {
        if (getSelectedImageTouchView() != null) {
            getSelectedImageTouchView().filterEffectBitmap();
            pageView.saveImageState();
            setPhotoBookChanged(true);
        }
    }

    /**
     * Always makes the page view editable with overlay and border. Slot frames show on pages and
     * covers, and caption borders only on regular pages, and in both cases only when
     * allowSlotSelection is true.
     */
    public final void updatePageViewFlags(boolean allowSlotSelection) {
        if (pageView != null) {
            CALPage.PageType pageType = pageView.getPageType();
            CALPage.PageType regularPage = CALPage.PageType.Page;
            boolean showFrame = (pageType == regularPage || pageView.getPageType() == CALPage.PageType.CoverFront
                    || pageView.getPageType() == CALPage.PageType.CoverRear) && allowSlotSelection;
            boolean showCaptionBorder = pageView.getPageType() == regularPage && allowSlotSelection;
            CALPageView current = pageView;
            current.editable = true;
            current.showOverlay = true;
            current.showBorder = true;
            current.showFrame = showFrame;
            current.showCaptionBorder = showCaptionBorder;
        }
    }

    /**
     * Recomputes the page geometry from the root size and the menu height, positions the delete
     * bar, then rebinds all three containers with a full load. It also publishes the caption
     * container height and applies or clears the enlarged zoom. Geometry is skipped while the root
     * is unmeasured, but the rebinding still runs.
     */
    public final void updateLayoutValues() {
        BaseApplication application = AppContext.getApplication();
        float defaultMenuHeightDp = 60;
        // The 60 dp default is replaced by the edit menu's total height, or by 0 when the activity
        // has no edit menu.
        int menuHeight = DeviceUtils.dipToPixels(application, defaultMenuHeightDp);
        CALDesignPhotoBookActivity bookActivity = photoBookActivity;
        if (bookActivity != null) {
            CALEditMenuView editMenuView = bookActivity.editMenuView;
            if (editMenuView != null) {
                menuHeight = editMenuView.getMenuTotalHeightInPixels();
            } else {
                menuHeight = 0;
            }
        }
        if (activity != null) {
            View root = rootView;
            if (root == null) {
                Logger.error("CALEditPageFragment", "updateLayoutValues: root view is null");
            } else if (root.getWidth() > 0 && rootView.getHeight() > 0) {
                rootWidth = rootView.getWidth();
                rootHeight = rootView.getHeight();
                // Geometry is zeroed before the branches so that values from the other orientation
                // cannot leak through.
                contentHeight = 0.0F;
                pageWidth = 0.0F;
                pageHeight = 0.0F;
                pageTopMargin = 0.0F;
                // The status bar height is read once and reused by the portrait fling threshold.
                if (statusBarHeight <= 0) {
                    statusBarHeight = DeviceUtils.getStatusHeight(getActivity());
                }
                CALCalendarProject project = BookManager.getInstance().project;
                if (pageView != null) {
                    pageView.getPageIndex();
                }
                int pageIndex = currentPageIndex;
                if (project != null) {
                    // Whether the delete-page area takes space below the page
                    boolean hasDeleteArea;
                    // When the project is at or below the minimum active page count, only covers
                    // and index 0 keep a delete area; above the minimum, every page does.
                    if (project.getActivePageCount() <= CalendarProductConfig.pageMinNum()) {
                        if (pageView == null || pageView.getPageType() != CALPage.PageType.CoverFront) {
                            if ((pageView == null || pageView.getPageType() != CALPage.PageType.CoverRear) && pageIndex != 0) {
                                hasDeleteArea = false;
                            } else {
                                hasDeleteArea = true;
                            }
                        } else {
                            hasDeleteArea = true;
                        }
                    } else {
                        hasDeleteArea = true;
                    }
                    float scaleNumber = SlotSizeHelper.getScaleNumber();
                    float width = rootWidth;
                    float height = rootHeight;
                    // Landscape sizes the page by height: available = rootHeight − bottom bar −
                    // delete offset, margin = 5.7077624% of that on top and bottom, and width =
                    // height ÷ scale. For example, 1080 − 180 − 0 = 900, margin ≈ 51.4, height ≈
                    // 797.3, and width ≈ 1063 at scale 0.75.
                    if (width > height) {
                        // The bottom bar counts as 60 dp unless the navigator's layout type is 1,
                        // in which case the edit menu height is used.
                        int bottomBarHeight = getActivity() instanceof CALDesignPhotoBookActivity
                                && ((CALDesignPhotoBookActivity) getActivity()).pageNavigator.getLayoutType() != 1
                                ? DeviceUtils.dipToPixels(AppContext.getApplication(), defaultMenuHeightDp) : menuHeight;
                        float deleteOffset = !hasDeleteArea ? 0.0F : deleteMenuOffset;
                        float availableHeight = rootHeight - bottomBarHeight - deleteOffset;
                        contentHeight = availableHeight;
                        pageTopMargin = 0.057077624F * availableHeight;
                        pageHeight = availableHeight - pageTopMargin * 2.0F;
                        pageWidth = pageHeight / scaleNumber;
                        // spineTop is shifted above the page top by a width-proportional amount,
                        // using wide-book constants for wide books.
                        if (project.isWideBook) {
                            spineTop = pageTopMargin - (pageWidth - 1.0F) / ArrangeConstants.WIDE_DIVISOR * ArrangeConstants.WIDE_SHIFT;
                        } else {
                            spineTop = pageTopMargin - pageWidth / ArrangeConstants.SPREAD_WIDTH_RATIO * ArrangeConstants.TOP_OFFSET_RATIO;
                        }
                        if (hasDeleteArea) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deletePageLayout.getLayoutParams();
                            Logger.debug("CALEditPageFragment", "updateLayoutValues--->height of content_height = (" + contentHeight + ")");
                            Logger.debug("CALEditPageFragment", "updateLayoutValues--->height of page_height = (" + pageHeight + ")");
                            Logger.debug("CALEditPageFragment", "updateLayoutValues--->height of margin_top = (" + pageTopMargin + ")");
                            Logger.debug("CALEditPageFragment", "updateLayoutValues--->top margin = (" + (int) contentHeight + ")");
                            // In landscape the delete bar sits 3 px below the content area.
                            layoutParams.setMargins(0, (int) (contentHeight + 3.0F), 0, 0);
                            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            deletePageLayout.setLayoutParams(layoutParams);
                        }
                    } else {
                        // Portrait sizes the page by width: rootWidth minus the two gutters, minus
                        // 260 dp on PAD_3x4 or 50 dp on DEFAULT devices. Wide books take 93% of
                        // that, minus another 150 dp on pads. For example, 1080 − 186.3 − 150 ≈
                        // 743.7 px with content 2040 at density 3.
                        float bottomBarHeight = menuHeight;
                        contentHeight = height - bottomBarHeight;
                        pageWidth = width - contentHeight * PAGE_GUTTER_WIDTH_IN_PORTRAIT_PERCENT * 2.0F;
                        DeviceUtils.DeviceType deviceType = DeviceUtils.checkDeviceType(AppContext.getApplication());
                        DeviceUtils.DeviceType pad = DeviceUtils.DeviceType.PAD_3x4;
                        if (deviceType == pad) {
                            pageWidth -= (float) (DeviceUtils.dp2px(130.0F) * 2);
                        } else if (DeviceUtils.checkDeviceType(AppContext.getApplication()) == DeviceUtils.DeviceType.DEFAULT) {
                            pageWidth -= (float) DeviceUtils.dp2px(50.0F);
                        }
                        if (project.isWideBook) {
                            pageWidth *= 0.93F;
                            if (DeviceUtils.checkDeviceType(AppContext.getApplication()) == pad) {
                                pageWidth -= (float) DeviceUtils.dipToPixels(AppContext.getApplication(), 150.0F);
                            }
                        }
                        // Height follows the width through the scale number, and the top margin is
                        // 5.4421768% of the content height.
                        pageHeight = pageWidth * scaleNumber;
                        pageTopMargin = contentHeight * 0.054421768F;
                        float currentWidth = pageWidth;
                        float spreadRatio = currentWidth / ArrangeConstants.SPREAD_WIDTH_RATIO;
                        if (project.isWideBook) {
                            spineTop = pageTopMargin - (currentWidth - 1.0F) / ArrangeConstants.WIDE_DIVISOR * ArrangeConstants.WIDE_SHIFT;
                        } else {
                            spineTop = pageTopMargin - (currentWidth - 1.0F) / ArrangeConstants.DIVISOR * ArrangeConstants.SHIFT;
                        }
                        float deleteHeight = this.deleteMenuHeight;
                        float blockHeight;
                        if (!hasDeleteArea) {
                            blockHeight = 0.0F;
                        } else {
                            blockHeight = deleteHeight;
                        }
                        // The delete bar is centred in the gap between the page bottom and the
                        // menu, but only once deleteMenuHeight has been measured. Index 0 measures
                        // the page with the spread constants; other pages use 1.0425 × pageHeight
                        // below spineTop.
                        if (hasDeleteArea && deleteHeight > 0.0F) {
                            float pageBottom;
                            int pageTop;
                            if (pageIndex == 0) {
                                pageBottom = (int) (ArrangeConstants.SPREAD_HEIGHT * spreadRatio);
                                pageTop = NumberUtils.mathRound2Int(pageTopMargin - ArrangeConstants.TOP_OFFSET_RATIO * spreadRatio);
                            } else {
                                pageBottom = (int) (pageHeight * 1.0425F);
                                pageTop = NumberUtils.mathRound2Int(spineTop);
                            }
                            float topMargin = pageBottom + pageTop;
                            double centerAdd = (rootHeight - topMargin - bottomBarHeight - blockHeight) / 2.0;
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) deletePageLayout.getLayoutParams();
                            Logger.debug("CALEditPageFragment", "updateLayoutValues--->top margin of delete page = (" + (int) topMargin + ")");
                            Logger.debug("CALEditPageFragment", "updateLayoutValues--->center_add of delete page = (" + (int) centerAdd + ")");
                            Logger.debug("CALEditPageFragment", "updateLayoutValues--->nheight_remove_page = (" + (int) blockHeight + ")");
                            // topMargin + (rootHeight − topMargin − bar − block) / 2 puts the bar
                            // halfway down the free space.
                            layoutParams.setMargins(0, (int) (topMargin + (blockHeight == 0.0F ? 0.0 : centerAdd)), 0, 0);
                            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            deletePageLayout.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        }
        if (pageView != null) {
            pageView.getPageIndex();
        }
        int pageIndex = currentPageIndex;
        // The containers are looked up again from rootView each time, so the fields match the
        // current view tree.
        FrameLayout allPageContainer = (FrameLayout) rootView.findViewById(R.id.all_page_container);
        bgLeftContainer = (FrameLayout) allPageContainer.findViewById(R.id.bg_left_container);
        bgCenterContainer = (FrameLayout) allPageContainer.findViewById(R.id.bg_center_container);
        bgRightContainer = (FrameLayout) allPageContainer.findViewById(R.id.bg_right_container);
        pageLeftContainer = (FrameLayout) rootView.findViewById(R.id.pageview_left_container);
        pageCenterContainer = (FrameLayout) rootView.findViewById(R.id.pageview_center_container);
        pageRightContainer = (FrameLayout) rootView.findViewById(R.id.pageview_right_container);
        spineLeftContainer = (FrameLayout) rootView.findViewById(R.id.spineview_left_container);
        spineCenterContainer = (FrameLayout) rootView.findViewById(R.id.spineview_center_container);
        spineRightContainer = (FrameLayout) rootView.findViewById(R.id.spineview_right_container);
        // A full rebind resets container positions from their tags and builds or refreshes each
        // page view.
        updatePageViewDataAndListener(pageIndex, true, false);
        if (pageView != null) {
            // The caption editor shares the page through the view model, so the freshly bound page
            // is published here.
            editViewModel.pageLiveData.setValue(pageView.getWDPage());
        }
        // The refresh is posted so it runs after the layout pass started above.
        pageCenterContainer.postDelayed(() -> {
            if (pageView != null) {
                pageView.refresh();
            }
        }, 0L);
        updateCaptionContainerMargin();
        int bgHeight = bgLeftContainer.getLayoutParams().height;
        ViewGroup captionFrame = (ViewGroup) rootView.findViewById(R.id.container_edit_caption);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) captionFrame.getLayoutParams();
        // The caption container height is the whole root height in landscape, or the space below
        // its top margin in portrait.
        if (isLandscape()) {
            editViewModel.containerHeight.setValue((int) rootHeight);
        } else {
            editViewModel.containerHeight.setValue((int) (rootHeight - marginLayoutParams.topMargin));
        }
        captionFrame.setLayoutParams(marginLayoutParams);
        boolean enlarged = isEnlarged;
        // The zoom values are reset to identity before the enlarged case recomputes them.
        translationX = 0.0F;
        pivotY = 0.0F;
        scale = 1.0F;
        translationY = 0.0F;
        if (enlarged) {
            TextView editView = pageView.getDefaultOneCaptionEditView();
            if (editView == null) {
                Logger.error("CALEditPageFragment", "zoomPageView--->editView==null");
            } else if (getActivity() == null) {
                Logger.error("CALEditPageFragment", "zoomPageView:  activity == null");
            } else {
                float windowWidth = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getWidth();
                // The zoom needs the caption field's measured size, so it waits for the next
                // layout. For example, a window 1080 wide and a field 540 wide at left 100 and top
                // 200 give scale 2, translationX −200 and translationY −200.
                editView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Zooms the page so its text field fills the window's width, its top at the page's top.
                        editView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The listener is already removed at this point, so a field that is still
                        // unmeasured leaves the page unzoomed.
                        if (editView.getWidth() <= 0) {
                            return;
                        }
                        scale = windowWidth / editView.getWidth();
                        pivotY = editView.getTop();
                        translationX = -editView.getLeft() * scale;
                        translationY = -pivotY * (scale - 1.0F);
                        pageCenterContainer.setPivotX(0.0F);
                        pageCenterContainer.setPivotY(pivotY);
                        pageCenterContainer.setScaleX(scale);
                        pageCenterContainer.setScaleY(scale);
                        pageCenterContainer.setTranslationX(translationX);
                        pageCenterContainer.setTranslationY(translationY);
                    }
                });
            }
        } else {
            // Without enlargement, the reset pivot, scale and vertical translation are applied to
            // the center container.
            pageCenterContainer.setPivotX(0.0F);
            pageCenterContainer.setPivotY(pivotY);
            pageCenterContainer.setScaleX(scale);
            pageCenterContainer.setScaleY(scale);
            pageCenterContainer.setTranslationY(translationY);
        }
        // The activity is told which page is now current.
        if (pageView != null) {
            CALDesignPhotoBookActivity currentActivity = photoBookActivity;
            if (currentActivity != null) {
                currentActivity.updateCurrentPage(pageView.getWDPage());
            }
        }
    }

    /**
     * Builds seven enabled flags for the edit menu from the page type, photos and template. All
     * start true, and delete mode turns all of them off. Without a page view or page it only logs
     * an error.
     */
    public final void updateMenu() {
        CALPage.LayoutMode defaultCP = CALPage.LayoutMode.Normal;
        if (pageView != null && pageView.getWDPage() != null) {
            PhotoSourceProvider template = pageView.getWDPage().getTemplate();
            boolean[] states = {true, true, true, true, true, true, true};
            CALPage.PageType pageType = pageView.getPageType();
            // Front covers: crop needs photos and a template that is not layout-only, the first
            // item needs photos and a template that is not layout-only, and delete is always off.
            if (pageType == CALPage.PageType.CoverFront) {
                if (!pageView.getWDPage().hasPhotos() || template == null || template.isLayoutOnly()) {
                    states[CALEditMenuView.ITEM_CROP] = false;
                }
                if (!pageView.getWDPage().hasPhotos() || template != null && template.isLayoutOnly()) {
                    states[0] = false;
                }
                states[CALEditMenuView.ITEM_DELETE] = false;
            } else if (pageView.getPageType() == CALPage.PageType.CoverRear) {
                if (!pageView.getWDPage().hasPhotos() || template == null || template.isLayoutOnly()) {
                    states[CALEditMenuView.ITEM_CROP] = false;
                }
                if (pageView.getWDPage().isLocked() || template != null && template.hasText) {
                    states[CALEditMenuView.ITEM_CAPTION] = false;
                }
                if (!pageView.getWDPage().hasPhotos() || template != null && template.isLayoutOnly()) {
                    states[0] = false;
                }
                states[CALEditMenuView.ITEM_COLOR] = template == null || !template.isExtra;
                states[CALEditMenuView.ITEM_DELETE] = false;
                states[CALEditMenuView.ITEM_REAR_ACTION] = true;
            } else if (pageView.getWDPage().hasPhotos()) {
                if (template != null) {
                    if (template.isPhotoTemplate()) {
                        ArrayList<CALPage.LayoutMode> layoutModes;
                        boolean allowTextEditForPhoto = !template.isLayoutOnly() && (layoutModes = template.layoutModes) != null
                                && layoutModes.size() > 0
                                && (template.layoutModes.contains(CALPage.LayoutMode.Normal) || template.layoutModes.contains(defaultCP));
                        if (!allowTextEditForPhoto) {
                            states[CALEditMenuView.ITEM_CAPTION] = false;
                        }
                    } else {
                        states[CALEditMenuView.ITEM_CAPTION] = false;
                    }
                }
                if (template != null) {
                    ArrayList<CALPage.LayoutMode> layoutModes = template.layoutModes;
                    boolean hasLayout = layoutModes != null && layoutModes.size() > 0
                            && (template.layoutModes.contains(defaultCP) || template.layoutModes.contains(CALPage.LayoutMode.Enlarged));
                    if (!hasLayout) {
                        states[CALEditMenuView.ITEM_LAYOUT] = false;
                    }
                }
                if (template != null && template.isLayoutOnly()) {
                    states[CALEditMenuView.ITEM_CROP] = false;
                    states[0] = false;
                }
                CALCalendarProject project = BookManager.getInstance().project;
                // In cover-spread projects that disallow text layouts, text-only templates cannot
                // change layout.
                if (project != null && project.hasCoverSpread && !project.allowTextLayouts && template != null && template.isTextOnly()) {
                    states[CALEditMenuView.ITEM_LAYOUT] = false;
                }
                states[CALEditMenuView.ITEM_DELETE] = template != null && template.slotCount == 1;
            } else {
                // A regular page without photos keeps only the items not listed here enabled.
                states[0] = false;
                states[CALEditMenuView.ITEM_CAPTION] = false;
                states[CALEditMenuView.ITEM_LAYOUT] = false;
                states[CALEditMenuView.ITEM_CROP] = false;
                states[CALEditMenuView.ITEM_DELETE] = false;
                states[CALEditMenuView.ITEM_TEXT] = false;
            }
            if (isDeleteMode) {
                states = new boolean[]{false, false, false, false, false, false, false};
            }
            CALDesignPhotoBookActivity bookActivity = photoBookActivity;
            if (bookActivity != null) {
                bookActivity.updateEditMenu(pageView.getWDPage(), states);
            }
            return;
        }
        Logger.error("CALEditPageFragment", "updateMenu--->m_pageview==null || m_pageview.getWDPage()==null");
    }

    /**
     * Places and shows the navigation controls for the current orientation, menu mode, page
     * position and colour mode. In portrait the buttons straddle the page's vertical middle; in
     * landscape the swipe hint is placed under the page in a posted runnable.
     */
    public final void updateButtonVisibility() {
        BaseApplication application = AppContext.getApplication();
        int menuHeight = DeviceUtils.dipToPixels(application, 60);
        CALDesignPhotoBookActivity bookActivity = photoBookActivity;
        if (bookActivity != null) {
            CALEditMenuView editMenuView = bookActivity.editMenuView;
            menuHeight = editMenuView != null ? editMenuView.getMenuTotalHeightInPixels() : 0;
        }
        if (isPortrait) {
            int buttonGutter = DeviceUtils.dipToPixels(AppContext.getApplication(), 50.0F);
            int buttonHeight = DeviceUtils.dipToPixels(AppContext.getApplication(), 30.0F);
            // Portrait container width = pageWidth + 2 × 50 dp + 2 × ⌊expandRatio × pageWidth⌋,
            // centred on the root width.
            float expandRatio = ((float) ArrangeConstants.MAX_SLOT_WIDTH - ArrangeConstants.MIN_SLOT_WIDTH)
                    / ArrangeConstants.DIVISOR;
            float width = this.pageWidth;
            int containerWidth = (int) ((int) (expandRatio * width) * 2.0F + (buttonGutter * 2.0F + width));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(containerWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Its top puts the 30 dp buttons level with the page's middle.
            int topMargin = (int) (pageHeight / 2.0F + pageTopMargin - buttonHeight / 2.0F);
            layoutParams.setMargins((int) ((rootWidth - containerWidth) / 2.0F), topMargin, 0, 0);
            imageContainer.setLayoutParams(layoutParams);
            directionText.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            // The landscape work is posted so that directionText has been measured. It runs after
            // the synchronous visibility rules below, and so it overrides them for the hint and
            // the button holder.
            final int editMenuHeight = menuHeight;
            imageContainer.post(new Runnable() {
                @Override
                public final void run() {
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    int measuredHeight = fragment.directionText.getMeasuredHeight();
                    // The hint goes halfway between the page bottom (2 × 1.0299625 × pageHeight +
                    // top margin) and the edit menu, centred on its own height.
                    int spineViewTop = (int) (fragment.pageHeight * 1.0299625F * 2.0F + fragment.pageTopMargin);
                    int top = (int) (fragment.rootHeight - spineViewTop - editMenuHeight) / 2 + spineViewTop - measuredHeight / 2;
                    fragment.updateDirectionTextVisibility();
                    layoutParams1.setMargins(0, top, 0, 0);
                    fragment.directionText.setLayoutParams(layoutParams1);
                    fragment.imageContainer.setVisibility(View.GONE);
                }
            });
        }
        updateImageContainerVisibility();
        updateDirectionTextVisibility();
        View swipeTxt = (TextView) rootView.findViewById(R.id.swipe_txt);
        View easyEditTxt1 = (TextView) rootView.findViewById(R.id.easy_edit_txt1);
        View easyEditTxt2 = (TextView) rootView.findViewById(R.id.easy_edit_txt2);
        // Modes 1 and 2 hide the hint and the buttons. Mode 4 hides the arrows and the swipe text
        // and shows one or both easy-edit hints depending on multi-slot. Other modes show the
        // arrows and the swipe text.
        int mode = menuMode;
        if (mode != 1 && mode != 2) {
            if (mode == 4) {
                if (imageContainer != null && directionText != null) {
                    imageContainer.setVisibility(View.GONE);
                    directionText.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
                    leftArrow.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    swipeTxt.setVisibility(View.GONE);
                    if (pageView != null && pageView.isMultiSlot()) {
                        easyEditTxt1.setVisibility(View.VISIBLE);
                        easyEditTxt2.setVisibility(View.VISIBLE);
                    } else if (pageView != null && !pageView.isMultiSlot()) {
                        easyEditTxt1.setVisibility(View.GONE);
                        easyEditTxt2.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                swipeTxt.setVisibility(View.VISIBLE);
                easyEditTxt1.setVisibility(View.GONE);
                easyEditTxt2.setVisibility(View.GONE);
            }
        } else if (imageContainer != null && directionText != null) {
            imageContainer.setVisibility(View.GONE);
            directionText.setVisibility(View.GONE);
        }
        // Brought to the front so that the page containers do not cover the buttons.
        imageContainer.bringToFront();
        imageContainer.requestLayout();
        imageContainer.invalidate();
        // Colour mode hides the portrait buttons; otherwise the arrows follow the same first/last
        // page rule as swipePage.
        if (isCoverColorMode) {
            nextPageButton.setVisibility(View.GONE);
            previousPageButton.setVisibility(View.GONE);
        } else {
            int pageIndex = currentPageIndex;
            if (pageIndex <= 0) {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                if (isPortrait) {
                    nextPageButton.setVisibility(View.VISIBLE);
                    previousPageButton.setVisibility(View.GONE);
                }
            } else {
                int lastIndex;
                if (BookManager.getInstance().project != null) {
                    lastIndex = BookManager.getInstance().project.pages.size();
                } else {
                    lastIndex = 0;
                }
                lastIndex -= 3;
                if (pageIndex > lastIndex) {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.INVISIBLE);
                    if (isPortrait) {
                        nextPageButton.setVisibility(View.GONE);
                        previousPageButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    if (isPortrait) {
                        nextPageButton.setVisibility(View.VISIBLE);
                        previousPageButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // A hidden menu also hides the button holder and both arrows, overriding everything above.
        if (isMenuHidden) {
            imageContainer.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the page view for pageIndex inside pageContainer, or null for -1 or when none can be
     * built. The center container's existing view is reused unless a reload is forced; otherwise a
     * new view is built by page type and replaces the container's children.
     */
    public final CALPageView updatePageView(FrameLayout pageContainer, int pageIndex, ImageView bg, FrameLayout bgContainer, boolean needLoadFullPage) {
        CALPageView result = null;
        if (pageIndex == -1) {
            return null;
        }
        CALCalendarProject project = BookManager.getInstance().project;
        CALPage page;
        if (project != null) {
            page = project.getPage(pageIndex);
        } else {
            page = null;
        }
        float containerHeight = this.pageHeight;
        // Non-cover layouts get a container 2.0490868 × pageHeight tall; covers use pageHeight.
        if (page != null && !page.isCoverLayout()) {
            containerHeight = this.pageHeight * 2.0490868F;
        }
        boolean isCover;
        if (page != null) {
            CALPage.PageType pageType = page.pageType;
            isCover = pageType == CALPage.PageType.CoverFront || pageType == CALPage.PageType.CoverRear;
        } else {
            isCover = false;
        }
        // Reuse applies only to the center (tag 1) container when it already has a child and no
        // reload is pending.
        if (((Integer) bgContainer.getTag()).intValue() == 1 && pageContainer.getChildAt(0) != null && !isPageReloading) {
            result = (CALPageView) pageContainer.getChildAt(0);
            int width = NumberUtils.mathRound2Int(pageWidth);
            int height = NumberUtils.mathRound2Int(this.pageHeight);
            // The load callback is attached so that the one-time delayed full load of page 0 can
            // be scheduled.
            CALPageView.PageLoadListener listener = loaded -> schedulePageLoadOnce(this, pageIndex, needLoadFullPage, loaded);
            result.setSize(width, height);
            result.onPageLoaded = listener;
            result.refresh();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(NumberUtils.mathRound2Int(pageWidth),
                    NumberUtils.mathRound2Int(containerHeight));
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.topMargin = 0;
            pageContainer.updateViewLayout(result, layoutParams);
            result.bringToFront();
            result.isCover = isCover;
        } else {
            ThumbnailLoader.instance();
            Activity context = activity;
            int width = NumberUtils.mathRound2Int(pageWidth);
            int height = NumberUtils.mathRound2Int(this.pageHeight);
            CALPageView.PageLoadListener callback = loaded -> schedulePageLoadOnce(this, pageIndex, needLoadFullPage, loaded);
            // New views are built from the ThumbnailLoader's page, and the page keeps a weak
            // reference back to its view.
            CALPage fromWdPage = ThumbnailLoader.instance().getPage(pageIndex);
            if (fromWdPage != null && context != null) {
                result = CALPageView.allocPageViewByPageType(context, fromWdPage.pageType);
                result.setPage(fromWdPage, width, height, callback, true, isCover);
                fromWdPage.pageViewRef = new WeakReference<>(result);
            } else {
                Logger.error("k", "getViewByIndex--->page==null!");
            }
            if (result == null) {
                Logger.error("CALEditPageFragment", "updatePageView--->pageView==null");
                return result;
            }
            // Old children are removed so that each container holds only one page view.
            if (pageContainer.getChildCount() > 0) {
                pageContainer.removeAllViews();
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(NumberUtils.mathRound2Int(pageWidth),
                    NumberUtils.mathRound2Int(containerHeight));
            params.gravity = Gravity.TOP | Gravity.LEFT;
            result.layoutChildren();
            pageContainer.addView(result, params);
            result.bringToFront();
        }
        // The page container and then the background image are raised, so the background image
        // ends topmost in its container.
        bgContainer.bringChildToFront(pageContainer);
        bgContainer.bringChildToFront(bg);
        return result;
    }

    @Override
    public final void onFlipVertical() {
        if (getSelectedImageTouchView() != null) {
            getSelectedImageTouchView().flipBitmapV();
            pageView.saveImageState();
            setPhotoBookChanged(true);
        }
    }

    /**
     * Stores the gallery's latest album and its source. An album without an id is cleared while
     * its source is kept.
     */
    public final void updateLatestAlbum() {
        Album latestAlbum = BaseGalleryProvider.getLatestAlbum();
        album = latestAlbum;
        if (latestAlbum != null) {
            source = latestAlbum.from;
            if (latestAlbum.id == null) {
                album = null;
            }
        }
    }

    /**
     * Positions the three containers (reset from tags on a full load, rotated after a swipe) and
     * lays out their page, spine and background views. It then binds the view in the tag-1
     * container as pageView and wires listeners and menus; needLoadFullPage also reloads the
     * view's layout.
     */
    public final void updatePageViewDataAndListener(int pageIndex, boolean needLoadFullPage, boolean isNext) {
        if (needLoadFullPage) {
            initBgContainerLayout(0, bgLeftContainer);
            initBgContainerLayout(1, bgCenterContainer);
            initBgContainerLayout(2, bgRightContainer);
        } else {
            shiftBgContainerIndex(bgLeftContainer, isNext);
            shiftBgContainerIndex(bgCenterContainer, isNext);
            shiftBgContainerIndex(bgRightContainer, isNext);
        }
        // Every container resolves its own page from the center index and its tag, so the order of
        // calls here does not matter.
        layoutPageContainer(resolveSlotIndex(pageIndex, bgLeftContainer), pageLeftContainer);
        layoutPageContainer(resolveSlotIndex(pageIndex, bgCenterContainer), pageCenterContainer);
        layoutPageContainer(resolveSlotIndex(pageIndex, bgRightContainer), pageRightContainer);
        prepareSpineContainer(resolveSlotIndex(pageIndex, bgLeftContainer), spineLeftContainer);
        prepareSpineContainer(resolveSlotIndex(pageIndex, bgCenterContainer), spineCenterContainer);
        prepareSpineContainer(resolveSlotIndex(pageIndex, bgRightContainer), spineRightContainer);
        bgImageView1 = updateBackgroundView(bgImageView1, bgLeftContainer, resolveSlotIndex(pageIndex, bgLeftContainer));
        bgImageView3 = updateBackgroundView(bgImageView3, bgRightContainer, resolveSlotIndex(pageIndex, bgRightContainer));
        bgImageView2 = updateBackgroundView(bgImageView2, bgCenterContainer, resolveSlotIndex(pageIndex, bgCenterContainer));
        // Whichever container now carries tag 1 supplies pageView; the other two are refreshed but
        // not kept.
        if (((Integer) bgLeftContainer.getTag()).intValue() == 1) {
            pageView = updatePageView(pageLeftContainer, resolveSlotIndex(pageIndex, bgLeftContainer), bgImageView1, bgLeftContainer, needLoadFullPage);
            updatePageView(pageCenterContainer, resolveSlotIndex(pageIndex, bgCenterContainer), bgImageView2, bgCenterContainer, needLoadFullPage);
            updatePageView(pageRightContainer, resolveSlotIndex(pageIndex, bgRightContainer), bgImageView3, bgRightContainer, needLoadFullPage);
        } else if (((Integer) bgCenterContainer.getTag()).intValue() == 1) {
            updatePageView(pageLeftContainer, resolveSlotIndex(pageIndex, bgLeftContainer), bgImageView1, bgLeftContainer, needLoadFullPage);
            pageView = updatePageView(pageCenterContainer, resolveSlotIndex(pageIndex, bgCenterContainer), bgImageView2, bgCenterContainer, needLoadFullPage);
            updatePageView(pageRightContainer, resolveSlotIndex(pageIndex, bgRightContainer), bgImageView3, bgRightContainer, needLoadFullPage);
        } else if (((Integer) bgRightContainer.getTag()).intValue() == 1) {
            updatePageView(pageLeftContainer, resolveSlotIndex(pageIndex, bgLeftContainer), bgImageView1, bgLeftContainer, needLoadFullPage);
            updatePageView(pageCenterContainer, resolveSlotIndex(pageIndex, bgCenterContainer), bgImageView2, bgCenterContainer, needLoadFullPage);
            pageView = updatePageView(pageRightContainer, resolveSlotIndex(pageIndex, bgRightContainer), bgImageView3, bgRightContainer, needLoadFullPage);
        }
        if (needLoadFullPage) {
            if (pageView != null) {
                pageView.reloadLayout();
                updatePageViewFlags(true);
            }
        }
        // The forced reload lasts for one rebind only.
        if (isPageReloading) {
            isPageReloading = false;
        }
        CALPageView currentPageView = pageView;
        if (currentPageView == null) {
            Logger.error("CALEditPageFragment", "updatePageViewDataAndListener: m_pageview == null");
        } else {
            // The baseline is re-snapshotted only when none exists or the page index changed, so
            // staying on a page keeps the baseline from before its edits.
            if (originalPage == null) {
                prepareOriginalDataForReset();
            } else if (currentPageView.getPageIndex() != lastPageIndex) {
                prepareOriginalDataForReset();
            }
            pageView.setEditable(true);
            // Each rebind attaches a fresh PageViewListener.
            pageView.setPhotoBookListener(new PageViewListener());
        }
        // Slot selection flags stay off while the menu is hidden.
        if (!isMenuHidden) {
            updatePageViewFlags(true);
        }
        CALDesignPhotoBookActivity bookActivity = photoBookActivity;
        if (bookActivity != null) {
            if (pageView != null) {
                CALPage wdPage = pageView.getWDPage();
                CALEditMenuView editMenuView = bookActivity.editMenuView;
                if (editMenuView != null) {
                    editMenuView.bindPage(wdPage);
                }
            }
        }
        updateMenu();
        // A caption editor requested by the arguments or by a result opens once, on the first bind
        // that follows.
        if (autoShowCaption) {
            openTextEditor(autoShowSlotName);
            autoShowCaption = false;
        }
    }

    @Override
    public final void onClickColor() {
        setCoverColorMode(true);
        hideEditControls();
    }

    @Override
    public final void onClickCrop() {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "onClickCrop--->m_pageview==null!");
            return;
        }
        PhotoSlot selectedPhotoSlot = pageView.getSelectedPhotoSlot();
        View selectedView = pageView.getM_gesture_imageView();
        if (selectedPhotoSlot == null) {
            Logger.error("CALEditPageFragment", "onClickCrop: selected image view == null");
            return;
        }
        CALPhoto photo = pageView.getWDPage().getPhoto(selectedPhotoSlot.slotName);
        if (selectedView != null && photo != null) {
            Intent intent = new Intent(getActivity(), CALEditEasierActivity.class);
            intent.putExtra("page_index", currentPageIndex);
            intent.putExtra("slot_name", selectedPhotoSlot.slotName);
            intent.putExtra("imageview_width", selectedView.getWidth());
            intent.putExtra("imageview_height", selectedView.getHeight());
            intent.putExtra("pageview_width", pageView.getPageWidth());
            intent.putExtra("pageview_height", pageView.getPageHeight());
            intent.putExtra("photo", photo);
            intent.putExtra("bleeding", pageView.isBleeding(selectedPhotoSlot.slotName));
            getActivity().startActivityForResult(intent, 1009);
            getActivity().overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
            return;
        }
        Logger.error("CALEditPageFragment", "onClickCrop: selected image view == null");
    }

    @Override
    public final void onClickDelete() {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "onClickDelete--->m_pageview==null!");
            return;
        }
        setDeleteMode(true);
        hideEditControls();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling crop or layout rebinds the unchanged project page so that any preview changes
        // disappear.
        if (resultCode == Activity.RESULT_CANCELED && (requestCode == 1009 || requestCode == 1003) && pageView != null) {
            CALPage page = BookManager.getInstance().project.getPage(currentPageIndex);
            if (page != null) {
                pageView.page = page;
            }
            pageView.refresh();
            updateLayoutValues();
        }
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (pageView != null) {
                pageView.reloadPage();
            }
        }
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            setPhotoBookChanged(true);
            applyReplacedPhoto(data);
        }
        if (resultCode == Activity.RESULT_OK && (requestCode == 1003 || requestCode == 1006 || requestCode == 1007)) {
            if (data != null) {
                updateLatestAlbum();
                if (pageView != null) {
                    CALPage page = BookManager.getInstance().project.getPage(currentPageIndex);
                    // noCaption removes every caption before the page is rebound.
                    if (data.getBooleanExtra("noCaption", false)) {
                        page.removeCaptions();
                    }
                    CALPageView currentPageView = pageView;
                    currentPageView.page = page;
                    // The focus-border state is read before updateLayoutValues rebuilds the view,
                    // and restored afterwards.
                    boolean hasFocus = currentPageView.drawFocus;
                    if (page.getTemplate() != null && page.getTemplate().needsRedraw) {
                        pageView.invalidate();
                    }
                    // Layout and cover results relayout and may request the caption editor to open
                    // on the next bind.
                    if (requestCode != 1007) {
                        updateLayoutValues();
                        if (data.getBooleanExtra("auto_show_edit_caption", false)) {
                            autoShowCaption = true;
                        }
                        if (pageView != null) {
                            pageView.setIsDrawFocusBorder(hasFocus);
                        }
                    } else if (page.isSpecialCaption()) {
                        // For text results, a special-caption page restyles its type-2 caption;
                        // other pages restyle only captions whose slot still exists on the page.
                        updateLayoutValues();
                        CALCaption caption = page.getCaptionByType(2);
                        if (caption != null) {
                            if (caption.page == null) {
                                caption.page = page;
                            }
                            caption.applyStyle(true, null, false);
                        }
                    } else {
                        for (CALCaption caption : page.getCaptions()) {
                            if (page.hasSlot(caption.getSlotName())) {
                                if (caption.page == null) {
                                    caption.page = page;
                                }
                                caption.applyStyle(true, null, true);
                            }
                        }
                    }
                    // A templateID extra applies that template. If the view shows a rear cover but
                    // the project page is now a regular page, the default template is used instead
                    // and an analytics event is sent.
                    BaseBundle extras = data.getExtras();
                    if (extras != null) {
                        String templateId = extras.getString("templateID", null);
                        if (templateId != null && !templateId.isEmpty()) {
                            PhotoSourceProvider template = TemplateManager.getInstance().getTemplateById(templateId);
                            if (pageView.getPageType() == CALPage.PageType.CoverRear && page.pageType == CALPage.PageType.Page) {
                                try {
                                    template = TemplateManager.getInstance().getDefaultTemplate(BookManager.getInstance().project.isWideBook);
                                    Analytics.sendEvent(AppContext.getApplication(), "Rear Cover Losing",
                                            "newPage type is not CoverRear!",
                                            "template=" + page.getTemplate().getCategory() + "." + page.getTemplate().getName() + ", book="
                                            + BookManager.getInstance().project.bookName + ", " + UserInfo2.getInstallID(), 1L);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            updatePageSource(template);
                        }
                    }
                }
            }
            // The slot named in selectedPhotoSlotName becomes the gesture target before the
            // reload.
            if (pageView != null) {
                CALImageTouchView frontView = (CALImageTouchView) pageView.getSlotView(data != null ? data.getStringExtra("selectedPhotoSlotName") : null);
                pageView.setM_gesture_imageView(frontView);
                pageView.reloadPage();
                pageView.refresh();
            }
            setPhotoBookChanged(true);
            // A pending overlay is applied once, to the activity and the page, then cleared, and
            // the project pages are refreshed.
            if (OverlayHolder.pendingOverlay != null) {
                if (getActivity() instanceof CALDesignPhotoBookActivity) {
                    ((CALDesignPhotoBookActivity) getActivity()).applyBackgroundOverlay(OverlayHolder.pendingOverlay);
                }
                onBackgroundColorSelected(OverlayHolder.pendingOverlay);
                OverlayHolder.pendingOverlay = null;
                BookManager.getInstance().project.refreshPages();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1009) {
            if (data != null) {
                Bundle result = data.getExtras();
                if (result != null && pageView != null) {
                    // A crop result that replaced the photo goes through applyReplacedPhoto;
                    // otherwise the project page is rebound.
                    if (result.getBoolean("has_replacephoto")) {
                        applyReplacedPhoto(data);
                    } else {
                        CALPage page = BookManager.getInstance().project.getPage(currentPageIndex);
                        pageView.page = page;
                    }
                    // Crop geometry from the editor is stored on the slot's photo and marks it
                    // edited.
                    CALPhotoEditHelperBase.ImageMeta imageMeta = (CALPhotoEditHelperBase.ImageMeta) result.getParcelable("photoeditinfo");
                    String slotName = result.getString("slot_name");
                    if (imageMeta != null && !TextUtils.isEmpty(slotName)) {
                        CALPhoto photo = pageView.getWDPage().getPhoto(slotName);
                        if (photo != null) {
                            photo.edited = true;
                            photo.setEditInfo(imageMeta);
                        }
                    }
                    pageView.refresh();
                }
            }
            setPhotoBookChanged(true);
        }
        updateButtonVisibility();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            autoShowCaption = getArguments().getBoolean("auto_show_edit_caption");
            autoShowSlotName = getArguments().getString("auto_show_slot_name", null);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutLogoAnchors(getView());
        updateMenu();
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 2) {
            if (pageView == null) {
                return super.onContextItemSelected(item);
            }
            if (9 == item.getItemId()) {
                Logger.debug("CALEditPageFragment", "onContextItemSelected--->==========MENU_REAR_LOGO_SHOW");
                pageView.setRearLogoShown(true);
                return true;
            }
            if (10 == item.getItemId()) {
                Logger.debug("CALEditPageFragment", "onContextItemSelected--->========MENU_REAR_LOGO_HIDE");
                pageView.setRearLogoShown(false);
                return true;
            }
            // Profile visibility is written to the project's rear cover page rather than to the
            // page shown.
            if (11 == item.getItemId()) {
                Logger.debug("CALEditPageFragment", "onContextItemSelected--->=========MENU_REAR_PROFILE_SHOW");
                CALPageView currentPageView = pageView;
                CALPage rearPage = currentPageView.page.project.getRearCoverPage();
                rearPage.profileShown = true;
                rearPage.notifyChanged();
                currentPageView.refreshProfile();
                return true;
            }
            if (12 == item.getItemId()) {
                Logger.debug("CALEditPageFragment", "onContextItemSelected--->=============MENU_REAR_PROFILE_HIDE");
                CALPageView currentPageView = pageView;
                CALPage rearPage = currentPageView.page.project.getRearCoverPage();
                rearPage.profileShown = false;
                rearPage.notifyChanged();
                currentPageView.refreshProfile();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof CALDesignPhotoBookActivity) {
            EditViewModel viewModel = new ViewModelProvider(getActivity()).get(EditViewModel.class);
            editViewModel = viewModel;
            FragmentActivity hostActivity = getActivity();
            // Each live-data field is attached to the host activity before observers are added.
            viewModel.pageLiveData.attach(hostActivity);
            viewModel.layoutLiveData.attach(hostActivity);
            viewModel.keyboardHeight.attach(hostActivity);
            viewModel.containerHeight.attach(hostActivity);
            viewModel.captionRefresh.attach(hostActivity);
            viewModel.captionShown.attach(hostActivity);
            viewModel.pageRefresh.attach(hostActivity);
            viewModel.captionClosed.attach(hostActivity);
            viewModel.scrollReset.attach(hostActivity);
            viewModel.slotSelected.attach(hostActivity);
            // Keyboard height changes scroll the focused text field and caption view into view and
            // move the page menu above the keyboard margin. This runs only while an embedded
            // caption editor exists.
            editViewModel.keyboardHeight.observe(this, new Observer<Integer>() {
                @Override
                public final void onChanged(Integer height) {
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    if (fragment.captionContainer != null && fragment.captionFragment != null && fragment.getActivity() != null) {
                        View currentFocus = fragment.getActivity().getCurrentFocus();
                        if (currentFocus instanceof EditText) {
                            // For the spine edit text, the spine description view is measured
                            // instead.
                            if (currentFocus instanceof CALSpineEditText) {
                                View spineText = currentFocus.getRootView().findViewById(R.id.tv_spine_desc);
                                if (spineText != null) {
                                    currentFocus = spineText;
                                }
                            }
                            Rect rect = new Rect();
                            try {
                                // The field's rectangle is converted into the content root's
                                // coordinates; failures leave it empty.
                                fragment.contentRootView.offsetDescendantRectToMyCoords(currentFocus, rect);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            int scrollY = currentFocus instanceof EditText ? currentFocus.getScrollY() : 0;
                            if (fragment.scrollView != null) {
                                int textViewTop = rect.top;
                                // scrollTarget = field top + height + scrollY + caption view
                                // height + bottom margin − root height. For example, 1500 + 100 +
                                // 0 + 400 + 800 − 2200 = 600.
                                int textViewBottom = currentFocus.getHeight() + textViewTop + scrollY;
                                int captionContainerBottom = fragment.captionFragment.captionView.getHeight() + textViewBottom;
                                int scrollTarget = captionContainerBottom + fragment.captionFragment.captionBottomMargin
                                        - fragment.rootView.getHeight();
                                fragment.scrollView.scrollTo(0, scrollTarget);
                            }
                        }
                        // The page menu is lifted by the caption's bottom margin, and the caption
                        // container's top is recomputed.
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragment.editPageMenuContainer.getLayoutParams();
                        lp.bottomMargin = fragment.captionFragment.captionBottomMargin;
                        fragment.editPageMenuContainer.setLayoutParams(lp);
                        fragment.updateCaptionContainerMargin();
                    }
                }
            });
            // A caption refresh redraws every caption slot, including the dedication slot when
            // there is one, and then all captions.
            editViewModel.captionRefresh.observe(this, new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    CALPageView currentPageView = CALEditPageFragment.this.pageView;
                    if (currentPageView != null && currentPageView.getWDPage() != null) {
                        for (CALCaption caption : currentPageView.getWDPage().getCaptions()) {
                            CALEditPageFragment.this.pageView.refreshSlot(caption.getSlotName());
                        }
                        if (CALEditPageFragment.this.pageView.getWDPage().getDedicationCaption() != null) {
                            CALEditPageFragment.this.pageView.refreshSlot("dedication");
                        }
                        CALEditPageFragment.this.pageView.refreshAllCaptions();
                    }
                }
            });
            editViewModel.captionShown.observe(this, new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                }
            });
            // A page refresh redraws all captions on the page view.
            editViewModel.pageRefresh.observe(this, new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    CALPageView currentPageView = CALEditPageFragment.this.pageView;
                    if (currentPageView != null) {
                        currentPageView.refreshAllCaptions();
                    }
                }
            });
            // When the caption editor closes, the fragment pops it and hides its menu, drops an
            // empty dedication, and rebinds the page. It then restores editability and touch
            // handling, hides the keyboard, and schedules a relayout.
            editViewModel.captionClosed.observe(this, new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    if (fragment.getActivity() != null) {
                        if (fragment.pageView != null) {
                            fragment.pageView.setIsEditingCaption(false);
                        }
                        CALEditCaptionFragment currentCaptionFragment = fragment.captionFragment;
                        if (currentCaptionFragment != null) {
                            CALCaptionMenuManager menuManager = currentCaptionFragment.menuManager;
                            if (menuManager != null) {
                                menuManager.setMenuVisible(false, null);
                            }
                        }
                        fragment.getChildFragmentManager().popBackStack();
                        View menuContainer = fragment.editPageMenuContainer;
                        if (menuContainer != null) {
                            menuContainer.setVisibility(View.GONE);
                        }
                        // On dedication pages, a dedication caption with empty text is removed
                        // from the view model's page and hasDedication is cleared.
                        if (fragment.pageView.getWDPage().isDedicationPage()) {
                            CALPage page = fragment.editViewModel.pageLiveData.getValue();
                            if (page != null) {
                                CALCaption dedication = page.getDedicationCaption();
                                // An empty dedication caption is removed
                                if (dedication != null && TextUtils.isEmpty(dedication.getText())) {
                                    page.dedicationCaption = null;
                                    page.notifyChanged();
                                    page.hasDedication = false;
                                    page.notifyChanged();
                                    page.notifyChanged();
                                }
                            }
                        }
                        // Sentiment pages rebind to the project's current page; other pages use
                        // the page the editor worked on.
                        if (fragment.pageView.getWDPage().isSentimentPage()) {
                            fragment.pageView.page = BookManager.getInstance().project.getCurrentPage();
                        } else {
                            fragment.pageView.page = fragment.editViewModel.pageLiveData.getValue();
                        }
                        fragment.setSpineAndTextEditMode(false);
                        CALPageView currentPageView = fragment.pageView;
                        if (currentPageView != null) {
                            currentPageView.locked = false;
                            currentPageView.showOverlay = true;
                            currentPageView.setEditable(true);
                            HashMap<String, ImageView> slotViews = currentPageView.slotViews;
                            if (slotViews != null) {
                                // Photo views stop forcing their parent to intercept touches, so
                                // page gestures work again.
                                for (ImageView imageView : slotViews.values()) {
                                    if (imageView instanceof CALImageTouchView) {
                                        ((CALImageTouchView) imageView).setParentForceInterceptTouchEvent(false);
                                    }
                                }
                            }
                            fragment.pageView.setPhotoBookListener(fragment.new PageViewListener());
                        }
                        if (fragment.pageView != null) {
                            fragment.pageView.refresh();
                        }
                        // The keyboard is hidden using the activity's current focus.
                        DeviceUtils.hideSoftKeyboard(fragment.getContext(), fragment.getActivity().getCurrentFocus());
                        fragment.photoBookActivity.setCurrentPage(fragment.pageView.getWDPage(), true);
                        // The relayout and button update are posted so that they run after the
                        // fragment pop is applied.
                        AppContext.getApplication().post(() -> {
                            fragment.updateLayoutValues();
                            fragment.updateButtonVisibility();
                        });
                    }
                }
            });
            // A scroll reset returns the scroll view to the top.
            editViewModel.scrollReset.observe(this, new Observer<Void>() {
                @Override
                public final void onChanged(Void unused) {
                    NestedScrollView scroll = CALEditPageFragment.this.scrollView;
                    if (scroll != null) {
                        scroll.scrollTo(0, 0);
                    }
                }
            });
            // A selected slot gets the spine/text focus border.
            editViewModel.slotSelected.observe(this, new Observer<String>() {
                @Override
                public final void onChanged(String slotName) {
                    CALEditPageFragment.this.setSpineAndTextFocusBorder(slotName);
                }
            });
        }
        // The start index defaults to 0; a non-negative page_index argument replaces it, and a
        // saved page_index overrides both.
        Bundle arguments = getArguments();
        int pageIndex = 0;
        if (arguments != null && arguments.getInt("page_index", -1) > -1) {
            pageIndex = arguments.getInt("page_index");
        }
        if (savedInstanceState != null && savedInstanceState.getInt("page_index", -1) > -1) {
            pageIndex = savedInstanceState.getInt("page_index");
        }
        currentPageIndex = pageIndex;
        initialPageIndex = pageIndex;
        // The album and source let the layout and replace screens reopen the last gallery.
        if (arguments != null) {
            album = (Album) arguments.getSerializable("latest_album");
            source = (Source) arguments.getSerializable("latest_source");
            autoShowCaption = arguments.getBoolean("auto_show_edit_caption");
        }
        // The starting page is published so that a caption editor opened early sees it.
        if (editViewModel != null && BookManager.getInstance().project != null) {
            editViewModel.pageLiveData.setValue(BookManager.getInstance().project.getPage(initialPageIndex));
        }
        // An overlay chosen elsewhere and left pending is applied once here and cleared.
        PageOverlay pendingOverlay = OverlayHolder.pendingOverlay;
        if (OverlayHolder.pendingOverlay != null) {
            if (getActivity() instanceof CALDesignPhotoBookActivity) {
                ((CALDesignPhotoBookActivity) getActivity()).applyBackgroundOverlay(OverlayHolder.pendingOverlay);
            }
            onBackgroundColorSelected(OverlayHolder.pendingOverlay);
            OverlayHolder.pendingOverlay = null;
            BookManager.getInstance().project.refreshPages();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "onClickLogo--->m_pageview==null!");
            return;
        }
        CALPage wdPage = pageView.getWDPage();
        if (wdPage == null) {
            Logger.error("CALEditPageFragment", "onClickLogo--->page==null!");
            return;
        }
        if (wdPage.pageType != CALPage.PageType.CoverRear) {
            return;
        }
        MenuTags.MenuTag tag = (MenuTags.MenuTag) view.getTag();
        if (tag == null) {
            return;
        }
        String title = PriceFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO);
        if (MenuTags.MenuTag.MENU_REAR_LOGO_SHOW == tag) {
            title = PriceFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO);
        } else if (MenuTags.MenuTag.MENU_REAR_LOGO_HIDE == tag) {
            title = PriceFormatter.getString(R.string.cal_TXT_MENU_HIDELOGO);
        } else if (MenuTags.MenuTag.MENU_REAR_PROFILE_SHOW == tag) {
            title = PriceFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_ADDPROFILEPHOTO);
        } else if (MenuTags.MenuTag.MENU_REAR_PROFILE_HIDE == tag) {
            title = PriceFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_REMOVEPROFILEPHOTO);
        }
        menu.add(2, tag.ordinal(), 0, title);
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int mode = menuMode;
        if (mode != 1 && mode != 2 && mode != 3 && mode != 4 && mode != 5 && mode != 6 && mode != 0) {
            menu.clear();
        } else {
            menu.clear();
            menu.add(Menu.NONE, 10001, Menu.NONE, null).setIcon(R.drawable.cal_ic_help_livechat)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View onCreateView(LayoutInflater inflater, ViewGroup inflaterContainer, Bundle savedInstanceState) {
        activity = getActivity();
        // Starting with no page view makes the first rebind create a new one.
        pageView = null;
        pageInfoProvider = ThumbnailLoader.instance();
        Activity context = activity;
        if (context != null) {
            context.setTitle(ThumbnailLoader.instance().getTitle(currentPageIndex));
        }
        rootView = (CALDeskRootView) inflater.inflate(R.layout.cal_wd_editpage_fragment, inflaterContainer, false);
        scrollView = (CALEditPageScrollView) rootView.findViewById(R.id.scroll_view);
        contentRootView = (CALDeskRootView) rootView.findViewById(R.id.content);
        editPageMenuContainer = (FrameLayout) rootView.findViewById(R.id.container_edit_page_menu);
        // Every root size change relayouts the page through SizeChangeListener.
        rootView.setSizeChangedObserver(new SizeChangeListener());
        directionText = (LinearLayout) rootView.findViewById(R.id.direction_txt);
        leftArrow = (ImageView) rootView.findViewById(R.id.left_arrow);
        rightArrow = (ImageView) rootView.findViewById(R.id.right_arrow);
        // The left arrow and previous button go to the previous page; the right arrow and next
        // button go to the next page.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(true);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(false);
            }
        });
        previousPageButton = (ImageView) rootView.findViewById(R.id.imageview_previous);
        nextPageButton = (ImageView) rootView.findViewById(R.id.imageview_next);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(true);
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CALEditPageFragment.this.swipePage(false);
            }
        });
        imageContainer = (RelativeLayout) rootView.findViewById(R.id.imageview_container);
        captionContainer = (FrameLayout) rootView.findViewById(R.id.container_edit_caption);
        isPortrait = !isLandscape();
        centerContainer = (FrameLayout) rootView.findViewById(R.id.bg_center_container);
        pageCenterContainer = (FrameLayout) rootView.findViewById(R.id.pageview_center_container);
        ((ImageView) rootView.findViewById(R.id.animationview)).setVisibility(View.GONE);
        // Swipes and taps on the content are interpreted here, and delete mode changes the
        // behaviour of each.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public final boolean onDown(MotionEvent event) {
                // Returning false for the down event in delete mode means the later fling
                // callbacks for that gesture are not delivered.
                return !CALEditPageFragment.this.isDeleteMode;
            }

            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                CALEditPageFragment fragment = CALEditPageFragment.this;
                int actionBarHeight = 0;
                if (fragment.isDeleteMode) {
                    return false;
                }
                // Landscape swipes anywhere; portrait swipes only when the gesture starts below
                // the page.
                if (fragment.isLandscape()) {
                    CALEditPageFragment.onFlingPage(fragment, e1, e2, velocityX);
                } else {
                    ActionBar bar = fragment.actionBar;
                    if (bar != null) {
                        actionBarHeight = bar.getHeight();
                    }
                    if (e1 != null) {
                        // Threshold example: pageHeight 800 + action bar 168 + margin 50 + status
                        // bar 72 means the gesture must start below raw y 1090.
                        float rawY = e1.getRawY();
                        // Only swipe when the gesture starts below the page
                        if (rawY > fragment.pageHeight + actionBarHeight + fragment.pageTopMargin + fragment.statusBarHeight) {
                            CALEditPageFragment.onFlingPage(fragment, e1, e2, velocityX);
                        }
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            // In delete mode a confirmed single tap restores the action bar and page count and
            // leaves delete mode; outside it the tap is not consumed.
            @Override
            public final boolean onSingleTapConfirmed(MotionEvent event) {
                CALEditPageFragment fragment = CALEditPageFragment.this;
                if (!fragment.isDeleteMode) {
                    return false;
                }
                CALDesignPhotoBookActivity bookActivity = fragment.photoBookActivity;
                bookActivity.recoverHomeAsUp();
                bookActivity.refreshPageCount();
                bookActivity.invalidateOptionsMenu();
                fragment.setDeleteMode(false);
                return true;
            }
        });
        // Forwards every touch on the content root to the gesture detector.
        rootTouchListener = new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public final boolean onTouch(View view, MotionEvent event) {
                Logger.debug("test touch rootView onTouch", " onTouch = " + event);
                return CALEditPageFragment.this.gestureDetector.onTouchEvent(event);
            }
        };
        contentRootView.setOnTouchListener(rootTouchListener);
        deletePageLayout = (LinearLayout) rootView.findViewById(R.id.editpage_delete);
        // The listener acts only in delete mode, and removes itself on its first run in that mode.
        if (deleteLayoutListener == null) {
            deleteLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    CALEditPageFragment fragment = CALEditPageFragment.this;
                    if (!fragment.isDeleteMode) {
                        return;
                    }
                    fragment.deletePageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int pageCount = BookManager.getInstance().project.getPageCount();
                    int pageMinNum = CalendarProductConfig.pageMinNum();
                    boolean show = true;
                    // Pages can be deleted only when the project is above the minimum page count;
                    // the bar is first shown with an 80 dp offset.
                    boolean canDeletePage = pageCount > pageMinNum;
                    fragment.deleteMenuOffset = DeviceUtils.dipToPixels(AppContext.getApplication(), 80.0F);
                    fragment.deletePageLayout.setVisibility(View.VISIBLE);
                    CALPageView currentPageView = fragment.pageView;
                    // On covers the bar is hidden for multi-slot pages or undeletable slots; on
                    // regular pages it is hidden when no page can be removed.
                    if (currentPageView != null && (currentPageView.getPageType() == CALPage.PageType.CoverFront
                            || fragment.pageView.getPageType() == CALPage.PageType.CoverRear)) {
                        if (!fragment.pageView.isMultiSlot() && fragment.pageView.canDeleteSlot()) {
                            if (fragment.pageView.isMultiSlot() || !fragment.pageView.canDeleteSlot()) {
                                show = canDeletePage;
                            }
                        } else {
                            fragment.deleteMenuOffset = 0.0F;
                            fragment.deletePageLayout.setVisibility(View.GONE);
                            show = canDeletePage;
                        }
                    } else {
                        if (currentPageView != null && currentPageView.getPageType() == CALPage.PageType.Page && !canDeletePage) {
                            fragment.deleteMenuOffset = 0.0F;
                            fragment.deletePageLayout.setVisibility(View.GONE);
                        }
                        show = canDeletePage;
                    }
                    if (!show) {
                        return;
                    }
                    boolean landscape = fragment.isLandscape();
                    View layout = fragment.deletePageLayout;
                    if (layout != null) {
                        int height = layout.getHeight();
                        // The condition reduces to portrait with a measured height. A changed
                        // height is stored and triggers a relayout so the bar can be centred.
                        if ((!landscape || height <= 0) && !landscape && height > 0) {
                            float measuredHeight = height;
                            if (fragment.deleteMenuHeight != measuredHeight) {
                                fragment.deleteMenuHeight = measuredHeight;
                                Logger.debug("CALEditPageFragment", "getViewTreeObserver--->vertical height of page = ("
                                        + fragment.deleteMenuHeight + ")");
                                fragment.updateLayoutValues();
                            }
                        }
                    }
                }
            };
        }
        // The listener is attached on each creation of the view.
        deletePageLayout.getViewTreeObserver().addOnGlobalLayoutListener(deleteLayoutListener);
        photoBookActivity.refreshMenuState();
        // The background containers are looked up only when unset; updateLayoutValues looks them
        // up again later.
        if (bgLeftContainer == null) {
            bgLeftContainer = (FrameLayout) rootView.findViewById(R.id.bg_left_container);
        }
        if (bgCenterContainer == null) {
            bgCenterContainer = centerContainer;
        }
        if (bgRightContainer == null) {
            bgRightContainer = (FrameLayout) rootView.findViewById(R.id.bg_right_container);
        }
        pageLeftContainer = (FrameLayout) rootView.findViewById(R.id.pageview_left_container);
        pageCenterContainer = (FrameLayout) rootView.findViewById(R.id.pageview_center_container);
        pageRightContainer = (FrameLayout) rootView.findViewById(R.id.pageview_right_container);
        spineLeftContainer = (FrameLayout) rootView.findViewById(R.id.spineview_left_container);
        spineCenterContainer = (FrameLayout) rootView.findViewById(R.id.spineview_center_container);
        spineRightContainer = (FrameLayout) rootView.findViewById(R.id.spineview_right_container);
        layoutLogoAnchors(rootView);
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        unregisterForContextMenu(rootView);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Fragment fragment = this.captionFragment;
        if (fragment != null && fragment.isAdded()) {
            return super.onOptionsItemSelected(menuItem);
        }
        int mode = menuMode;
        if (mode == 1) {
            if (menuItem.getItemId() == R.string.cal_orderconfirm_done
                    || menuItem.getItemId() == android.R.id.home) {
                CALDesignPhotoBookActivity bookActivity = photoBookActivity;
                bookActivity.isExiting = true;
                bookActivity.onBackPressed();
                photoBookActivity.refreshMenuState();
                return true;
            }
            menuItem.getItemId();
        } else if (mode == 2 || mode == 3 || mode == 4 || mode == 5 || mode == 6 || mode == 0) {
            if (menuItem.getItemId() == R.string.cal_orderconfirm_done
                    || menuItem.getItemId() == android.R.id.home) {
                if (BookManager.getInstance().project != null) {
                    BookManager.getInstance().project.saveProject();
                }
                CALDesignPhotoBookActivity bookActivity = photoBookActivity;
                bookActivity.pageDirty = false;
                bookActivity.isExiting = true;
                bookActivity.onBackPressed();
                // The activity's menu state is refreshed only when leaving from a mode other than
                // 0.
                if (menuMode != 0) {
                    photoBookActivity.refreshMenuState();
                }
                return true;
            }
            if (menuItem.getItemId() == 10001) {
                CALDesignPhotoBookActivity bookActivity = photoBookActivity;
                if (bookActivity != null) {
                    HelpUtils.showHelpBottomSheet(bookActivity);
                }
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onResume() {
        super.onResume();
        CALHomeFragment.isHomeActive = false;
        invalidateOptionMenu();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pageView != null) {
            outState.putInt("page_index", pageView.getPageIndex());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onClickEnlargeShrink() {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "onClickEnlargeShrink: m_pageview == null");
            return;
        }
        setPhotoBookChanged(true);
        pageView.setEnlarged();
        pageView.post(new Runnable() {
            @Override
            public final void run() {
                CALPageView currentPageView = CALEditPageFragment.this.pageView;
                if (currentPageView != null) {
                    currentPageView.reloadLayout();
                    CALEditPageFragment.this.updatePageViewFlags(true);
                }
            }
        });
        photoBookActivity.updateCurrentPage(pageView.getWDPage());
    }

    @Override
    public final void onClickCaption() {
        openTextEditor(null);
    }

    @Override
    public final void onClickChangeLayout() {
        if (pageView != null && pageView.getWDPage() != null && pageView.getWDPage().isTextLayout()
                && !pageView.getWDPage().hasPhotos()) {
            onClickLayout(null, false);
        } else {
            onClickLayout(null, true);
        }
    }

    @Override
    public final void release() {
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
        }
        View layout = deletePageLayout;
        if (layout != null && deleteLayoutListener != null) {
            layout.getViewTreeObserver().removeOnGlobalLayoutListener(deleteLayoutListener);
        }
    }

    @Override
    public final void onClickLogo() {
        MenuTags.MenuTag hideLogo = MenuTags.MenuTag.MENU_REAR_LOGO_HIDE;
        MenuTags.MenuTag showLogo = MenuTags.MenuTag.MENU_REAR_LOGO_SHOW;
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "onClickLogo--->m_pageview==null!");
            return;
        }
        final CALPage page = pageView.getWDPage();
        if (page == null) {
            Logger.error("CALEditPageFragment", "onClickLogo--->page==null!");
            return;
        }
        MenuTags.MenuTag tag;
        if (page.logoShown) {
            tag = hideLogo;
        } else {
            tag = showLogo;
        }
        // The tag on the root view records whether the logo is currently shown.
        rootView.setTag(tag);
        View parentPanel;
        if (BookManager.getInstance().project.hasCoverSpread) {
            parentPanel = getView().findViewById(R.id.logo_anchor_view);
        } else {
            parentPanel = getView().findViewById(R.id.logo_anchor_center_view);
        }
        if (parentPanel != null) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), parentPanel, 0);
            popupMenu.setGravity(Gravity.TOP | Gravity.START);
            // Choosing the item records the product's back-cover preference on the page and flips
            // the logo.
            popupMenu.setOnMenuItemClickListener(item -> {
                page.backCoverPreference = CalendarProductConfig.getBackCoverPreference();
                CALEditPageFragment.this.pageView.setRearLogoShown(!page.logoShown);
                return true;
            });
            String popupTitle = showLogo == tag ? PriceFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO)
                    : hideLogo == tag ? PriceFormatter.getString(R.string.cal_TXT_MENU_HIDELOGO)
                    : MenuTags.MenuTag.MENU_REAR_PROFILE_SHOW == tag
                    ? PriceFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_ADDPROFILEPHOTO)
                    : MenuTags.MenuTag.MENU_REAR_PROFILE_HIDE == tag
                    ? PriceFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_REMOVEPROFILEPHOTO)
                    : "";
            popupMenu.getMenu().add(popupTitle);
            popupMenu.show();
        }
    }

    @Override
    public final void onImageTouched() {
        if (pageView != null && !pageView.isAnimating) {
            setPhotoBookChanged(true);
        }
    }

    @Override
    public final void onClickProfile() {
        MenuTags.MenuTag hideProfile = MenuTags.MenuTag.MENU_REAR_PROFILE_HIDE;
        MenuTags.MenuTag showProfile = MenuTags.MenuTag.MENU_REAR_PROFILE_SHOW;
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "onClickProfile--->m_pageview==null!");
            return;
        }
        final CALPage page = pageView.getWDPage();
        if (page == null) {
            Logger.error("CALEditPageFragment", "onClickProfile--->page==null!");
            return;
        }
        MenuTags.MenuTag tag;
        if (page.profileShown) {
            tag = hideProfile;
        } else {
            tag = showProfile;
        }
        rootView.setTag(tag);
        View parentPanel = getView().findViewById(R.id.profile_anchor_view);
        if (parentPanel != null) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), parentPanel, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            popupMenu.setOnMenuItemClickListener(item -> {
                CALPageView currentPageView = CALEditPageFragment.this.pageView;
                boolean show = !page.profileShown;
                CALPage rearPage = currentPageView.page.project.getRearCoverPage();
                rearPage.profileShown = show;
                rearPage.notifyChanged();
                currentPageView.refreshProfile();
                return true;
            });
            String popupTitle = MenuTags.MenuTag.MENU_REAR_LOGO_SHOW == tag
                    ? PriceFormatter.getString(R.string.cal_TXT_MENU_SHOWLOGO)
                    : MenuTags.MenuTag.MENU_REAR_LOGO_HIDE == tag
                    ? PriceFormatter.getString(R.string.cal_TXT_MENU_HIDELOGO)
                    : showProfile == tag
                    ? PriceFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_ADDPROFILEPHOTO)
                    : hideProfile == tag
                    ? PriceFormatter.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_REMOVEPROFILEPHOTO)
                    : "";
            popupMenu.getMenu().add(popupTitle);
            popupMenu.show();
        }
    }

    /**
     * Applies a chosen background or cover colour. The argument must not be null, because its name
     * is logged first. A pattern on a regular page opens the theme pattern menu instead of
     * applying.
     */
    public final void onBackgroundColorSelected(PageOverlay newBackgroundColorItem) {
        CALPage.PageType coverRear = CALPage.PageType.CoverRear;
        CALPage.PageType regularPage = CALPage.PageType.Page;
        if (photoBookActivity != null && BookManager.getInstance().project != null) {
            Logger.info("ThemePatternColor", "WDEditPageFragment onBackgroundColorSelected : " + newBackgroundColorItem.getName());
            CALPage wdPage;
            if (pageView != null) {
                wdPage = pageView.getWDPage();
            } else {
                wdPage = null;
            }
            CALCalendarProject project = BookManager.getInstance().project;
            // Patterns on regular pages go through the theme menu (menu type 7), passing along any
            // visible pending fragment as the colour listener.
            if (wdPage != null && wdPage.pageType == regularPage && newBackgroundColorItem instanceof PatternOverlay) {
                CALDesignPhotoBookActivity bookActivity = photoBookActivity;
                boolean isWide = project.isWideBook;
                PatternOverlay themePattern = (PatternOverlay) newBackgroundColorItem;
                bookActivity.themeMenuView = CALPageThemePatternMenuView.createInstance(bookActivity, wdPage, isWide, themePattern);
                Fragment pendingFragment = bookActivity.pendingFragment;
                if (pendingFragment != null && pendingFragment.isVisible()) {
                    bookActivity.themeMenuView.setOnColorSelectedListener(bookActivity.pendingFragment);
                }
                PageNavigator.MenuRequest menuRequest = new PageNavigator.MenuRequest();
                menuRequest.menuType = 7;
                menuRequest.menuView = bookActivity.themeMenuView;
                bookActivity.pageNavigator.show(bookActivity, menuRequest, null);
                return;
            }
            // Other selections mark the page dirty, save, and remember the overlay before applying
            // it.
            photoBookActivity.pageDirty = true;
            BookManager.getInstance().save();
            pageOverlay = newBackgroundColorItem;
            if (project != null) {
                if (pageView != null && pageView.getWDPage() != null) {
                    CALPage.PageType pageType = wdPage.pageType;
                    // Regular pages get their own background; covers set the project's cover
                    // background.
                    if (pageType != CALPage.PageType.CoverFront && pageType != coverRear) {
                        if (pageType == regularPage) {
                            wdPage.setBackground(newBackgroundColorItem);
                            wdPage.dirty = true;
                            wdPage.applyChanges();
                        }
                    } else {
                        BookManager.getInstance().project.dirty = true;
                        BookManager.getInstance().project.setCoverBackground(newBackgroundColorItem);
                    }
                    // Caption slots, and on rear covers photo slots, are redrawn so that they
                    // match the new colour, and the page is then reapplied.
                    for (CALCaption caption : wdPage.getCaptions()) {
                        pageView.refreshSlot(caption.getSlotName());
                    }
                    if (wdPage.pageType == coverRear && wdPage.getPhotoSlots() != null && !wdPage.getPhotoSlots().isEmpty()) {
                        for (PhotoSlot item : wdPage.getPhotoSlots()) {
                            pageView.refreshSlot(item.slotName);
                        }
                    }
                    CALPageView currentPageView = pageView;
                    currentPageView.applyPage(currentPageView.page, false);
                }
            }
        }
    }

    /**
     * Chooses the layout flow by page type. Non-cover pages open the layout chooser (1003). Covers
     * with photos and a template that is not layout-only open the cover selector (1006). Other
     * covers open the photo picker for the given slot view. Exceptions are printed.
     */
    public final void onClickLayout(View selectedImageTouchView, boolean isRecreate) {
        if (pageView == null) {
            Logger.error("CALEditPageFragment", "_onClickLayout: m_pageview == null");
            return;
        }
        try {
            if (pageView.getPageType() != CALPage.PageType.CoverFront && pageView.getPageType() != CALPage.PageType.CoverRear) {
                updateLatestAlbum();
                LayoutManager.instance().setup(pageView.getWDPage(), pageView.getPageIndex(), false,
                        LayoutManager.LayoutMode.All);
                Intent intent = new Intent(getActivity(), CALChangeLayoutActivity.class);
                intent.putExtra("halfscreenmode", true);
                intent.putExtra("singlemode", false);
                intent.putExtra("page_index", pageView.getPageIndex());
                intent.putExtra("latestAlbum", album);
                intent.putExtra("latestSource", source);
                // isRecreate is passed to the layout chooser as changlayout.
                intent.putExtra("changlayout", isRecreate);
                getActivity().startActivityForResult(intent, 1003);
                getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
            } else if (pageView.getWDPage().hasPhotos() && !pageView.getWDPage().getTemplate().isLayoutOnly()) {
                Intent intent = new Intent(getActivity(), CALSelectCoverActivity.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("page_index", pageView.getPageIndex());
                intent.putExtra("FROM_CHANGE_LAYOUT", true);
                getActivity().startActivityForResult(intent, 1006);
                getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
            } else {
                CALDesignPhotoBookActivity bookActivity = photoBookActivity;
                if (bookActivity != null) {
                    CALPage wdPage = pageView.getWDPage();
                    SelectPhotoPicker.show(bookActivity, true, null, null, new PhotoSelectCallback(bookActivity, wdPage, selectedImageTouchView));
                }
            }
            // Navigation controls are hidden once a flow has been started.
            hideEditControls();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onPagesUpdated(ArrayList<CALPage> pages) {}

    /**
     * Relayouts when the root view changes size, unless the fragment is paused.
     */
    public final class SizeChangeListener implements CALDeskRootView.SizeChangedObserver {
        @Override
        public final void onSizeChanged(int w, int h, int oldW, int oldH) {
            CALEditPageFragment fragment = CALEditPageFragment.this;
            // While the fragment is paused, size changes are ignored.
            if (fragment.paused) {
                return;
            }
            // Anchors and orientation are updated at once; layout is posted so that it runs after
            // the size change.
            fragment.layoutLogoAnchors(fragment.rootView);
            fragment.isPortrait = !fragment.isLandscape();
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    CALEditPageFragment.this.updateLayoutValues();
                }
            });
            // When the last page is shown, it is also refreshed after the relayout.
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    CALPageView currentPageView = CALEditPageFragment.this.pageView;
                    if (currentPageView != null) {
                        int pageIndex = currentPageView.getPageIndex();
                        if (pageIndex == ThumbnailLoader.instance().getPageCount() - 1) {
                            CALEditPageFragment.this.pageView.refresh();
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives page-view events and routes them to the fragment's editors, modes and activity
     * state.
     */
    public final class PageViewListener implements CALPageView.PageEditListener {
        @Override
        public final void onSlotTapped(CALPageView page, View slotView, boolean showCrop, boolean showDelete) {
            // Slot taps act only for templates that are not layout-only: on a busy single-slot
            // page or an empty slot of a multi-slot page, and not while selecting.
            View touchView = (CALImageTouchView) slotView;
            String slotName;
            if (touchView != null) {
                slotName = (String) touchView.getTag();
            } else {
                slotName = null;
            }
            if (page.getWDPage().getTemplate() != null && !page.getWDPage().getTemplate().isLayoutOnly()) {
                // Covers select an empty multi-slot slot or open the layout flow; rear covers do
                // this only without a cover spread; regular pages, when delete is offered, select
                // an added slot or open the layout flow.
                if (!page.isMultiSlot() && page.isBusy || page.isMultiSlot() && page.getWDPage().getPhoto(slotName) == null) {
                    if (!page.isSelecting) {
                        CALPageView currentPageView = CALEditPageFragment.this.pageView;
                        if (currentPageView != null) {
                            if (currentPageView.getPageType() == CALPage.PageType.CoverFront) {
                                if (page.isMultiSlot() && page.getWDPage().getPhoto(slotName) == null && !showCrop && showDelete) {
                                    page.selectSlot(slotView);
                                } else if (page.getWDPage().getTemplate().isLayoutOnly()) {
                                    CALEditPageFragment.this.pickPhotoForPage(slotView, page.getWDPage());
                                } else if (!page.getWDPage().hasPhotos() || showCrop || showDelete) {
                                    CALEditPageFragment.this.onClickLayout(slotView, false);
                                }
                            } else if (CALEditPageFragment.this.pageView.getPageType() == CALPage.PageType.CoverRear) {
                                if (!BookManager.getInstance().project.hasCoverSpread) {
                                    if (page.isMultiSlot() && page.getWDPage().getPhoto(slotName) == null && !showCrop && showDelete) {
                                        page.selectSlot(slotView);
                                    } else if (page.getWDPage().getTemplate().isLayoutOnly()) {
                                        CALEditPageFragment.this.pickPhotoForPage(slotView, page.getWDPage());
                                    } else if (!page.getWDPage().hasPhotos() || showCrop || showDelete) {
                                        CALEditPageFragment.this.onClickLayout(slotView, false);
                                    }
                                }
                            } else if (CALEditPageFragment.this.pageView.getPageType() == CALPage.PageType.Page && showDelete) {
                                if (CALEditPageFragment.this.pageView.isSlotAdded(slotName)) {
                                    page.selectSlot(slotView);
                                } else {
                                    CALEditPageFragment.this.onClickLayout(slotView, false);
                                }
                            }
                        }
                    }
                } else {
                    int mode = CALEditPageFragment.this.menuMode;
                }
            }
        }

        /**
         * Marks the activity's page as edited.
         */
        @Override
        public final void onPageBeingEdited() {
            CALDesignPhotoBookActivity bookActivity = CALEditPageFragment.this.photoBookActivity;
            if (bookActivity != null) {
                bookActivity.pageEdited = true;
            }
        }

        /**
         * Adopts the view as pageView if none is bound, then opens caption editing for the event's
         * slot.
         */
        @Override
        public final boolean onTextEditRequested(CALPageView page, SlotEvent event) {
            CALEditPageFragment fragment = CALEditPageFragment.this;
            if (fragment.pageView == null) {
                fragment.pageView = page;
            }
            if (fragment.getActivity() == null) {
                return true;
            }
            CALEditPageFragment.this.openTextEditor(event.slotName);
            return true;
        }

        /**
         * Edit-mode changes mark the book dirty or clean.
         */
        @Override
        public final void onEditModeChanged(boolean edit) {
            CALEditPageFragment.this.setPhotoBookChanged(edit);
        }

        /**
         * In mode 4 a double tap on an added slot opens the crop editor (1009). Otherwise it
         * toggles enlargement and marks the book dirty, except on multi-slot front covers and
         * pages in mask mode.
         */
        @Override
        public final void onPageDoubleClicked(CALPageView page, CALImageTouchView view) {
            if (CALEditPageFragment.this.menuMode == 4) {
                if (view == null) {
                    Logger.error("CALEditPageFragment", "onPageDoubleClicked--->imageView==null!");
                    return;
                }
                String slotName = (String) view.getTag();
                CALEditPageFragment fragment = CALEditPageFragment.this;
                if (fragment.pageView == null) {
                    fragment.pageView = page;
                }
                if (!fragment.pageView.isSlotAdded(slotName)) {
                    Logger.error("CALEditPageFragment", "onPageDoubleClicked--->isSelectedPhotoSlotAdded==false!");
                    return;
                }
                Intent intent = new Intent(fragment.getActivity(), CALEditEasierActivity.class);
                intent.putExtra("page_index", fragment.pageView.getPageIndex());
                intent.putExtra("slot_name", slotName);
                intent.putExtra("imageview_width", view.getWidth());
                intent.putExtra("imageview_height", view.getHeight());
                intent.putExtra("pageview_width", fragment.pageView.getPageWidth());
                intent.putExtra("pageview_height", fragment.pageView.getPageHeight());
                intent.putExtra("photo", page.getWDPage().getPhoto(slotName));
                intent.putExtra("bleeding", fragment.pageView.isBleeding(slotName));
                fragment.getActivity().startActivityForResult(intent, 1009);
                fragment.getActivity().overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
            } else {
                if (page.getPageType() == CALPage.PageType.CoverFront && page.isMultiSlot()) {
                    Logger.error("CALEditPageFragment", "onPageDoubleClicked--->return by multislot cover!");
                    return;
                }
                CALPageView currentPageView = CALEditPageFragment.this.pageView;
                if (currentPageView != null && currentPageView.getWDPage() != null && currentPageView.getWDPage().isMaskMode()) {
                    Logger.error("CALEditPageFragment", "onPageDoubleClicked: page is mask mode, need not shrink or enlarge");
                    return;
                }
                page.setEnlarged();
                onEditModeChanged(true);
            }
        }

        /**
         * A caption tap opens its editor unless one is already showing.
         */
        @Override
        public final boolean onCaptionClicked(CALCaption caption) {
            if (!CALEditPageFragment.this.isCaptionFragmentShowing()) {
                CALEditPageFragment.this.openTextEditor(caption.slotName);
            }
            return true;
        }

        /**
         * A dropped photo's slot becomes selected.
         */
        @Override
        public final void onSlotDropped(CALPageView page, CALImageTouchView frontView) {
            if (frontView != null) {
                page.selectSlot(frontView);
            }
        }

        /**
         * The activity is told which page is selected.
         */
        @Override
        public final void onPageSelected(CALPageView page) {
            CALDesignPhotoBookActivity bookActivity = CALEditPageFragment.this.photoBookActivity;
            if (bookActivity != null) {
                bookActivity.updateCurrentPage(page.getWDPage());
            }
        }

        /**
         * Moves to the new index and relayouts, then updates page numbering.
         */
        @Override
        public final void onPageIndexChanged(int newIndex) {
            CALEditPageFragment fragment = CALEditPageFragment.this;
            fragment.currentPageIndex = newIndex;
            fragment.updateLayoutValues();
            CALDesignPhotoBookActivity bookActivity = fragment.photoBookActivity;
            if (bookActivity != null) {
                bookActivity.updatePageNumber();
            }
            // In delete mode the edit page closes after saving when the page is a cover, or when
            // the project is at the minimum page count and the page has no photos.
            if (fragment.isDeleteMode) {
                int pageCount = BookManager.getInstance().project.getPageCount();
                CALPageView currentPageView = fragment.pageView;
                if (currentPageView == null || currentPageView.getPageType() != CALPage.PageType.CoverFront
                        && fragment.pageView.getPageType() != CALPage.PageType.CoverRear) {
                    if (pageCount > CalendarProductConfig.pageMinNum()) {
                        return;
                    }
                    if (fragment.pageView == null || fragment.pageView.getWDPage().hasPhotos()) {
                        return;
                    }
                }
                BookManager.getInstance().project.saveProject();
                CALDesignPhotoBookActivity currentActivity = fragment.photoBookActivity;
                currentActivity.isExiting = true;
                currentActivity.onBackPressed();
                fragment.photoBookActivity.refreshMenuState();
            }
        }

        @Override
        public final void onSwipeStart() {}

        @Override
        public final void onSwipeEnd() {}
    }
}
