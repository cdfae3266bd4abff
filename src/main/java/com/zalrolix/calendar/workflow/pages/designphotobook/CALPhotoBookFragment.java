package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.PageElement;
import com.zalrolix.calendar.mode.PageFactory;
import com.zalrolix.calendar.mode.PhotoSlot;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALBackgroundThemesView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CALCommonMenuView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu.CALLayoutMenuTabView;
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.LayoutManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.animation.CALCurlView;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangeConstants;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivity;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import com.alnoro.jallator.AppContext;
import bitmap.BitmapUtils;
import curl.CurlPage;
import curl.CurlPageListener;
import device.DeviceUtils;
import pricing.PriceFormatter;
import tracking.Analytics;
import helper.SlotSizeHelper;
import com.zalrolix.fp.commonbusiness.livechat.HelpUtils;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import overlay.PageOverlay;
import photobook.PageInteractionListener;
import thumbnail.ThumbnailLoader;
import errors.ErrorLogger;
import config.RemoteConfig;
import user.UserInfo2;

public class CALPhotoBookFragment extends CALPageBaseFragment implements CALLayoutMenuTabView.Listener, CALBackgroundThemesView.Listener {
    /**
     * Fraction of the root width used as each side margin: 0.15 when the device type is PHONE_1x2,
     * otherwise 0.1. It is computed once, when the class is loaded. In portrait with a 1080 px
     * wide root and ratio 0.1, each margin is 108 px and the page is 1080 - 216 = 864 px wide.
     */
    public static final float MARGIN_RATIO = DeviceUtils.checkDeviceType(AppContext.getApplication()) == DeviceUtils.DeviceType.PHONE_1x2 ? 0.15F : 0.1F;
    /**
     * PageTouchHandler posts its long-press message this many milliseconds after ACTION_DOWN.
     */
    public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    /**
     * PageTouchHandler waits this long before firing a single click, so a second tap inside the
     * window can turn the pair into a double tap.
     */
    public static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * One soft reference per page index, sized to the loader's page count by resetBook,
     * refreshBook and onOverlaySelected. Replacing the array drops every cached page view, so
     * getViewByIndex builds new ones. A reference the garbage collector has cleared also makes
     * getViewByIndex rebuild that view.
     */
    public SoftReference<View>[] viewCache;

    public LinearLayout realViewLayer;
    public LinearLayout pageLeftLayout;
    public LinearLayout pageRightLayout;
    public CALPageView  leftPageView;
    public CALPageView  rightPageView;
    public LinearLayout spineLayout;
    public ImageView    coverBg;
    public ImageView    bgPageLeft;
    public ImageView    bgPageRight;
    public TextView     txtPageLeft;
    public TextView     txtPageRight;
    public ImageView    leftWarning;
    public ImageView    rightWarning;
    public LinearLayout layerMagnifer;
    public LinearLayout layerBlank;
    public CALPageView  selectedPageView;

    /**
     * Left edge offset of the book area: the side margin in portrait, and in landscape the margin
     * after the half-page shifts for covers and viewSide. updateLayout passes it to the curl view
     * as its left margin.
     */
    public float spineX;
    public float rightPageX;
    /**
     * Bottom offset of the page area in pixels: the page is centred in the height above the menu
     * strip (layoutState.pageMode), and the strip height is then added back.
     */
    public float bottomd;
    public float pageWidthf;
    public float pageHeightf;
    public float lastWidthf;
    public float lastHeightf;
    public float lastLandWidthf;
    public float lastLandHeightf;
    public float rootWidthf;
    public float rootHeightf;
    public int   realViewHeight;

    public View rootView;

    // curl
    public CALCurlView      curlView;
    /**
     * Portrait anchor: 2 keeps the right page of the two-page area on screen by pushing the left
     * page off the left edge with a negative margin, 1 keeps the left page, and 0 is the landscape
     * value that portrait layout resolves from isLeftPage.
     */
    public int              layoutSide = 2;  // 1 left; 2 right; 0 either
    /**
     * Touch handling in onPageTouched and forwarding in PageTouchHandler run only when this is 1.
     * Landscape layout shifts the spine by half a page only when it is 0.
     */
    public int              viewSide = 1;
    public boolean          isLeftPage = false;
    public RectF            pageRect = new RectF();
    public PageProviderImpl pageProvider = new PageProviderImpl();
    /**
     * Six page views around the current spread, filled by initCurlViews. On an interior spread,
     * slots 0-1 hold the previous spread, 2-3 the current one and 4-5 the next. Slots with no page
     * stay null.
     */
    public View[]           cachedViews = new View[6];
    /**
     * Snapshots of cachedViews, kept at the same slot numbers. PageProviderImpl reads them as curl
     * sheet faces. PageTouchCallback and PageInteractionHandler.onPageChanged replace a slot when
     * its view re-renders, and onDestroy recycles them.
     */
    public Bitmap[]         pageBitmaps = new Bitmap[6];

    /**
     * Size of one page in pixels, set at the end of updateLayout. getViewByIndex creates or
     * rescales page views to it, and getCachedBitmap renders snapshots at it.
     */
    public int pageViewWidth  = 0;
    public int pageViewHeight = 0;

    /**
     * Number of spreads (page count / 2), which is also the index of the rear-cover spread.
     * curPageIndex is the spread on screen, and lastPageIndex is the spread the curl callbacks
     * last settled on.
     */
    public int pageCount     = 0;
    public int curPageIndex  = 0;
    public int lastPageIndex = 0;

    public CALMenuViewBase menuView = null;

    /**
     * Set on an orientation change, so the next updateLayout rebuilds the live page views once and
     * then clears it.
     */
    public boolean needsInitRealView = true;
    /**
     * PageTouchHandler ignores touches while this is false. pageScrollAnimator clears it when its
     * slide starts, and onFlipFinished sets it again.
     */
    public boolean pageTouchEnabled = true;
    public boolean pageClickEnabled = true;
    /**
     * True until the first updateLayout or the first delayed jump in notifyFlipToPageByIndex. The
     * first layout uses it to post the initial refresh or flip.
     */
    public boolean initialLayout = true;
    public boolean showLandscapeTip = true;
    /**
     * When true, updateLayout posts a full refresh 200 ms later and clears the flag.
     */
    public boolean pendingRefresh = false;
    /**
     * Read from the launching intent in onCreateView. When set, the book stays on the front cover
     * and the first layout posts refreshBook(0, true) instead of flipToFront.
     */
    public boolean jumpFromSameCover = false;

    public ArrayList contextMenuItems = new ArrayList<>();

    /**
     * One-shot flag: the next landscape updateLayout skips the half-page cover shift and then
     * clears it. flipToPrevious sets it before sliding away from the rear cover.
     */
    public boolean skipSpineShift = false;

    /**
     * Spread whose views initCurlViews loaded last. Views are detached only when moving to a
     * different spread, and not when coming from 0.
     */
    public int     loadedIndex = 0;
    /**
     * While true, getViewByIndex clears a cached view's cache instead of rescaling it and
     * attaching the callback. refreshBook and onPageIndexSet set it around their rebuilds.
     */
    public boolean isRefreshingv2 = false;
    /**
     * Set by notifyFlipToPageByIndex and setCurrentPageIndexFromPortrait. Its delayed runnable
     * acts only while the flag is still set, and the first layout skips flipToFront while it is
     * set.
     */
    public boolean isFlipPending = false;

    /**
     * Pending delayed re-application of the landscape layout on flipHandler. It is kept so a newer
     * layout can cancel it.
     */
    public Runnable           layoutRunnable = null;
    /**
     * Callback passed to pageScrollAnimator. onFlipFinished calls flipToFront when it is non-null
     * and then clears it.
     */
    public Runnable           flipCallback = null;
    public final FlipHandler  flipHandler = new FlipHandler(this);
    public boolean            isAnimating = false;
    /**
     * Side of the last horizontal slide: 0 after a positive controlX and 1 after a negative one.
     * Landscape layout sets -1, so the next pageScrollAnimator call animates in either direction.
     */
    public int                flipDirection = 1;
    /**
     * Holds pageMode, which updateLayout copies from pendingSlot and uses as the pixel height of
     * the strip below the page: bottom margins, curl top and the magnifier layer all subtract or
     * add it.
     */
    public LayoutState        layoutState = new LayoutState();
    /**
     * Read once from the common menu view when it is still zero or negative.
     */
    public int                menuTotalHeight = 0;
    public int                pendingSlot = 0;
    /**
     * Toggle for the landscape cover slides in CurlListener.onPageChanged. It is set true when a
     * cover needs sliding into the centre, and false once a slide has been done or the book is on
     * an inner spread. Jumps set it to index > 0.
     */
    public boolean            pendingSlotFlag = true;

    /**
     * Runs before each page interaction: if the host activity's menu is showing, it hides the
     * toolbar and calls setMenuVisible(true, null) on the activity.
     */
    public static void dismissMenu(CALPhotoBookFragment fragment) {
        if (fragment.getActivity() != null && fragment.getActivity() instanceof CALDesignPhotoBookActivity) {
            CALMenuViewBase menuView = ((CALDesignPhotoBookActivity) fragment.getActivity()).menuView;
            boolean firstShow = menuView != null && menuView.isShowing();
            if (firstShow) {
                ((CALDesignPhotoBookActivity) fragment.getActivity()).setToolbarVisible(false);
                ((CALDesignPhotoBookActivity) fragment.getActivity()).setMenuVisible(true, null);
            }
        }
    }

    /**
     * Handles a tap (isLongTouch false) or a long press dispatched from PageTouchHandler's
     * messages. It first records which side was touched, makes sure the page view is loaded and
     * current, then hit-tests the image children. A tap on an image child goes to onChildTouched.
     * Otherwise a long press deselects and a tap reports a page click to the page's listener.
     */
    public static void onPageTouched(CALPhotoBookFragment fragment, MotionEvent motionEvent, CALPageView pageView, boolean isLongTouch) {
        if (fragment.viewSide == 1) {
            Logger.info("menu !!!", "onTouch--->pageView = " + pageView.getPageIndex());

            // Which side the touch counts as: the rear-cover spread counts as left and the front
            // cover as right. Elsewhere an odd page index is the left page, so page 5 on spread 3
            // is left and page 6 is right.
            if (fragment.curPageIndex == fragment.pageCount) {
                Logger.debug("CALPhotoBookFragment", "onPageTouched--->click, rear cover!");
                fragment.isLeftPage = true;
            } else if (fragment.curPageIndex == 0) {
                Logger.debug("CALPhotoBookFragment", "onPageTouched--->click, front cover!");
                fragment.isLeftPage = false;
            } else {
                fragment.isLeftPage = pageView.getPageIndex() % 2 == 1;
                Logger.debug("CALPhotoBookFragment", "onPageTouched--->m_bIsLeftPage = " + fragment.isLeftPage);
            }

            // The rear-cover view is not loaded by initRealView, so this call may be the first
            // load of that page.
            if (!pageView.isLoaded) {
                pageView.loadPage();
            }

            if (pageView.isDirty) {
                pageView.refreshContent();
            }

            final int childCount = pageView.getChildCount();
            boolean touchedByChild = false;

            for (int i = 0; i < childCount; i++) {
                final View child = pageView.getChildAt(i);

                final float x = child.getX();
                final float y = child.getY();
                final float width = child.getWidth();
                final float height = child.getHeight();
                // Bounds are exclusive, so a touch exactly on a child's edge misses it. The loop
                // does not stop at the first hit, so overlapping image children each get
                // onChildTouched. Long presses skip this path entirely.
                if (motionEvent.getX() > x && motionEvent.getX() < x + width && motionEvent.getY() > y && motionEvent.getY() < y + height
                        && child instanceof CALImageTouchView && !isLongTouch) {
                    pageView.onChildTouched(child, pageView.isLeftTouch((int) motionEvent.getX(), (int) motionEvent.getY()),
                            pageView.isRightTouch((int) motionEvent.getX(), (int) motionEvent.getY()));
                    touchedByChild = true;
                }
            }

            if (!touchedByChild) {
                // The found image is stored on the page view and read back from there for the
                // click callback.
                CALImageTouchView touchedImage = pageView.touchedImage = pageView.findImageAt((int) motionEvent.getX(), (int) motionEvent.getY());

                if (isLongTouch) {
                    PageInteractionListener interactionListener = pageView.interactionListener;
                    if (interactionListener != null) {
                        interactionListener.onImageDeselected(pageView, touchedImage);
                    }
                } else {
                    boolean isLeftTouched = pageView.isLeftTouch((int) motionEvent.getX(), (int) motionEvent.getY());
                    boolean isRightTouched = pageView.isRightTouch((int) motionEvent.getX(), (int) motionEvent.getY());

                    CALImageTouchView touchedView = pageView.touchedImage;
                    CALPage currentPage = pageView.page;
                    // Marks this page as the project's current page before the listener runs, so
                    // editors opened from the click see it.
                    currentPage.project.currentPage = currentPage;

                    PageInteractionListener interactionListener = pageView.interactionListener;
                    if (interactionListener != null) {
                        interactionListener.onPageClicked(pageView, touchedView, isLeftTouched, isRightTouched);
                    }
                }
            }
        }
    }

    /**
     * Brings both layers in line with curPageIndex after a curl settles. It reloads the six slot
     * views and snapshots, points the curl at sheet 0 on the front cover (two sheets) or sheet 2
     * elsewhere (four sheets), and records the spread as lastPageIndex. It then updates the
     * labels, shows layer_blank and the live layer, and re-enables curl touches.
     */
    public static void onCurlPageChanged(CALPhotoBookFragment fragment) {
        Logger.debug("CALPhotoBookFragment", "onCurlPageChanged--->" + fragment.pageRect);

        fragment.initCurlViews(fragment.curPageIndex);
        fragment.curlView.setCurrentIndex(fragment.curPageIndex == 0 ? 0 : 2);
        fragment.lastPageIndex = fragment.curPageIndex;
        Logger.debug("CALPhotoBookFragment", new StringBuilder("onCurlPageChanged--->2 m_PB_lastIndex = ").append(fragment.lastPageIndex).append(", m_PB_curIndex = ").append(fragment.curPageIndex).toString());

        fragment.updatePageNumbers(fragment.curPageIndex);

        fragment.setCurlVisible(true);
        fragment.setRealViewVisible(false);
        fragment.curlView.setEnableTouch(true);
    }

    /**
     * Finishes a horizontal slide. A slide in direction 1 (negative controlX) leaves the right
     * page anchored and direction 0 the left page. Direction -1, set by landscape layout, leaves
     * layoutSide alone. The layout is recomputed before the fill-after translation is cleared, so
     * the layer lands at its new margins rather than jumping back.
     */
    public static void onFlipFinished(CALPhotoBookFragment fragment) {
        int flipDirection = fragment.flipDirection;
        if (flipDirection == 1) {
            fragment.layoutSide = 2;
        } else if (flipDirection == 0) {
            fragment.layoutSide = 1;
        }

        fragment.updateLayout();
        fragment.realViewLayer.clearAnimation();

        fragment.pageTouchEnabled = true;
        fragment.curlView.setEnableTouch(true);

        // a pending callback is only set by flipToPrevious, which continues to the front cover
        Runnable flipCallback = fragment.flipCallback;
        if (flipCallback != null) {
            fragment.flipToFront();
            fragment.flipCallback = null;
        }
    }

    /**
     * Returns to the front cover with a simulated drag. It hides layer_blank and the live layer,
     * sets the provider to two sheets on the rear cover or four elsewhere, and snapshots the front
     * cover into slot 1. resetBook then drops the view cache and sets spread 0. After 500 ms a
     * drag from near the left edge to the right edge is fed to the curl view so it turns back.
     */
    public final void flipToFront() {
        if (curPageIndex <= 0) {
            Logger.error("CALPhotoBookFragment", "flipToFront--->index<=0");
            return;
        }
        Logger.error("CALPhotoBookFragment", "flipToFront");

        isLeftPage = false;
        setCurlVisible(false);
        setRealViewVisible(true);

        pageProvider.pageCount = (curPageIndex == pageCount) ? 2 : 4;

        cachedViews[0] = null;
        // Slot 0 stays null here, so its snapshot is null and the provider draws that face in the
        // plain white-smoke colour.
        cachedViews[1] = getPageView(0);
        pageBitmaps[0] = getCachedBitmap(cachedViews[0]);
        pageBitmaps[1] = getCachedBitmap(cachedViews[1]);

        curlView.refreshCurl();
        resetBook();

        setIndexOfBook(0);
        // The drag runs in one go inside the runnable: ACTION_DOWN, then ACTION_MOVEs every step
        // pixels with a 2 ms sleep, then ACTION_UP at width - 1. With a 1000 px curl, startX 50
        // and a 15 px step (5 dp at density 3), x runs 51, 66 … 996, which is 64 moves and about
        // 128 ms of sleeping. isAutoFlipping is set around the drag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // simulate a drag from left to right to turn back to the previous page
                CALCurlView curlView = CALPhotoBookFragment.this.curlView;
                Log.d("CurlView", "prevPage");
                curlView.isAutoFlipping = true;
                curlView.getWidth();
                int centerY = curlView.getHeight() / 2;
                // The default start is one twentieth of the width. The branches below move it when
                // the curl's pageRect straddles or lies right of x = 0.
                int startX = curlView.getWidth() / 20;
                int width = curlView.getWidth();
                int step = DeviceUtils.dipToPixels(AppContext.getApplication(), 5.0F);
                RectF rect = curlView.pageRect;
                float left = rect.left;
                // A pageRect spanning x = 0 starts the drag one step in, unless indexOfBook has
                // reached countOfBook. If pageRect lies wholly right of 0 (left > 0 and right >
                // 0), the drag starts one step right of its left edge. When left > 0 and right <
                // 0, the same move happens only while indexOfBook < countOfBook.
                if (left < 0.0F && rect.right > 0.0F) {
                    if (curlView.indexOfBook < curlView.countOfBook) {
                        startX = step;
                    }
                } else if (left > 0.0F && rect.right < 0.0F ? curlView.indexOfBook < curlView.countOfBook : left > 0.0F && rect.right > 0.0F) {
                    startX = (int) (left + step);
                }
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis();
                int x = startX + 1;
                float y = centerY;
                curlView.onTouch(curlView, MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0));
                int endX = width - 1;
                while (x < endX) {
                    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                            x, y, 0);
                    curlView.onTouch(curlView, event);
                    event.recycle();
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    x += step;
                }
                curlView.onTouch(curlView, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, endX, y, 0));
                curlView.isAutoFlipping = false;

                // After the drag the curl is left on sheet 0 of a two-sheet book, the front-cover
                // arrangement, without an immediate render.
                pageProvider.pageCount = 2;
                CALPhotoBookFragment.this.curlView.setCurrentIndexNotRender(0);
            }
        }, 500L);
    }

    /**
     * Refreshes with a cleared view cache, then jumps to the first updated page. If that page is
     * no longer in the project, indexOf gives -1, and notifyFlipToPageByIndex maps -1 to spread 0
     * (-1 / 2 = 0, and -1 % 2 = -1 is not 1).
     */
    @Override
    public final void onPagesUpdated(ArrayList<CALPage> wdPageArrayList) {
        if (wdPageArrayList != null && wdPageArrayList.size() > 0) {
            doUIRefresh(true);
            notifyFlipToPageByIndex(BookManager.getInstance().project.pages.indexOf(wdPageArrayList.get(0)));
        }
    }

    /**
     * Returns the page view for a page index, creating it when the cache slot is empty or its
     * referent was collected. index must lie inside viewCache, which has one slot per page. A
     * project page flagged needsRefresh is refreshed first, and the flag is cleared before refresh
     * runs. A reused view is rescaled to the current page size and given the new callback, or only
     * has its cache cleared while isRefreshingv2 is set.
     */
    public final View getViewByIndex(int index, PageTouchCallback pageLoadingCallback) {
        CALCalendarProject book = BookManager.getInstance().project;
        if (book != null) {
            CALPage page = book.getPage(index);
            if (page != null && page.needsRefresh) {
                page.needsRefresh = false;
                page.refresh();
            }
        }

        int pageWidth = pageViewWidth;
        int pageHeight = pageViewHeight;

        SoftReference<View>[] references = viewCache;
        // The && binds tighter than ||, so this reads (length > 0 and slot empty) or referent
        // gone. An empty slot short-circuits into the create branch without dereferencing it.
        if (references.length > 0 && references[index] == null || references[index].get() == null) {
            if (activity == null) {
                activity = getActivity();
            }

            Activity context = activity;
            CALPage page = ThumbnailLoader.instance().getPage(index);
            CALPageView vPageView;
            if (page != null && context != null) {
                // The new view is built from the loader's page at the current page size. If the
                // loader has no page or there is no activity, a null view is cached, and the next
                // call tries again because get() returns null.
                vPageView = page.createView(context, pageWidth, pageHeight, pageLoadingCallback, false);
            } else {
                Logger.error("k", "getViewByIndex--->page==null!");
                vPageView = null;
            }
            viewCache[index] = new SoftReference<View>(vPageView);
            return vPageView;
        }

        if (isRefreshingv2) {
            ((CALPageView) viewCache[index].get()).clearCache();
        } else {
            CALPageView pageView = (CALPageView) viewCache[index].get();

            final int bitmapWidth = pageViewWidth;
            final int bitmapHeight = pageViewHeight;

            // Rescaling keeps the existing view instead of rebuilding it. A view created 400 px
            // wide, now needed at 600 px, gets scaleX 600 / 400 = 1.5, and the same ratio is
            // worked out from the heights.
            if (bitmapWidth != pageView.baseWidth || bitmapHeight != pageView.baseHeight) {
                pageView.setScaleX((float) bitmapWidth / pageView.baseWidth);
                pageView.setScaleY((float) bitmapHeight / pageView.baseHeight);
            }

            pageView.callback = pageLoadingCallback;
        }
        return viewCache[index].get();
    }

    /**
     * Rebuilds the book around spread index. With clearViewBitmap the view cache is replaced and
     * the spread count recomputed, so every view is built afresh. Without it, cached views only
     * have their caches cleared, because isRefreshingv2 is set for the whole rebuild. The live
     * views, labels and curl slots are rebuilt in that order, and the curl index is set on the
     * next main-loop turn.
     */
    public final void refreshBook(final int index, boolean clearViewBitmap) {
        isRefreshingv2 = true;
        if (clearViewBitmap) {
            // clear cache of CALPageViews
            viewCache = new SoftReference[ThumbnailLoader.instance().getPageCount()];
            setCountOfBook(ThumbnailLoader.instance().getPageCount() / 2);
        }

        initRealView();

        updatePageNumbers(index);

        // refresh curlview
        initCurlViews(index);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                curlView.setCurrentIndex(index == 0 ? 0 : 2);
            }
        });

        isRefreshingv2 = false;
    }

    /**
     * Refreshes the book in either orientation: portrait shows one half of the same spreads, so
     * its pages go stale just the same (after arranging or adding pages).
     */
    public final void doUIRefresh(boolean clearCachedBitmaps) {
        refreshBook(curPageIndex, clearCachedBitmaps);
    }

    /**
     * In landscape on the rear cover it slides the live layer a quarter of its width to the left.
     * Because a non-null callback is passed, onFlipFinished then calls flipToFront. skipSpineShift
     * keeps the relayout from re-centring on the rear cover in the meantime. Portrait, and
     * landscape spreads other than the covers, go to flipToFront directly, and landscape on the
     * front cover does nothing.
     */
    public final void flipToPrevious() {
        if (menuDirty) {
            if (curPageIndex == 0) {
                return;
            }
            if (curPageIndex == pageCount) {
                setCurlVisible(false);
                setRealViewVisible(true);
                skipSpineShift = true;  // before refresh UI
                pageScrollAnimator(-0.25F, () -> {
                });
            } else {
                flipToFront();
            }
        } else {
            flipToFront();
        }
    }

    public final void logActionBarHeight() {
        Logger.debug("CALPhotoBookFragment", "getActionBarHeight--->Actionbar h = 0");
    }

    /**
     * Renders a view into a bitmap of the current page size and returns null for a null view. A
     * page view whose project and page exist passes the page's background colour, and anything
     * else passes -2.
     */
    public final Bitmap getCachedBitmap(View view) {
        if (view == null) {
            Logger.error("CALPhotoBookFragment", "getCachedBmpOfView--->v==null!");
            return null;
        }

        return BitmapUtils.getCachedBmpOfView(view, pageViewWidth, pageViewHeight, view instanceof CALPageView && BookManager.getInstance().project != null ? ((CALPageView) view).getWDPage() != null ? ((CALPageView) view).getWDPage().getBackgroundColor() : -2 : -2);
    }

    /**
     * Each call makes a fresh callback, so the view's onPageRendered can copy its new bitmap into
     * whichever cachedViews slot it occupies.
     */
    public final View getPageView(int index) {
        PageTouchCallback pageLoadingCallback = new PageTouchCallback();
        return getViewByIndex(index, pageLoadingCallback);
    }

    /**
     * Opens the layout chooser for a page. The latest gallery album is passed along, but an album
     * with no id is sent as null while its source is still passed. The page is kept as
     * selectedPageView so the 1003 result can swap the new page into it, and LayoutManager is set
     * up with the page and its index first. The activity is started from the host activity with
     * request code 1003.
     */
    public final void openChangeLayout(CALPageView pageView) {
        Album latestAlbum = BaseGalleryProvider.getLatestAlbum();
        album = latestAlbum;
        if (latestAlbum != null) {
            source = latestAlbum.from;
            if (latestAlbum.id == null) {
                album = null;
            }
        }

        selectedPageView = pageView;

        LayoutManager.instance().setup(pageView.getWDPage(), pageView.getPageIndex(), false, LayoutManager.LayoutMode.All);

        Intent intent = new Intent(getActivity(), CALChangeLayoutActivity.class);
        intent.putExtra("slot", pageView.getM_gesture_imageView().getPhotoSlot());
        intent.putExtra("halfscreenmode", true);
        intent.putExtra("singlemode", false);
        intent.putExtra("page_index", pageView.getPageIndex());
        intent.putExtra("latestAlbum", album);
        intent.putExtra("latestSource", source);
        getActivity().startActivityForResult(intent, 1003);
        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    /**
     * Hide/Show curl view.
     */
    public final void setCurlVisible(boolean bShow) {
        Logger.debug("bugtest", "hide CurlView--->" + bShow);
        // Only layer_blank changes here. The curl view's own visibility is not touched.
        if (bShow) {
            layerBlank.setVisibility(View.VISIBLE);
        } else {
            layerBlank.setVisibility(View.GONE);
        }
    }

    /**
     * Hide/Show the real page views and their backgrounds.
     */
    public final void setRealViewVisible(boolean bHide_RealView_PortraitBG) {
        Logger.debug("bugtest", "hide RealView--->" + bHide_RealView_PortraitBG);
        // true hides the live layer together with the cover, spine and both page backgrounds.
        // false only makes the live layer visible and leaves those backgrounds as they were, so
        // callers that need the backgrounds must set them again (updateLayout does).
        if (bHide_RealView_PortraitBG) {
            realViewLayer.setVisibility(View.GONE);
            coverBg.setVisibility(View.GONE);
            spineLayout.setVisibility(View.GONE);
            bgPageLeft.setVisibility(View.GONE);
            bgPageRight.setVisibility(View.GONE);
        } else {
            realViewLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the curl view to this fragment: flip callbacks go to CurlListener, sheet faces come
     * from pageProvider, and size changes go to CurlSizeObserver. It then starts on sheet 0 for
     * the front cover or sheet 2 otherwise. The clear colour uses the activity, so it must run
     * after attach.
     */
    public final void initCurlView(View view) {
        if (curlView == null) {
            curlView = (CALCurlView) view.findViewById(R.id.curl);
        }
        curlView.setCurlPageListener(new CurlListener());
        curlView.setPageProvider(pageProvider);
        curlView.setSizeChangedObserver(new CurlSizeObserver());
        curlView.setCurrentIndex(curPageIndex == 0 ? 0 : 2);
        curlView.setClearColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke));
        curlView.setDisplayMetrix(displayMetrics);
    }

    /**
     * Fills the six slots for spread pageIndex and snapshots them. Coming from a different,
     * non-zero spread, old slot views lose their loading listeners and are cleared first. The case
     * order matters: with pageCount 2, spread 1 takes the pageIndex == 1 branch, not the pageCount
     * - 1 branch.
     */
    public final void initCurlViews(int pageIndex) {
        Logger.debug("CALPhotoBookFragment", "initCurlViews--->index = " + pageIndex);
        if (loadedIndex != pageIndex && loadedIndex != 0) {
            for (int i = 0; i < 6; i++) {
                if (cachedViews[i] != null) {
                    ((CALPageView) cachedViews[i]).setPageLoadingListener(null);
                    cachedViews[i] = null;
                }
            }
        }

        loadedIndex = pageIndex;

        // c is the page index of the spread's right page. Spread 3 gives c = 6, so an interior
        // spread loads pages 3 through 8: 3 and 4 (previous spread), 5 and 6 (current), 7 and 8
        // (next).
        int c = 2 * pageIndex;

        // Front cover: two sheets, with slot 0 the cover and slots 1-2 the pages of spread 1.
        if (pageIndex == 0) {
            pageProvider.pageCount = 2;
            cachedViews[0] = getPageView(0);
            cachedViews[1] = getPageView(1);
            cachedViews[2] = getPageView(2);
            cachedViews[3] = null;
            cachedViews[4] = null;
            cachedViews[5] = null;
        } else if (pageIndex == 1) {
            pageProvider.pageCount = 4;
            cachedViews[0] = null;
            cachedViews[1] = getPageView(0);
            cachedViews[2] = getPageView(1);
            cachedViews[3] = getPageView(c);
            cachedViews[4] = getPageView(c + 1);
            cachedViews[5] = getPageView(c + 2);
        } else if (pageIndex == pageCount - 1) {
            pageProvider.pageCount = 4;
            cachedViews[0] = getPageView(c - 3);
            cachedViews[1] = getPageView(c - 2);
            cachedViews[2] = getPageView(c - 1);
            cachedViews[3] = getPageView(c);
            cachedViews[4] = getPageView(c + 1);
            cachedViews[5] = null;
        } else if (pageIndex == pageCount) {
            pageProvider.pageCount = 2;
            cachedViews[0] = getPageView(c - 3);
            cachedViews[1] = getPageView(c - 2);
            cachedViews[2] = getPageView(c - 1);
            cachedViews[3] = null;
            cachedViews[4] = null;
            cachedViews[5] = null;
        } else {
            pageProvider.pageCount = 4;
            cachedViews[0] = getPageView(c - 3);
            cachedViews[1] = getPageView(c - 2);
            cachedViews[2] = getPageView(c - 1);
            cachedViews[3] = getPageView(c);
            cachedViews[4] = getPageView(c + 1);
            cachedViews[5] = getPageView(c + 2);
        }

        // Snapshots are taken after every slot is set. An empty slot gets a null bitmap, which the
        // provider draws in plain colour, and an exception is logged per slot so one failure does
        // not stop the rest.
        for (int i = 0; i < 6; i++) {
            try {
                if (cachedViews[i] == null) {
                    Logger.error("CALPhotoBookFragment", "initCurlViews--->index = " + pageIndex + ", i = " + i);
                }
                pageBitmaps[i] = getCachedBitmap(cachedViews[i]);
            } catch (Exception e) {
                Logger.error("CALPhotoBookFragment", "initCurlViews--->Exception");
            }
        }
    }

    @Override
    public final void updatePageSource(PhotoSourceProvider pageSource) {
        CALPageView pageView = selectedPageView;
        if (pageView != null) {
            pageView.setPageSource(pageSource);
            if (selectedPageView.getWDPage() != null) {
                selectedPageView.getWDPage().refresh();
            }
        }
    }

    /**
     * The argument is used directly as a spread index, with no page-to-spread conversion.
     * pendingSlotFlag is set for anything but the front cover, and the live views and curl slots
     * are rebuilt for that spread.
     */
    public final void updatePageIndexAndRefresh(int jumpActionPageIndex) {
        Logger.error("CALPhotoBookFragment", "initPageToIndex--->index = " + jumpActionPageIndex);
        pendingSlotFlag = jumpActionPageIndex > 0;

        setIndexOfBook(jumpActionPageIndex);

        initRealView();

        initCurlViews(curPageIndex);
        curlView.setCurrentIndex(curPageIndex != 0 ? 2 : 0);
    }

    /**
     * Drops every cached page view, recomputes the spread count and moves to spread 0. With 21
     * pages this gives 10 spreads.
     */
    public final void resetBook() {
        viewCache = new SoftReference[ThumbnailLoader.instance().getPageCount()];
        setCountOfBook(ThumbnailLoader.instance().getPageCount() / 2);
        setIndexOfBook(0);
    }

    /**
     * Fills the left and right layouts with the views of the current spread. It does nothing when
     * the index is outside 0..pageCount, or when the fragment is not attached or has no resources.
     * Both layouts are emptied and the low-resolution warnings hidden first, because onPageChanged
     * shows the warnings again for pages that still have one.
     */
    public final void initRealView() {
        if (curPageIndex >= 0 && curPageIndex <= pageCount) {
            if (!isAdded()) {
                Logger.error("CALPhotoBookFragment", "initRealView: is not attached to activity");
                return;
            }

            if (getResources() == null) {
                Logger.error("CALPhotoBookFragment", "initRealView--->getResources==null");
                return;
            }

            Logger.debug("pagination", new StringBuilder("initRealView--->m_PB_curIndex = ").append(curPageIndex).toString());

            pageLeftLayout.removeAllViews();
            pageRightLayout.removeAllViews();

            // remove warning
            leftWarning.setVisibility(View.GONE);
            rightWarning.setVisibility(View.GONE);

            View vleft = null;
            View vright = null;
            // Spread 0 shows page 0 on the right with a transparent left layout. Loading is posted
            // so it runs after the view has been added.
            if (curPageIndex == 0) { // front cover, only one page is shown
                pageLeftLayout.setBackgroundColor(0);
                vright = getViewByIndex(curPageIndex, null);
                pageRightLayout.addView(vright);
                if (vright != null) {
                    selectedPageView = (CALPageView) vright;
                }

                View cover = vright;
                new Handler().post(() -> loadPageView(cover));
            } else if (curPageIndex == pageCount) { // rear cover, only one page is shown
                vleft = getViewByIndex(curPageIndex * 2 - 1, null);
                pageLeftLayout.addView(vleft);

                pageRightLayout.setBackgroundColor(0);
                if (vleft != null) {
                    selectedPageView = (CALPageView) vleft;
                }
            } else {
                // Inner spread i: page 2i-1 on the left and 2i on the right, so spread 3 shows
                // pages 5 and 6. Each layout takes its page's background colour when a project is
                // open.
                vleft = getViewByIndex(curPageIndex * 2 - 1, null);
                pageLeftLayout.addView(vleft);
                View left = vleft;
                new Handler().post(() -> loadPageView(left));
                if (BookManager.getInstance().project != null) {
                    pageLeftLayout.setBackgroundColor(((CALPageView) vleft).getWDPage().getBackgroundColor());
                }

                vright = getViewByIndex(curPageIndex * 2, null);
                pageRightLayout.addView(vright);
                View right = vright;
                new Handler().post(() -> loadPageView(right));
                if (BookManager.getInstance().project != null) {
                    pageRightLayout.setBackgroundColor(((CALPageView) vright).getWDPage().getBackgroundColor());
                }
            }

            Logger.debug("pagination", "initRealView--->vleft = " + vleft + ", vright = " + vright);

            String tag = "";
            if (vleft != null) {
                tag = "l = " + ((CALPageView) vleft).getPageIndex() + ", ";
            }
            if (vright != null) {
                tag += "r = " + ((CALPageView) vright).getPageIndex() + ", ";
            }
            Logger.debug("CALPhotoBookFragment", "RealViews : " + tag);

            // One shared interaction handler serves both sides. Views that are absent stay without
            // a listener, and leftPageView and rightPageView track what is on screen for the size
            // observer.
            try {
                PageInteractionHandler pageInteractionHandler = new PageInteractionHandler();
                leftPageView = (CALPageView) vleft;
                if (leftPageView != null) {
                    leftPageView.setPhotoBookListener(pageInteractionHandler);
                }

                rightPageView = (CALPageView) vright;
                if (rightPageView != null) {
                    rightPageView.setPhotoBookListener(pageInteractionHandler);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        Logger.debug("CALPhotoBookFragment", new StringBuilder("initRealView--->m_PB_curIndex>m_PB_count! m_PB_curIndex = ").append(curPageIndex).toString());
    }

    /** Lays a page view's content out once it is on screen. */
    private void loadPageView(View view) {
        if (view instanceof CALPageView && !((CALPageView) view).isLoaded) {
            ((CALPageView) view).loadPage();
        }
    }

    /**
     * Jumps to the spread holding a page index: index / 2, plus one when the index is odd. Page 5
     * gives 2, then 3 (spread 3 shows pages 5 and 6), page 6 gives 3 and page 0 gives 0. An index
     * beyond the last spread falls back to 0. The labels change at once, and after 200 ms, if no
     * other path cleared isFlipPending, the spread is set again and the layout and book are
     * rebuilt without clearing cached views.
     */
    public final void notifyFlipToPageByIndex(int index) {
        Logger.debug("CALPhotoBookFragment", "notifyFlipToPageByIndex--->index = " + index);

        pendingSlotFlag = index > 0;

        isFlipPending = true;
        setCountOfBook(ThumbnailLoader.instance().getPageCount() / 2);

        setIndexOfBook(index / 2);
        if (index % 2 == 1) {
            setIndexOfBook(curPageIndex + 1);
        }

        if (curPageIndex > pageCount) {
            Logger.error("CALPhotoBookFragment", "notifyFlipToPageByIndex--->m_PB_curIndex > m_PB_count! m_PB_curIndex = " + curPageIndex + ", m_PB_count = " + pageCount);
            setIndexOfBook(0);
        }

        final int targetIndex = curPageIndex;
        updatePageNumbers(targetIndex);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFlipPending) {
                    Logger.debug("CALPhotoBookFragment", new StringBuilder("notifyFlipToPageByIndex--->m_PB_curIndex = ").append(curPageIndex)
                            .append(", m_PB_lastIndex = ").append(lastPageIndex).toString());
                    setIndexOfBook(targetIndex);
                    lastPageIndex = targetIndex;

                    try {
                        if (getActivity() != null) {
                            updateLayout();
                            refreshBook(curPageIndex, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    initialLayout = false;
                    isFlipPending = false;
                }
            }
        }, 200L);
    }

    /**
     * Slides the live layer sideways by controlX times its own width over 200 ms and keeps it
     * there (fill after) until onFlipFinished relays it out. The layer is two pages wide, so 0.25
     * moves half a page: 384 px for a 768 px page. A call is dropped while a slide runs, or when
     * its side equals flipDirection because the layer already sits there.
     */
    public final void pageScrollAnimator(float controlX, Runnable flipCallback) {
        if (isAnimating) {
            Logger.debug("CALPhotoBookFragment", new StringBuilder("pageScrollAnimator return--->bIsAnimation = ").append(isAnimating)
                    .append(", isLandscape = ").append(menuDirty).toString());
            return;
        }

        isLeftPage = controlX > 0;
        // Positive controlX is side 0, which onFlipFinished turns into layoutSide 1 (left page
        // anchored). Negative controlX is side 1, which becomes layoutSide 2.
        int side = controlX > 0 ? 0 : 1;

        if (side == flipDirection) {
            Logger.error("CALPhotoBookFragment", "pageScrollAnimator--->need not animation!");
            return;
        }
        flipDirection = side;

        this.flipCallback = flipCallback;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, controlX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(200L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // While the slide runs, page touches, curl touches and both page views'
                        // touches are off. layer_blank is shown for the duration.
                        isAnimating = true;

                        setCurlVisible(true);

                        pageTouchEnabled = false;
                        curlView.setEnableTouch(false);
                        if (rightPageView != null) rightPageView.touchEnabled = false;
                        if (leftPageView != null) leftPageView.touchEnabled = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger.debug("CALPhotoBookFragment", "pageScrollAnimator--->onAnimationEnd");
                        Message.obtain(flipHandler, 1001, flipDirection, 0);
                        // The finish logic runs directly here. Touches on the two page views come
                        // back afterwards, and onFlipFinished itself re-enables page and curl
                        // touches.
                        onFlipFinished(CALPhotoBookFragment.this);
                        isAnimating = false;

                        if (rightPageView != null) rightPageView.touchEnabled = true;
                        if (leftPageView != null) leftPageView.touchEnabled = true;
                    }
                });
        realViewLayer.startAnimation(animation);
    }

    /**
     * The count is stored even when the curl view is not found yet, so layout code can rely on
     * pageCount before initCurlView runs.
     */
    public final void setCountOfBook(int count) {
        pageCount = count;
        if (curlView == null) {
            Logger.error("CALPhotoBookFragment", "setCountOfBook--->mCurlView==null!");
            return;
        }
        curlView.setCountOfBook(count);
    }

    /**
     * Same page-to-spread mapping as notifyFlipToPageByIndex (page 7 gives spread 4) but without
     * clamping or a delayed refresh. Setting isFlipPending stops the first layout from posting
     * flipToFront.
     */
    public final void setCurrentPageIndexFromPortrait(int index) {
        Logger.debug("CALPhotoBookFragment", "setCurrentPageIndexFromPortrait--->index = " + index);
        isFlipPending = true;
        setIndexOfBook(index / 2);
        if (index % 2 == 1) {
            setIndexOfBook(index / 2 + 1);
        }
    }

    /**
     * Stores the spread before touching the curl view, so curPageIndex is valid even without one.
     */
    public final void setIndexOfBook(int index) {
        curPageIndex = index;
        if (curlView == null) {
            Logger.error("CALPhotoBookFragment", "setIndexOfBook--->mCurlView==null!");
            return;
        }
        curlView.setIndexOfBook(index);
    }

    /**
     * The page backgrounds show only when asked and showLandscapeTip is off. Otherwise they become
     * INVISIBLE, which keeps their layout space.
     */
    public final void setBgVisibility(boolean visible) {
        if (visible && !showLandscapeTip) {
            if (bgPageLeft != null) {
                bgPageLeft.setVisibility(View.VISIBLE);
            }
            if (bgPageRight != null) {
                bgPageRight.setVisibility(View.VISIBLE);
            }
        } else {
            if (bgPageLeft != null) {
                bgPageLeft.setVisibility(View.INVISIBLE);
            }
            if (bgPageRight != null) {
                bgPageRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Recomputes page size and placement from the root view. It needs a measured root: a zero size
     * returns early, and the size observers call again later. Portrait places a two-page-wide area
     * with one page off screen, and landscape centres both pages and sets the cover and page
     * background images. Both paths end by storing the page size, rebuilding the curl slots at
     * that size and, once, the live views.
     */
    public final void updateLayout() {
        if (rootView == null) {
            Logger.debug("CALPhotoBookFragment", "return updateLayout--->m_rootView==null");
            return;
        }

        final LayoutState state = layoutState;
        state.pageMode = 0;
        // pageMode is overwritten with pendingSlot each time and is then used as the pixel height
        // reserved below the book.
        state.pageMode = pendingSlot;

        pageWidthf = 0;
        pageHeightf = 0;
        rootWidthf = rootView.getWidth();
        rootHeightf = rootView.getHeight();

        if (Float.compare(rootWidthf, 0) == 0 && Float.compare(rootHeightf, 0) == 0) {
            Logger.error("CALPhotoBookFragment", "-------------------------updateLayout---return-----------------------------");
            return;
        }

        // The orientation is guessed from the root's aspect only until some page size has been
        // stored. After that, menuDirty comes from configuration changes and the size observers.
        if (Float.compare(lastLandWidthf, 0) == 0 && Float.compare(lastLandHeightf, 0) == 0
                && Float.compare(lastWidthf, 0) == 0 && Float.compare(lastHeightf, 0) == 0) {
            menuDirty = rootWidthf > rootHeightf;
        }

        if (menuTotalHeight <= 0) {
            CALCommonMenuView menu = commonMenuView;
            if (menu != null) {
                menuTotalHeight = menu.getMenuTotalHeightInPixels();
            }
        }

        // At this step portrait hides the live layer and landscape shows it.
        if (!menuDirty) {
            setRealViewVisible(true);
        } else {
            setRealViewVisible(false);
        }

        if (!menuDirty) {  // Portrait mode
            Logger.info("CALPhotoBookFragment", "-------------------------updateLayout---Portrait-----------------------------");

            // Portrait page: root width minus both margins, and height from the slot aspect ratio.
            // A 1080 px root with ratio 0.1 gives 864 px, and with aspect 1.0 also 864 px tall.
            float sideMargin = MARGIN_RATIO * rootWidthf;
            spineX = sideMargin;
            rightPageX = sideMargin;
            pageWidthf = rootWidthf - spineX - rightPageX;
            pageHeightf = SlotSizeHelper.getInstance().getAspectRatio() * pageWidthf;
            lastWidthf = pageWidthf;
            lastHeightf = pageHeightf;

            // Coming from landscape (0), the anchored side follows the page that was last touched.
            if (layoutSide == 0) {
                if (isLeftPage) {
                    layoutSide = 1;
                } else {
                    layoutSide = 2;
                }
            }

            // Both branches give the same value: the page is centred in the height above the
            // strip, and the strip is added back. Root 1920, strip 200 and page 864 give (1920 -
            // 200 - 864) / 2 + 200 = 628.
            if (photoBookActivity.getSupportActionBar().isShowing()) {
                float menuHeight = state.pageMode;
                bottomd = (rootHeightf - menuHeight - pageHeightf - 0) / 2.0F + menuHeight;
            } else {
                float menuHeight = state.pageMode;
                bottomd = (rootHeightf - menuHeight - pageHeightf) / 2.0F + menuHeight;
            }

            if (photoBookActivity.getSupportActionBar().isShowing()) {
                float spineHeight = 0;
                int top = Math.round(bottomd - state.pageMode + spineHeight);
                float height = rootHeightf - state.pageMode - spineHeight;
                new FrameLayout.LayoutParams((int) (pageWidthf * 2.0F + spineX + rightPageX), (int) height).gravity = Gravity.BOTTOM;
                int marginLeft;
                int marginRight;
                // Curl margins for a 1080 px root and 864 px page: side 2 uses left -756 and right
                // 108, so the area is 1728 px wide and its right page starts at -756 + 864 = 108.
                // Side 1 uses left 108 and right -756, which keeps the left page at 108..972.
                if (layoutSide == 2) {
                    marginRight = (int) rightPageX;
                    marginLeft = (int) (spineX - pageWidthf);
                } else if (layoutSide == 1) {
                    marginLeft = (int) spineX;
                    marginRight = (int) (spineX - pageWidthf);
                } else {
                    marginRight = 0;
                    marginLeft = 0;
                }
                curlView.setMargins(marginLeft, top, marginRight, Math.round(bottomd));
            } else {
                int top = Math.round(bottomd - state.pageMode);
                float height = rootHeightf - state.pageMode;
                new FrameLayout.LayoutParams((int) (pageWidthf * 2.0F + spineX + rightPageX), (int) height).gravity = Gravity.BOTTOM;
                int marginLeft;
                int marginRight;
                if (layoutSide == 2) {
                    marginRight = (int) rightPageX;
                    marginLeft = (int) (spineX - pageWidthf);
                } else if (layoutSide == 1) {
                    marginLeft = (int) spineX;
                    marginRight = (int) (spineX - pageWidthf);
                } else {
                    marginRight = 0;
                    marginLeft = 0;
                }
                curlView.setMargins(marginLeft, top, marginRight, Math.round(bottomd));
            }

            // pageViews
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (pageWidthf * 2.0F), (int) pageHeightf);
            layoutParams.gravity = Gravity.BOTTOM;

            if (layoutSide == 2) {
                layoutParams.rightMargin = (int) rightPageX;
                layoutParams.leftMargin = (int) (spineX - pageWidthf);
            } else if (layoutSide == 1) {
                layoutParams.leftMargin = (int) spineX;
                layoutParams.rightMargin = (int) (spineX + pageWidthf);
            }
            layoutParams.bottomMargin = Math.round(bottomd);

            ((ViewGroup) rootView).updateViewLayout(realViewLayer, layoutParams);
        } else {  // landscape mode
            Logger.info("bugtest", "-------------------------updateLayout---Landscape-----------------------------");
            // Landscape shows both pages, so no side is anchored, and flipDirection -1 lets the
            // next slide animate in either direction.
            flipDirection = -1;
            layoutSide = 0;

            // Fits two pages into the height left after two label rows (label height plus 10 dp
            // each) and the strip. Root 1920x1080 with a 70 px label row, no strip and aspect 1.0
            // gives 940 px available, a 940 px fit width and a fit margin of (1920 - 1880) / 2 =
            // 20. The larger margin wins, max(192, 20) = 192, so each page is (1920 - 384) / 2 =
            // 768 px wide.
            int measuredHeight = txtPageLeft.getMeasuredHeight();
            int labelHeight = DeviceUtils.dipToPixels(AppContext.getApplication(), 10.0F) + measuredHeight;
            float availableHeight = rootHeightf - labelHeight * 2 - state.pageMode;
            float fitWidth = availableHeight / SlotSizeHelper.getInstance().getAspectRatio();
            float fitMargin = (rootWidthf - fitWidth * 2.0F) / 2.0F;
            float sideMargin = Math.max(rootWidthf * MARGIN_RATIO, fitMargin);

            spineX = sideMargin;
            rightPageX = sideMargin;
            pageWidthf = (rootWidthf - spineX - rightPageX) / 2.0F;
            pageHeightf = SlotSizeHelper.getInstance().getAspectRatio() * pageWidthf;

            lastLandWidthf = pageWidthf;
            lastLandHeightf = pageHeightf;

            // With viewSide 0 the book moves half a page toward the side being viewed. The margins
            // are truncated to int before the shift.
            if (isLeftPage) {
                if (viewSide == 0) {
                    float half = pageWidthf / 2.0F;
                    spineX = (int) spineX + half;
                    rightPageX = (int) rightPageX - half;
                }
            } else if (viewSide == 0) {
                float half = pageWidthf / 2.0F;
                spineX = (int) spineX - half;
                rightPageX = half + (int) rightPageX;
            }

            if (photoBookActivity.getSupportActionBar().isShowing()) {
                float menuHeight = state.pageMode;
                bottomd = (rootHeightf - menuHeight - pageHeightf - 0) / 2.0F + menuHeight;
            } else {
                float menuHeight = state.pageMode;
                bottomd = (rootHeightf - menuHeight - pageHeightf) / 2.0F + menuHeight;
            }

            // A cover shows a single page, so the book moves half a page to centre it. On the
            // front cover, spineX 192 with a 768 px page becomes -192, and the cover's right page
            // spans 576..1344, centred in 1920. The rear cover moves the other way.
            boolean skipShift = this.skipSpineShift;
            if (!skipShift) {  // skip for jump from same cover
                if (curPageIndex == 0) {
                    float half = pageWidthf / 2.0F;
                    spineX -= half;
                    rightPageX += half;
                } else if (curPageIndex == pageCount) {
                    float half = pageWidthf / 2.0F;
                    spineX += half;
                    rightPageX -= half;
                }
            }

            // The skip lasts for one layout only.
            if (skipShift) {
                this.skipSpineShift = false;
            }

            if (photoBookActivity.getSupportActionBar().isShowing()) {
                float height = rootHeightf - state.pageMode;
                float spineHeight = 0;
                new FrameLayout.LayoutParams((int) rootWidthf, (int) (height - spineHeight)).gravity = Gravity.LEFT | Gravity.BOTTOM;
                int top = Math.round(bottomd - state.pageMode + spineHeight);
                curlView.setMargins(spineX, top, rightPageX, Math.round(bottomd));
            } else {
                float height = rootHeightf - state.pageMode - 0;
                new FrameLayout.LayoutParams((int) rootWidthf, (int) height).gravity = Gravity.LEFT | Gravity.BOTTOM;
                int top = Math.round(bottomd - state.pageMode);
                curlView.setMargins(spineX, top, rightPageX, Math.round(bottomd));
            }

            // rear cover height shrinked
            int labelOffset = txtPageLeft.getMeasuredHeight();
            int coverHeight = (int) (pageWidthf * 0.88F);
            float pageHeight = pageHeightf;
            int pageWithLabelHeight = (int) (labelOffset + pageHeight);
            int height = coverHeight > pageWithLabelHeight ? coverHeight : pageWithLabelHeight;
            if (coverHeight > pageWithLabelHeight) {
                labelOffset = (int) (coverHeight - pageHeight);
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (pageWidthf * 2.0F), height);
            // Odd sizes are rounded down to even, so 1537 becomes 1536.
            if (layoutParams.width % 2 == 1) {
                layoutParams.width -= 1;
            }
            if (layoutParams.height % 2 == 1) {
                layoutParams.height -= 1;
            }
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            layoutParams.leftMargin = (int) spineX;
            // The bottom margin is lowered by the label offset so the label row fits under the
            // pages.
            layoutParams.bottomMargin = Math.round(bottomd) - labelOffset;
            ((ViewGroup) rootView).updateViewLayout(realViewLayer, layoutParams);

            CALDesignPhotoBookActivity designActivity = photoBookActivity;
            // When the activity asks for it, LayoutRunnable runs 50 ms later on flipHandler. A
            // new runnable replaces any pending one, so it applies the latest layoutParams.
            if (designActivity != null && designActivity.needsPostLayout) {
                designActivity.prepareLayout();

                if (layoutRunnable != null) {
                    flipHandler.removeCallbacks(layoutRunnable);
                }
                layoutRunnable = () -> ((ViewGroup) rootView).updateViewLayout(realViewLayer, layoutParams);

                flipHandler.postDelayed(layoutRunnable, 50L);
            }

            String bookName = null;
            String dimensionVersion = null;
            CALCalendarProject book = null;
            try {
                book = BookManager.getInstance().project;
                dimensionVersion = book.dimensionVersion;
                bookName = book.bookName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.debug("CALPhotoBookFragment", "book name = " + bookName + ", dimensionVersion = " + dimensionVersion);

            // cover and page backgrounds
            float aspect = SlotSizeHelper.getInstance().getAspectRatio();
            // Front cover: a background sized to the page plus the ArrangeConstants margins,
            // centred at the bottom. The page backgrounds collapse to 0x0 so they do not show.
            if (curPageIndex == 0) {
                coverBg.setVisibility(View.VISIBLE);
                coverBg.setImageResource(SlotSizeHelper.getInstance().getBgResource(
                        activity,
                        (int) pageWidthf,
                        "page_cover_front_bg",
                        book.hasFoil));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        (int) (ArrangeConstants.marginLeft + pageWidthf + ArrangeConstants.marginRight),
                        (int) (pageWidthf * aspect
                                + ArrangeConstants.marginTop + ArrangeConstants.marginBottom));
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp.leftMargin = 4;
                lp.bottomMargin = Math.round(bottomd - ArrangeConstants.marginBottom);
                coverBg.setLayoutParams(lp);
                FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(0, 0);
                bgPageLeft.setLayoutParams(emptyParams);
                bgPageRight.setLayoutParams(emptyParams);
            } else if (curPageIndex == pageCount - 1 && ThumbnailLoader.instance().getPageCount() % 2 == 1
                    || curPageIndex == pageCount && ThumbnailLoader.instance().getPageCount() % 2 == 0) {
                coverBg.setVisibility(View.VISIBLE);
                spineLayout.setVisibility(View.GONE);
                coverBg.setImageResource(SlotSizeHelper.getInstance().getBgResource(
                        activity,
                        (int) pageWidthf,
                        "page_cover_rear_bg",
                        book.hasFoil));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        (int) (ArrangeConstants.marginLeft + pageWidthf + ArrangeConstants.marginRight),
                        (int) (pageWidthf * aspect
                                + ArrangeConstants.marginTop + ArrangeConstants.marginBottom));
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                lp.bottomMargin = Math.round(bottomd - ArrangeConstants.bottomSpacing);
                coverBg.setLayoutParams(lp);
            } else {
                coverBg.setVisibility(View.GONE);
                spineLayout.setVisibility(View.GONE);
                // The shadow padding is 1 dp, plus 2 dp on screens of density 1.5 or less and on
                // tablets larger than 7 inches.
                int shadow_padding = DeviceUtils.dipToPixels(AppContext.getApplication(), 1.0F);
                if (displayMetrics.density <= 1.5F || DeviceUtils.isPossibleTabletDevice(AppContext.getApplication())
                        && DeviceUtils.getTabletScreenSize(AppContext.getApplication()) > 7.0) {
                    shadow_padding += DeviceUtils.dipToPixels(AppContext.getApplication(), 2.0F);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        (int) pageWidthf,
                        (int) (pageWidthf * aspect + ArrangeConstants.rearMargin));
                lp.gravity = Gravity.BOTTOM;
                // The background is rearMargin taller than the page. Its bottom margin is the
                // negative of (background height - page height - label offset), plus the shadow
                // padding, so it hangs below the page by that amount.
                lp.bottomMargin = (Math.round(pageWidthf * aspect + ArrangeConstants.rearMargin)
                        - Math.round(pageHeightf) - labelOffset) * -1 + shadow_padding;
                bgPageLeft.setLayoutParams(lp);
                bgPageLeft.setImageResource(SlotSizeHelper.getInstance().getBgResource(
                        activity,
                        (int) pageWidthf,
                        "page_bg_left",
                        book.hasFoil));
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                        (int) pageWidthf,
                        (int) (pageWidthf * aspect + ArrangeConstants.rearMargin));
                lp2.gravity = Gravity.BOTTOM;
                lp2.bottomMargin = (Math.round(pageWidthf * aspect + ArrangeConstants.rearMargin)
                        - Math.round(pageHeightf) - labelOffset) * -1 + shadow_padding;
                bgPageRight.setLayoutParams(lp2);
                bgPageRight.setImageResource(SlotSizeHelper.getInstance().getBgResource(
                        activity,
                        (int) pageWidthf,
                        "page_bg_right",
                        book.hasFoil));
            }
        }

        // The page size must be stored before initCurlViews, because getViewByIndex and
        // getCachedBitmap read it to size views and snapshots.
        pageViewWidth = (int) pageWidthf;
        pageViewHeight = (int) pageHeightf;
        initCurlViews(curPageIndex);

        // The live views are rebuilt only on the first layout and after an orientation change.
        // Otherwise the existing views are kept.
        if (needsInitRealView) {
            initRealView();
            needsInitRealView = false;
        }

        // In portrait the magnifier layer spans the full width and covers the height from the
        // strip up to the page bottom: bottomd - pageMode, with pageMode as its bottom margin.
        if (!menuDirty) {
            realViewHeight = (int) (bottomd - state.pageMode);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layerMagnifer.getLayoutParams();
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = realViewHeight;
            lp.bottomMargin = state.pageMode;
            layerMagnifer.setLayoutParams(lp);
        }

        // First layout only: a jump from the same cover refreshes spread 0, and otherwise, unless
        // a jump is pending, the book flips to the front. Either runs after 200 ms.
        if (initialLayout) {
            if (jumpFromSameCover) {
                new Handler().postDelayed(() -> refreshBook(0, true), 200L);
            } else if (!isFlipPending) {
                new Handler().postDelayed(this::flipToFront, 200L);
            }
            if (initialLayout) {
                initialLayout = false;
            }
        }

        if (pendingRefresh) {
            new Handler().postDelayed(() -> doUIRefresh(true), 200L);
            pendingRefresh = false;
        }
    }

    /**
     * Sets the two page labels and the curl's own labels for a spread. The labels count from the
     * inside cover, so spread i shows the numbers 2i-2 and 2i-1: spread 3 gets the page string
     * with 4 and 5. It returns quietly while either text view is missing.
     */
    public final void updatePageNumbers(int index) {
        if (rootView != null && txtPageLeft == null) txtPageLeft = (TextView) rootView.findViewById(R.id.txt_page_left);
        if (txtPageLeft == null) return;

        if (rootView != null && txtPageRight == null) txtPageRight = (TextView) rootView.findViewById(R.id.txt_page_right);
        if (txtPageRight == null) return;

        if (index == 0) {
            // front cover
            setBgVisibility(false);
            txtPageLeft.setText("");
            txtPageLeft.setVisibility(View.INVISIBLE);

            txtPageRight.setText(PriceFormatter.getString(R.string.cal_TXT_PAGE_FRONT));
            txtPageRight.setVisibility(View.VISIBLE);

            curlView.setPageLabels("", PriceFormatter.getString(R.string.cal_TXT_PAGE_FRONT));
        } else if (index == 1) {
            setBgVisibility(true);
            txtPageLeft.setText(PriceFormatter.getString(R.string.cal_TXT_PAGE_INSIDE));
            txtPageLeft.setVisibility(View.VISIBLE);

            txtPageRight.setText(String.format(Locale.getDefault(), "%s %d", PriceFormatter.getString(R.string.cal_TXT_PAGE), index * 2 - 1));
            txtPageRight.setVisibility(View.VISIBLE);

            curlView.setPageLabels(PriceFormatter.getString(R.string.cal_TXT_PAGE_INSIDE), PriceFormatter.getString(R.string.cal_TXT_PAGE) + " " + (index * 2 - 1));
        } else if (index == pageCount - 1) {
            if (BookManager.getInstance().project.pages.size() % 2 == 1) {
                setBgVisibility(true);
                txtPageLeft.setText("");
                txtPageLeft.setVisibility(View.VISIBLE);

                txtPageRight.setText(PriceFormatter.getString(R.string.cal_TXT_PAGE_INSIDE));
                txtPageRight.setVisibility(View.VISIBLE);

                curlView.setPageLabels("", PriceFormatter.getString(R.string.cal_TXT_PAGE_INSIDE));
            } else {
                setBgVisibility(true);
                txtPageLeft.setText(String.format(Locale.getDefault(), "%s %d", PriceFormatter.getString(R.string.cal_TXT_PAGE), index * 2 - 2));
                txtPageLeft.setVisibility(View.VISIBLE);

                txtPageRight.setText(PriceFormatter.getString(R.string.cal_TXT_PAGE_INSIDE));
                txtPageRight.setVisibility(View.VISIBLE);

                curlView.setPageLabels(PriceFormatter.getString(R.string.cal_TXT_PAGE) + " " + (index * 2 - 2), PriceFormatter.getString(R.string.cal_TXT_PAGE_INSIDE));
            }
        } else if (index == pageCount) {
            // rear cover
            setBgVisibility(false);
            txtPageLeft.setText(PriceFormatter.getString(R.string.cal_TXT_PAGE_BACK));
            txtPageLeft.setVisibility(View.VISIBLE);

            txtPageRight.setText("");
            txtPageRight.setVisibility(View.VISIBLE);

            curlView.setPageLabels(PriceFormatter.getString(R.string.cal_TXT_PAGE_BACK), "");
        } else {
            try {
                setBgVisibility(true);
                txtPageLeft.setText(String.format(Locale.getDefault(), "%s %d", PriceFormatter.getString(R.string.cal_TXT_PAGE), index * 2 - 2));
                txtPageLeft.setVisibility(View.VISIBLE);

                txtPageRight.setText(String.format(Locale.getDefault(), "%s %d", PriceFormatter.getString(R.string.cal_TXT_PAGE), index * 2 - 1));
                txtPageRight.setVisibility(View.VISIBLE);

                curlView.setPageLabels(PriceFormatter.getString(R.string.cal_TXT_PAGE) + " " + (index * 2 - 2), PriceFormatter.getString(R.string.cal_TXT_PAGE) + " " + (index * 2 - 1));
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.sendExceptionToGA(ex);
            }
        }
    }

    @Override
    public final void onThemeChanged() {
        doUIRefresh(true);
    }

    /**
     * Opens the arrange screen in mode 3. Its result (request 1001) refreshes the book only when
     * the order changed.
     */
    @Override
    public final void onPageFocusLost() {
        super.onPageFocusLost();

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), CALArrangePageActivity.class);
            intent.putExtra("mode", 3);
            getActivity().startActivityForResult(intent, 1001);
        }
    }

    /**
     * Shows the toolbar and the menu again on the host activity.
     */
    @Override
    public final void onPageToolbarHidden() {
        super.onPageToolbarHidden();
        CALDesignPhotoBookActivity designActivity = photoBookActivity;
        if (designActivity != null) {
            designActivity.setToolbarVisible(true);
            photoBookActivity.setMenuVisible(true, null);
        }
    }

    /**
     * Opens the add/remove screen in mode 2, starting at the right page of the current spread
     * (spread 4 gives page 8). Request 1008 is started from the fragment itself.
     */
    @Override
    public final void onPageExit() {
        super.onPageExit();

        if (getActivity() == null) {
            Logger.error("CALPhotoBookFragment", "onClickDeletePage: getActivity() == null");
            return;
        }

        Intent intent = new Intent(getActivity(), CALAddRemovePageActivity.class);
        intent.putExtra("mode", 2);
        intent.putExtra("startindex", curPageIndex * 2);
        startActivityForResult(intent, 1008);
    }

    /**
     * Applies results from the editing screens by request code. Request 1004 with RESULT_OK does
     * nothing, and any other combination falls into the branches below.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle = null;

        if (data != null) {
            bundle = data.getExtras();
        }

        // When the remote flag isCancelSelectLayout is set, the flag is cleared and jumptoeditpage
        // is removed from this bundle object. The later jumptoeditpage checks read the same
        // object, so the editor is not opened.
        if (bundle != null && bundle.containsKey("jumptoeditpage")
                || resultCode == Activity.RESULT_CANCELED) {
            if (RemoteConfig.instance().getBoolean("isCancelSelectLayout", false)) {
                if (bundle != null) bundle.remove("jumptoeditpage");
                RemoteConfig.instance().remove("isCancelSelectLayout");
            }
        }

        // 1002 redraws only the selected page when there is one, otherwise the book is refreshed
        // without clearing cached views.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (selectedPageView != null)
                selectedPageView.redraw();
            else
                doUIRefresh(false);
        } else if (requestCode != 1004 || resultCode != Activity.RESULT_OK) {
            // Layout chosen (1003): the chosen page is put into the selected view by index. It is
            // redrawn, optionally opened in the editor, deselected, and the layout recomputed. The
            // latest album and source are kept for the next chooser. Without a selected view the
            // result is dropped after reading album and source.
            if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
                if (bundle != null) {
                    int page_index = data.getIntExtra("page_index", 0);
                    CALPage page = BookManager.getInstance().project.getPage(page_index);

                    if (data.getExtras().containsKey("latestAlbum"))
                        album = (Album) data.getExtras().get("latestAlbum");
                    if (data.getExtras().containsKey("latestSource"))
                        source = (Source) data.getExtras().get("latestSource");

                    if (page != null) {
                        if (selectedPageView == null)
                            return;

                        selectedPageView.page = page;
                        selectedPageView.redraw();

                        if (bundle.containsKey("jumptoeditpage"))
                            openEditPage(selectedPageView, false);

                        selectedPageView = null;

                        updateLayout();
                    }
                }
            } else if (requestCode == 1001) {
                if (data != null && data.getBooleanExtra("isOrderChanged", false)) {
                    doUIRefresh(true);
                }
            } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (bundle != null && !bundle.getBoolean("undo_from_merge_page", false)) {
                        int page_index = data.getIntExtra("page_index", 0);

                        CALPage page = BookManager.getInstance().project.getPage(page_index);

                        if (page != null) {
                            if (bundle.containsKey("isJumpFromFoilAlert") && data.getBooleanExtra("isJumpFromFoilAlert", false)) {
                                selectedPageView = (CALPageView) getViewByIndex(0, null);
                            }

                            if (bundle.containsKey("isOnlyShowFoilCover") && data.getBooleanExtra("isOnlyShowFoilCover", false)) {
                                selectedPageView = (CALPageView) getViewByIndex(0, null);
                            }

                            if (selectedPageView == null)
                                return;
                            selectedPageView.page = page;
                        }

                        // reset page source
                        PhotoSourceProvider pagePhotoSourceProvider = PageFactory.getInstance().createPageForTemplate(page.getTemplate().getCategory());

                        // A view that showed the rear cover now receiving a plain page gets a
                        // rear-page source instead, and an analytics event records the template
                        // and the book.
                        if (selectedPageView.getPageType() == CALPage.PageType.CoverRear && page.pageType == CALPage.PageType.Page) {
                            try {
                                pagePhotoSourceProvider = PageFactory.getInstance().createRearPage(BookManager.getInstance().project.hasFoil);

                                Analytics.sendEvent(
                                        AppContext.getApplication(),
                                        "Rear Cover Losing",
                                        "newPage type is not CoverRear!",
                                        "template=" + page.getTemplate().getCategory() + "." + page.getTemplate().getName()
                                                + ", book=" + BookManager.getInstance().project.uuid + ", " + UserInfo2.getInstallID(),
                                        1L);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        updatePageSource(pagePhotoSourceProvider);

                        if (bundle.containsKey("jumptoeditpage")) {
                            if (selectedPageView != null) {
                                openEditPage(selectedPageView, bundle.getBoolean("auto_show_edit_caption"));
                            }
                        }

                        if (bundle.containsKey("isOnlyShowFoilCover") && data.getBooleanExtra("isOnlyShowFoilCover", false)) {
                            doUIRefresh(true);
                        }
                    } else if (bundle != null && bundle.getBoolean("undo_from_merge_page", false)) {
                        doUIRefresh(true);
                    }
                }
            } else if (requestCode == 1008) {
                CALDesignPhotoBookActivity.skipReload = false;

                if (resultCode == Activity.RESULT_OK) {
                    setCountOfBook(ThumbnailLoader.instance().getPageCount() / 2);
                    if (curPageIndex > pageCount) {
                        setIndexOfBook(pageCount);
                        lastPageIndex = pageCount;
                    }
                    doUIRefresh(true);
                    PhotoBookState.reset();
                }
            } else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    CALCalendarProject book = BookManager.getInstance().project;
                }
            } else if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
                doUIRefresh(true);
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CALDesignPhotoBookActivity)
            photoBookActivity = (CALDesignPhotoBookActivity) context;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        boolean landscape;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug("CALPhotoBookFragment", "onConfigurationChanged--->Landscape!");
            landscape = true;
        } else {
            Logger.debug("CALPhotoBookFragment", "onConfigurationChanged--->portrait!");
            landscape = false;
        }

        if (landscape != menuDirty) {
            needsInitRealView = true;
        }
        menuDirty = landscape;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            if (9 == item.getItemId()) {
                Logger.debug("CALPhotoBookFragment", "onContextItemSelected--->MENU_REAR_LOGO_SHOW");
                selectedPageView.setRearLogoVisible(true);
                return true;
            }
            if (10 == item.getItemId()) {
                Logger.debug("CALPhotoBookFragment", "onContextItemSelected--->MENU_REAR_LOGO_HIDE");
                selectedPageView.setRearLogoVisible(false);
                return true;
            }
        }

        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);

        logActionBarHeight();

        ThumbnailLoader.instance();

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        HelpUtils.addLiveChatToOptionMenu(menu);
        ((CALDesignPhotoBookActivity) getActivity()).optionsMenuHelper.refresh();
        if (photoBookActivity != null && photoBookActivity.hidden) {
            return;
        }
        int id = R.string.cal_TXT_CHECKOUT;
        if (BookManager.getInstance().project != null && BookManager.getInstance().project.isSelfService) {
            id = R.string.cal_SS_SELF_SERVICE_SUBMIT;
        }
        MenuItem checkOutItem = menu.add(0, id, 0, PriceFormatter.getString(id));
        checkOutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.cal_wd_photobook_fragment, container, false);

            ((CALDeskRootView) rootView).setSizeChangedObserver(new RootSizeChangedObserver());
            rootView.setOnLongClickListener(new ConsumeLongClickListener());

            layerBlank = (LinearLayout) rootView.findViewById(R.id.layer_blank);
            realViewLayer = (LinearLayout) rootView.findViewById(R.id.layer_real_view);
            spineLayout = (LinearLayout) rootView.findViewById(R.id.layout_spine);
            coverBg = (ImageView) rootView.findViewById(R.id.cover_bg);
            bgPageLeft = (ImageView) rootView.findViewById(R.id.bg_page_left);
            bgPageRight = (ImageView) rootView.findViewById(R.id.bg_page_right);
            txtPageLeft = (TextView) rootView.findViewById(R.id.txt_page_left);
            txtPageRight = (TextView) rootView.findViewById(R.id.txt_page_right);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    String title = getContext().getResources().getString(R.string.cal_low_resolution_title);
                    String message = getContext().getResources().getString(R.string.cal_low_resolution_message);
                    dialog.setTitle(title).setMessage(message).setPositiveButton(R.string.cal_TXT_OK, new NoOpClickListener());
                    dialog.show();
                }
            };

            leftWarning = (ImageView) rootView.findViewById(R.id.left_warning);
            rightWarning = (ImageView) rootView.findViewById(R.id.right_warning);
            leftWarning.setOnClickListener(onClickListener);
            rightWarning.setOnClickListener(onClickListener);

            // Both layers start visible: layer_blank is shown, and false makes the live layer
            // visible.
            setCurlVisible(true);
            setRealViewVisible(false);

            pageLeftLayout = (LinearLayout) rootView.findViewById(R.id.page_left);
            pageLeftLayout.setOnTouchListener(new PageTouchHandler());
            pageRightLayout = (LinearLayout) rootView.findViewById(R.id.page_right);
            pageRightLayout.setOnTouchListener(new PageTouchHandler());

            curlView = (CALCurlView) rootView.findViewById(R.id.curl);
            // The curl view is found before resetBook, so the spread count and index reach it as
            // well as the fields.
            resetBook();

            // An intent extra greater than 0 keeps the book on the front cover left by resetBook.
            // Otherwise it opens on spread 1 with lastPageIndex matching, so the first curl change
            // is not mistaken for a move.
            jumpFromSameCover = getActivity().getIntent().getIntExtra("jumpfromselectsamecover", 0) > 0;
            if (!jumpFromSameCover) {
                setIndexOfBook(1);
                lastPageIndex = 1;
            }

            initCurlView(rootView);

            // showLandscapeTip is true only while these labels are first set and the first layout
            // is already done. In that case setBgVisibility keeps the page backgrounds invisible,
            // and the flag is cleared right after.
            showLandscapeTip = !initialLayout;
            updatePageNumbers(curPageIndex);
            showLandscapeTip = false;

            RelativeLayout realButtonPlace = (RelativeLayout) rootView.findViewById(R.id.layer_buttons);
            realButtonPlace.setVisibility(View.GONE);
            layerMagnifer = (LinearLayout) rootView.findViewById(R.id.layer_magnifer);
            Button magniferButton = (Button) rootView.findViewById(R.id.button_magnifer);

            // register context menu against page selection
            registerForContextMenu(rootView);

            CALDesignPhotoBookActivity editActivity = (CALDesignPhotoBookActivity) this.getActivity();
            editActivity.recoverHomeAsUp();
            editActivity.updateTitle();
            editActivity.invalidateOptionsMenu();

            pageTouchEnabled = true;
        } catch (Exception e) {
            ErrorLogger.sendExceptionToGA(e);
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public final void onDestroy() {
        for (int i = 0; i < 6; i++) {
            try {
                Bitmap bitmap = pageBitmaps[i];
                if (bitmap != null && !bitmap.isRecycled()) {
                    pageBitmaps[i].recycle();
                    pageBitmaps[i] = null;
                }
            } catch (Exception e) {
                ErrorLogger.sendExceptionToGA(e);
                e.printStackTrace();
            }
        }

        System.gc();

        if (rootView != null)
            unregisterForContextMenu(rootView);

        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        activity = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null && getActivity() instanceof CALDesignPhotoBookActivity) {
                if (((CALDesignPhotoBookActivity) getActivity()).isEditing()) {
                    return false;
                }
                ((CALDesignPhotoBookActivity) getActivity()).onBackPressed();
            } else {
                getActivity().onBackPressed();
            }
        } else if (item.getItemId() == R.string.cal_TXT_CHECKOUT) {
            photoBookActivity.onCheckout();
        } else if (item.getItemId() == R.string.cal_SS_SELF_SERVICE_SUBMIT) {
            photoBookActivity.onCheckout();
        } else {
            // Other items restore the home-as-up button and return false. Item 10001 records a
            // tracking value while editing and goes on to the editor added over the book, which
            // shows the help.
            if (item.getItemId() != 10001) {
                CALDesignPhotoBookActivity designActivity = photoBookActivity;
                if (designActivity != null) {
                    // restore home as up button when jumping from other pages back to PB
                    designActivity.recoverHomeAsUp();
                    designActivity.updateTitle();
                    designActivity.invalidateOptionsMenu();
                }
                return false;
            }
            if (((CALDesignPhotoBookActivity) getActivity()).isEditing()) {
                RemoteConfig.instance().setString("livechat_track_param", "CALEditPageFragment");
                return false;
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        curlView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        CALHomeFragment.isForeground = false;
        curlView.onResume();
        invalidateOptionMenu();
        // Back in front after a screen a page touch opened: the toolbar that touch hid shows again.
        if (photoBookActivity != null && photoBookActivity.hidden) {
            onPageToolbarHidden();
        }
    }

    @Override
    public final void release() {
        photoBookActivity = null;
        activity = null;
    }

    @Override
    public final void onPageBack() {
        if (getActivity() != null && BookManager.getInstance().project != null) {
            super.onPageBack();
            return;
        }

        Logger.error("CALPhotoBookFragment", "onClickMetadata--->getActivity()==null || CurrentPhotoBook==null!");
    }

    @Override
    public final void onOverlaySelected(PageOverlay pageOverlay) {
        CALDesignPhotoBookActivity designActivity = photoBookActivity;
        if (designActivity != null) {
            designActivity.overlayChanged = true;
        }
        viewCache = new SoftReference[ThumbnailLoader.instance().getPageCount()];
        this.pageOverlay = pageOverlay;
        if (getActivity() instanceof CALDesignPhotoBookActivity) {
            ((CALDesignPhotoBookActivity) getActivity()).applyOverlay(this.pageOverlay);
        }
        BookManager.getInstance().project.setOverlay(pageOverlay);
        BookManager.getInstance().project.refreshPages();
        doUIRefresh(false);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static final class LayoutState {
        public int pageMode = 0;
    }

    /**
     * Holds the fragment weakly, so delayed messages and the layoutRunnable posts do not keep a
     * destroyed fragment alive. Message 1001 finishes a slide through onFlipFinished.
     */
    public static final class FlipHandler extends Handler {
        public final WeakReference<CALPhotoBookFragment> mTarget;

        public FlipHandler(CALPhotoBookFragment target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public final void handleMessage(Message msg) {
            CALPhotoBookFragment calPhotoBookFragment = mTarget.get();
            if (calPhotoBookFragment != null) {
                if (msg.what == 1001) {
                    onFlipFinished(calPhotoBookFragment);
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Returning true consumes long clicks on the root, so they do not go on to the default
     * handling.
     */
    public static final class ConsumeLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }

    public static final class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public static final class NoOpConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Relays out after the root changes size, but only while not paused and only when the curl
     * view is not VISIBLE. Sizes whose shape does not match isLandscape are ignored, such as a
     * wider-than-tall size in portrait. Landscape clears the anchored side, and portrait anchors
     * the side of the selected page when it is one of the two on screen.
     */
    public final class RootSizeChangedObserver implements CALDeskRootView.SizeChangedObserver {
        @Override
        public final void onSizeChanged(int w, int h, int oldw, int oldh) {
            CALPhotoBookFragment fragment = CALPhotoBookFragment.this;
            if (fragment.paused) {
                return;
            }
            if (fragment.curlView.getVisibility() != View.VISIBLE) { // realview
                fragment.menuDirty = fragment.isLandscape();
                boolean landscape = fragment.menuDirty;
                if (landscape && w < h || !landscape && w > h) {
                    Logger.error("CALPhotoBookFragment", "RootSizeChangedObserver--->Filter onSizeChanged, cause it is not real landscape");
                    return;
                }

                fragment.logActionBarHeight();

                if (fragment.menuDirty) {
                    fragment.menuDirty = true;
                    fragment.layoutSide = 0;
                } else {      // portrait
                    fragment.menuDirty = false;

                    if (fragment.selectedPageView == fragment.leftPageView) {
                        fragment.layoutSide = 1;
                    } else if (fragment.selectedPageView == fragment.rightPageView) {
                        fragment.layoutSide = 2;
                    }
                }

                // An out-of-range spread falls back to the front cover before the layout reads it.
                if (fragment.curPageIndex > fragment.pageCount) {
                    Logger.error("CALPhotoBookFragment", "RootSizeChangedObserver--->m_PB_curIndex > m_PB_count! m_PB_curIndex = " + fragment.curPageIndex + ", m_PB_count = " + fragment.pageCount);
                    fragment.setIndexOfBook(0);
                }

                fragment.updateLayout();
                fragment.doUIRefresh(true);
            }
        }
    }

    public final class PageTouchCallback implements CALPageView.PageTouchListener {
        @Override
        public final void onPageRendered(CALPageView calPageView) {
            if (calPageView.getWDPage() != null && (calPageView.getWDPage().isFrontCover() || calPageView.getWDPage().isRearCover())
                    && !calPageView.getWDPage().isEmpty()) {
                CALPageView.getProperRasterColorForCoverPage(calPageView, calPageView.getWDPage());
            }

            for (int i = 0; i < cachedViews.length; i++) {
                if (calPageView == cachedViews[i]) {
                    pageBitmaps[i] = calPageView.getCachedBmpOfView();
                    return;
                }
            }
        }

        @Override
        public final void onPageAttached() {
        }

        @Override
        public final void onPageDetached() {
        }

        @Override
        public final void onPageFlipped(CALPageView calPageView) {
        }
    }

    // curl consumers
    public final class CurlListener implements CurlPageListener {
        @Override
        public final void onPageNext() {
            if (curPageIndex < pageCount) {
                setIndexOfBook(curPageIndex + 1);
            }
        }

        @Override
        public final void onPageChanged(final int page) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("bugtest", "onCurlPageChanged--->m_PB_curIndex  = " + curPageIndex + ", m_PB_lastIndex = " + lastPageIndex);
                    Logger.debug("pagination", new StringBuilder().append("onCurlPageChanged--->m_PB_curIndex  = ").append(curPageIndex)
                            .append(", m_PB_lastIndex = ").append(lastPageIndex).toString());
                    if (page < 0) {
                        setIndexOfBook(0);
                    } else if (page > pageCount) {
                        setIndexOfBook(pageCount);
                    }

                    if (curPageIndex == lastPageIndex) {
                        Logger.error("CALPhotoBookFragment", "onCurlPageChanged--->m_PB_curIndex==m_PB_lastIndex");

                        updatePageNumbers(curPageIndex);

                        setCurlVisible(true);
                        setRealViewVisible(false);

                        if (curPageIndex != 0) {
                            // Falling back on the last inner spread of an odd-count book shows the
                            // cover background and returns without hiding the spine.
                            if (curPageIndex == pageCount - 1 && ThumbnailLoader.instance().getPageCount() % 2 == 1) {
                                coverBg.setVisibility(View.VISIBLE);
                                curlView.setEnableTouch(true);
                                return;
                            }
                            if (curPageIndex == pageCount) {
                                if (ThumbnailLoader.instance().getPageCount() % 2 == 0) {
                                    coverBg.setVisibility(View.VISIBLE);
                                } else {
                                    coverBg.setVisibility(View.INVISIBLE);
                                    spineLayout.setVisibility(View.GONE);
                                }
                            } else {
                                coverBg.setVisibility(View.INVISIBLE);
                                spineLayout.setVisibility(View.GONE);
                            }
                        } else {
                            coverBg.setVisibility(View.VISIBLE);
                        }
                        curlView.setEnableTouch(true);
                        return;
                    }

                    // A real move rebuilds the live views first. Portrait then only needs the curl
                    // layer reset, and the cover slides below are landscape only.
                    initRealView();

                    if (!menuDirty) {
                        onCurlPageChanged(CALPhotoBookFragment.this);
                        return;
                    }

                    // True when neither spread is a cover, so no half-page slide is needed. For
                    // example, 3 to 4 with pageCount 10 goes straight to onCurlPageChanged.
                    if ((curPageIndex != 0 || lastPageIndex == curPageIndex)
                            && (curPageIndex != pageCount || lastPageIndex == curPageIndex)
                            && lastPageIndex != pageCount && lastPageIndex != 0) {
                        onCurlPageChanged(CALPhotoBookFragment.this);
                        return;
                    }

                    // Inner spreads clear the flag and covers set it, so the posted runnable
                    // slides exactly when the book enters or leaves a cover.
                    if (curPageIndex != 0 && curPageIndex != pageCount) {
                        if (pendingSlotFlag) {
                            pendingSlotFlag = false;
                        }
                    } else if (!pendingSlotFlag) {
                        pendingSlotFlag = true;
                    }

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Entering the front cover slides a quarter of the layer to the left,
                            // and entering the rear cover slides it to the right. Leaving the rear
                            // slides left again, and leaving the front slides right. With a 768 px
                            // page each slide is 384 px, matching the half-page cover shift in
                            // updateLayout.
                            if (curPageIndex == 0 && lastPageIndex != curPageIndex) { // front cover
                                if (pendingSlotFlag) {
                                    pageScrollAnimator(-0.25F, null);
                                    pendingSlotFlag = false;
                                }
                            } else if (curPageIndex == pageCount && lastPageIndex != curPageIndex) { // back cover
                                if (pendingSlotFlag) {
                                    pageScrollAnimator(0.25F, null);
                                    pendingSlotFlag = false;
                                }
                            } else if (lastPageIndex == pageCount) {
                                if (!pendingSlotFlag) {
                                    pageScrollAnimator(-0.25F, null);
                                    pendingSlotFlag = true;
                                }
                            } else if (lastPageIndex == 0 && !pendingSlotFlag) {
                                pageScrollAnimator(0.25F, null);
                                pendingSlotFlag = true;
                            }
                            onCurlPageChanged(CALPhotoBookFragment.this);
                        }
                    });
                }
            });
        }

        @Override
        public final void onPageStartCurlAnimation(int i) {
            Logger.debug("bugtest", "onCurlPageStartCurlAnimation--->index = " + i);
            curlView.setEnableTouch(false);
        }

        @Override
        public final void onPageStartCurl(int page) {
            Logger.debug("CALPhotoBookFragment", new StringBuilder("onCurlPageStartCurl--->page = ").append(page).append(", m_PB_curIndex = ").append(curPageIndex).toString());
            if (page == 1 && curPageIndex == 1) {
                Logger.error("CALPhotoBookFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
                curlView.setDrawNeighbourPageFlag(false);
            } else if (page == 2 && curPageIndex == pageCount - 1) {
                Logger.error("CALPhotoBookFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
                curlView.setDrawNeighbourPageFlag(false);
            } else if (page == 1 && curPageIndex == 0) {
                Logger.error("CALPhotoBookFragment", "onCurlPageStartCurl--->disable DrawFrontRearNeighbourFlag");
                curlView.setDrawNeighbourPageFlag(false);
            }

            setCurlVisible(false);
            setRealViewVisible(true);
        }

        @Override
        public final void onPagePrevious() {
            if (curPageIndex > 0) {
                setIndexOfBook(curPageIndex - 1);
            }
        }
    }

    public final class CurlSizeObserver implements CALCurlView.SizeObserver {
        /**
         * Same filtering and clamping as RootSizeChangedObserver, but the portrait side follows
         * the spread and isLeftPage. After the layout and refresh, a second pass is posted on
         * flipHandler in landscape, so that pass uses whatever sizes are in place by then.
         */
        @Override
        public final void onSizeChanged(int w, int h) {
            if (paused)
                return;

            menuDirty = isLandscape();
            if ((menuDirty && w < h) || (!menuDirty && w > h)) {
                Logger.error("CALPhotoBookFragment", "CurlSizeChangedObserver--->Filtered, cause it is not real landscape");
                return;
            }

            logActionBarHeight();

            if (menuDirty) {
                menuDirty = true;
                layoutSide = 0;
            } else {      // portrait
                menuDirty = false;

                // Portrait side: the front cover shows on the right, and the last interior spread
                // and the rear cover on the left. Otherwise the side follows isLeftPage.
                if (curPageIndex == 0) {
                    layoutSide = 2;
                } else if (curPageIndex == pageCount - 1 || curPageIndex == pageCount) {
                    layoutSide = 1;
                } else if (isLeftPage) {
                    layoutSide = 1;
                } else {
                    layoutSide = 2;
                }
            }

            if (curPageIndex > pageCount) {
                Logger.error("CALPhotoBookFragment", "SizeChangedObserver--->m_PB_curIndex > m_PB_count! m_PB_curIndex = " + curPageIndex + ", m_PB_count = " + pageCount);
                setIndexOfBook(0);
            }

            updateLayout();
            doUIRefresh(true);

            if (w > h) {
                curlView.setViewMode(2);
            } else {
                curlView.setViewMode(2);
            }

            flipHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isLandscape()) {
                        updateLayout();
                        doUIRefresh(true);
                    }
                }
            });
        }
    }

    /**
     * Supplies curl sheets. The curl asks for pageCount sheets, here 2 on a cover spread and 4
     * otherwise, and each sheet gets a front (side 1) and a back (side 2). Backs are mirrored with
     * getBitmapFlipper, because a turned sheet's back is seen from the other side. A missing
     * snapshot becomes a plain white-smoke face.
     */
    public final class PageProviderImpl implements CALCurlView.PageProvider {
        /**
         * Inside updatePage, a bare pageCount is this sheet count. The book's spread count is read
         * as CALPhotoBookFragment.this.pageCount.
         */
        public int pageCount = 0;

        @Override
        public final void updatePage(CurlPage page, int width, int height, int index) {
            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, count = " + pageCount + ", index = " + index + ", [" + width + ", " + height + "]");

            if (pageCount == 2) {
                // Front cover: sheet 0 is the cover with page 1 on its back, and sheet 1 is page 2
                // with a blank back. On a 4-sheet spread, sheet 1 is slots 1/2 (the previous right
                // page backed by the current left) and sheet 2 is slots 3/4.
                if (curPageIndex == 0) {
                    if (index == 0) {
                        if (pageBitmaps[0] != null) {
                            page.setPageBitmap(pageBitmaps[0], 1);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 0, " + pageBitmaps[0]);
                        } else {
                            page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 0---");
                        }

                        if (pageBitmaps[1] != null) {
                            page.setPageBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[1]), 2);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 1, " + pageBitmaps[1]);
                        } else {
                            page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 1---");
                        }
                    } else if (index == 1) {
                        if (pageBitmaps[2] != null) {
                            page.setPageBitmap(pageBitmaps[2], 1);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 2, " + pageBitmaps[2]);
                        } else {
                            page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 2---");
                        }
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                    }
                } else if (curPageIndex == CALPhotoBookFragment.this.pageCount) {
                    if (index == 0) {
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                        if (pageBitmaps[0] != null) {
                            page.setPageBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[0]), 2);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 0, " + pageBitmaps[0]);
                        } else {
                            page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 0---");
                        }
                    } else if (index == 1) {
                        if (pageBitmaps[1] != null) {
                            page.setPageBitmap(pageBitmaps[1], 1);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->3-updatePage, 1, " + pageBitmaps[1]);
                        } else {
                            page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->3-updatePage, 1---");
                        }

                        if (pageBitmaps[2] != null) {
                            page.setPageBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[2]), 2);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 2, " + pageBitmaps[2]);
                        } else {
                            page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                            Logger.info("CALPhotoBookFragment", "CurlPageProvider--->2-updatePage, 2---");
                        }
                    }
                }
            } else {
                if (index == 0) {
                    page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                    if (pageBitmaps[0] != null) {
                        page.setPageBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[0]), 2);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 0");
                    } else {
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 0---");
                    }
                } else if (index == 1) {
                    if (pageBitmaps[1] != null) {
                        page.setPageBitmap(pageBitmaps[1], 1);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 1");
                    } else {
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 1---");
                    }

                    if (pageBitmaps[2] != null) {
                        page.setPageBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[2]), 2);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 2");
                    } else {
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 2---");
                    }
                } else if (index == 2) {
                    if (pageBitmaps[3] != null) {
                        page.setPageBitmap(pageBitmaps[3], 1);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 3");
                    } else {
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 3---");
                    }

                    if (pageBitmaps[4] != null) {
                        page.setPageBitmap(BitmapUtils.getBitmapFlipper(pageBitmaps[4]), 2);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 4");
                    } else {
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 4---");
                    }
                } else if (index == 3) {
                    if (pageBitmaps[5] != null) {
                        page.setPageBitmap(pageBitmaps[5], 1);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 5");
                    } else {
                        page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 1);
                        Logger.info("CALPhotoBookFragment", "CurlPageProvider--->updatePage, 5---");
                    }

                    page.setPageColor(ContextCompat.getColor(activity, R.color.cal_clr_white_smoke), 2);
                }
            }
        }

        @Override
        public final int getPageCount() {
            return pageCount;
        }
    }

    public final class PageInteractionHandler implements PageInteractionListener {
        @Override
        public final void onPageClicked(CALPageView pageView, View imageTouchView, boolean isLeftTouch, boolean isRightTouch) {
            dismissMenu(CALPhotoBookFragment.this);

            selectedPageView = pageView;
            View clickedImage = (CALImageTouchView) imageTouchView;
            String imageTag = clickedImage != null ? (String) clickedImage.getTag() : null;

            if (getActivity() != null && getActivity() instanceof CALDesignPhotoBookActivity) {
                ((CALDesignPhotoBookActivity) getActivity()).selectedPageIndex = pageView.getPageIndex();
            }

            if (pageView.getPageType() == CALPage.PageType.Page) {
                // any click opens ChangeLayout if an empty slot exists
                if (!pageView.hasSlot(imageTag) && isRightTouch) {
                    openChangeLayout(pageView);
                } else if (pageView.isAutoFill && !pageView.isMultiSlot() && isRightTouch) {
                    openChangeLayout(pageView);
                } else if (pageView.getWDPage().hasEditableImage()) {
                    openEditPage(pageView, false);
                } else {
                    openChangeLayout(pageView);
                }
            } else if (pageView.getPageType() == CALPage.PageType.CoverFront) {
                if (pageView.getWDPage().hasEditableImage()) {
                    openEditPage(pageView, false);
                } else {
                    BookManager.getInstance().project.selectedPage = pageView.getWDPage();
                    pickPhotoForPage(imageTouchView, BookManager.getInstance().project.selectedPage);
                }
            } else if (pageView.getPageType() == CALPage.PageType.CoverRear) {
                // The flag is written only the first time the rear cover is tapped.
                if (!RemoteConfig.instance().getBoolean("rear_cover_badge_clicked", false)) {
                    RemoteConfig remoteConfig = RemoteConfig.instance();
                    String keyRearCoverBadgeClicked = "rear_cover_badge_clicked";
                    remoteConfig.setBoolean(keyRearCoverBadgeClicked, true);
                }

                contextMenuItems.clear();
                if (BookManager.getInstance().project.isLocked) {
                    openEditPage(pageView, false);
                } else if (pageView.getWDPage().hasEditableImage()) {
                    openEditPage(pageView, false);
                } else {
                    BookManager.getInstance().project.selectedPage = pageView.getWDPage();
                    pickPhotoForPage(imageTouchView, BookManager.getInstance().project.selectedPage);
                }
            } else if (pageView.getPageType() == CALPage.PageType.CoverFrontBack
                    || pageView.getPageType() == CALPage.PageType.CoverRearBack) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cal_TXT_TITLE_ALERTINSIDECOVER)
                        .setMessage(R.string.cal_DLG_TXT_ALERTINSIDECOVER)
                        .setPositiveButton(R.string.cal_TXT_OK, new NoOpConfirmListener())
                        .setOnDismissListener(dialog -> onPageToolbarHidden())
                        .create().show();
            }
        }

        @Override
        public final boolean onPageLongPress(CALPageView pageView, PhotoSlot slot) {
            dismissMenu(CALPhotoBookFragment.this);
            return false;
        }

        @Override
        public final void onPageDoubleClicked(CALPageView pageView, CALImageTouchView imageView) {
            dismissMenu(CALPhotoBookFragment.this);

            if (pageView.getPageType() != CALPage.PageType.CoverFront && pageView.getPageType() != CALPage.PageType.CoverRear
                    || !pageView.isMultiSlot()) {
                showEnlargeShrinkDialog(pageView, pageListener);
                return;
            }
            Logger.error("CALPhotoBookFragment", "onPageDoubleClicked--->return by multislot cover!");
        }

        @Override
        public final void onImageDeselected(CALPageView pageView, CALImageTouchView selectedImageView) {
            dismissMenu(CALPhotoBookFragment.this);
            contextMenuItems.clear();
        }

        @Override
        public final void onPageChanged(CALPageView pageView) {
            for (int i = 0; i < cachedViews.length; i++) {
                if (pageView != null && pageView == cachedViews[i]) {
                    pageBitmaps[i] = pageView.getCachedBmpOfView();

                    Logger.debug("CALPhotoBookFragment", "LoadingComplete--->pageindex = " + ((CALPageView) cachedViews[i]).getPageIndex() + ", i = " + i);
                    curlView.refreshCurl();
                    curlView.requestRender();
                    break;
                }
            }

            if (pageView == null) {
                Logger.error("CALPhotoBookFragment", "onPageChanged--->pageView==null!");
                return;
            }

            // odd page indices are shown on the left side
            boolean onLeft = (pageView.getPageIndex() % 2) == 1;
            if (pageView.hasWarning()) {
                if (onLeft) {
                    leftWarning.setVisibility(View.VISIBLE);
                } else {
                    rightWarning.setVisibility(View.VISIBLE);
                }
            } else if (onLeft) {
                leftWarning.setVisibility(View.GONE);
            } else {
                rightWarning.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onPageIndexSet(int jumpIndex) {
            isRefreshingv2 = true;
            resetBook();

            setIndexOfBook(jumpIndex / 2);
            if (jumpIndex % 2 == 1) {
                setIndexOfBook(jumpIndex / 2 + 1);
            }

            initRealView();
            initCurlViews(curPageIndex);

            curlView.setCurrentIndex(curPageIndex == 0 ? 0 : 2);

            isRefreshingv2 = false;
        }

        @Override
        public final void onPageStart() {
        }

        @Override
        public final void onPageEnd() {
        }

        @Override
        public final void onPageUpdate() {
        }

        @Override
        public final void onPageVisibility(boolean exits) {
        }

        @Override
        public final boolean onPageSwipe(PageElement element) {
            return false;
        }
    }

    /**
     * Sorts touches on one page layout, with one instance per side and separate state. Message 0
     * is a pending single click, posted on a quick release after DOUBLE_TAP_TIMEOUT. Message 1 is
     * a pending long press, posted on down after LONG_PRESS_TIMEOUT. Touches that move more than
     * 10 dp are forwarded to the curl view as a drag.
     */
    public final class PageTouchHandler extends Handler implements View.OnTouchListener {
        public CALPageView pageView;
        public MotionEvent downEvent;
        public MotionEvent upEvent;
        public long downTime = 0L;
        public float downX = 0.0F;
        public float downY = 0.0F;
        public boolean isDown = false;
        public boolean isDoubleTap = false;
        public boolean isMoved = false;
        public long lastClickTime = 0L;
        public int doubleTapSlop;

        public PageTouchHandler() {
            new GestureDetector(getActivity(), new GestureListener());
            // Compared with a squared distance, so a second tap counts as a double tap within 100
            // px of the first.
            doubleTapSlop = 10000;
        }

        @Override
        public final void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 0) {
                // long press
                if (what == 1 && pageView != null && downEvent != null) {
                    // Both messages are dropped within 600 ms of the last dispatched click or long
                    // press, so one gesture cannot fire twice.
                    if (System.currentTimeMillis() - lastClickTime < 600L) {
                        return;
                    }
                    onPageTouched(CALPhotoBookFragment.this, downEvent, pageView, true);
                    lastClickTime = System.currentTimeMillis();
                }
            } else if (pageView != null && downEvent != null) {
                // single click
                if (System.currentTimeMillis() - lastClickTime < 600L) {
                    return;
                }
                onPageTouched(CALPhotoBookFragment.this, downEvent, pageView, false);
                lastClickTime = System.currentTimeMillis();
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            if (!pageTouchEnabled) {
                Logger.error("CALPhotoBookFragment", "page onTouch--->mEnablePageTouch is false.");
                return false;
            }

            if (!pageClickEnabled && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                setCurlVisible(false);
            }

            Logger.error("CALPhotoBookFragment", "page onTouch");
            final ViewGroup viewGroup = (ViewGroup) view;

            // A second finger cancels the press state and is consumed without being forwarded.
            if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                downTime = 0L;
                isDown = false;
                return true;
            }

            if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // A click message still pending means this down may be a second tap. It counts as
                // a double tap when the gap since the last up is between 40 ms and
                // DOUBLE_TAP_TIMEOUT and the downs are under 100 px apart. Downs at (200, 300) and
                // (250, 330) give 2500 + 900 = 3400 < 10000.
                final boolean hasClickMessage = hasMessages(0);
                if (hasClickMessage) {
                    removeMessages(0);
                }

                // check double tap
                boolean doubleTap = false;
                if (downEvent != null && upEvent != null && hasClickMessage) {
                    final long slop = motionEvent.getEventTime() - upEvent.getEventTime();
                    if (slop <= DOUBLE_TAP_TIMEOUT && slop >= 40L) {
                        final int deltaX = (int) downEvent.getX() - (int) motionEvent.getX();
                        final int deltaY = (int) downEvent.getY() - (int) motionEvent.getY();
                        doubleTap = deltaY * deltaY + deltaX * deltaX < doubleTapSlop;
                    }
                }
                isDoubleTap = doubleTap;

                if (downEvent != null) {
                    downEvent.recycle();
                }
                // MotionEvent.obtain makes a copy the handler can keep after onTouch returns. The
                // previous copy is recycled first.
                downEvent = MotionEvent.obtain(motionEvent);
                downTime = System.currentTimeMillis();
                downX = motionEvent.getX();
                downY = motionEvent.getY();

                isDown = true;
                CALPageView childAt = (CALPageView) viewGroup.getChildAt(0);
                Message.obtain().what = 1;
                pageView = childAt;
                if (hasMessages(0)) {
                    removeMessages(0);
                }
                if (hasMessages(1)) {
                    removeMessages(1);
                }
                // timer for long press
                sendEmptyMessageDelayed(1, LONG_PRESS_TIMEOUT);

                Logger.debug("CALPhotoBookFragment", String.format("Action:%s, downPressed:%s", "down", isDown));
            } else if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                    && (float) Math.sqrt((motionEvent.getY() - downY) * (motionEvent.getY() - downY) + (motionEvent.getX() - downX) * (motionEvent.getX() - downX))
                    < DeviceUtils.dipToPixels(AppContext.getApplication(), 10.0F)) {
                MotionEvent upCopy = MotionEvent.obtain(motionEvent);
                Logger.debug("CALPhotoBookFragment", "touchtest : ACTION_UP");
                if (!isMoved) {
                    Logger.debug("CALPhotoBookFragment", "touchtest : ACTION_UP--->not isLongMoving");
                    CALPageView childAt = (CALPageView) viewGroup.getChildAt(0);

                    if (childAt != null && pageClickEnabled) {
                        if (isDoubleTap) {
                            childAt.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                            removeMessages(1);        // remove long press message

                            dismissMenu(CALPhotoBookFragment.this);
                            showEnlargeShrinkDialog(childAt, pageListener);
                            Logger.debug("CALPhotoBookFragment", String.format("Action1:%s, downPressed:%s, ", "up", isDown));
                        } else if (System.currentTimeMillis() - downTime <= 150L) {
                            Message.obtain().what = 0;
                            pageView = childAt;
                            upCopy = MotionEvent.obtain(motionEvent);

                            if (hasMessages(0)) {
                                removeMessages(0);
                            }
                            if (hasMessages(1)) {
                                removeMessages(1);
                            }
                            // single click fires only if no second tap arrives
                            sendEmptyMessageDelayed(0, DOUBLE_TAP_TIMEOUT);

                            downTime = 0L;
                            isDown = false;

                            Logger.debug("CALPhotoBookFragment", String.format("Action2:%s, downPressed:%s", "up", Boolean.FALSE));
                        } else {
                            Logger.debug("CALPhotoBookFragment", String.format("Action4:%s, downPressed:%s", "up", isDown));
                        }
                    }
                }

                // The up copy is kept so the next down can time the double-tap gap from it.
                if (upEvent != null) {
                    upEvent.recycle();
                }
                upEvent = upCopy;

                isDoubleTap = false;
                downTime = 0L;
                isDown = false;

                // An unmoved release is consumed here. A moved one goes on to be forwarded so the
                // curl sees the end of the drag.
                if (!isMoved) {
                    return true;
                }
                Logger.debug("CALPhotoBookFragment", "touchtest : ACTION_UP--->isLongMoving");
                isMoved = false;
            } else if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                // Moving more than 10 dp marks a drag and cancels both the pending click and the
                // long press.
                if ((float) Math.sqrt((motionEvent.getY() - downY) * (motionEvent.getY() - downY) + (motionEvent.getX() - downX) * (motionEvent.getX() - downX))
                        > DeviceUtils.dipToPixels(AppContext.getApplication(), 10.0F)) {
                    isMoved = true;

                    if (hasMessages(0)) {
                        removeMessages(0);
                    }
                    if (hasMessages(1)) {
                        removeMessages(1);
                    }
                }
            }

            // While the finger stays within 10 dp of its down, events are consumed and not
            // forwarded, so small jitter does not start a curl.
            if (isDown && (float) Math.sqrt((motionEvent.getY() - downY) * (motionEvent.getY() - downY) + (motionEvent.getX() - downX) * (motionEvent.getX() - downX))
                    < DeviceUtils.dipToPixels(AppContext.getApplication(), 10.0F)) {
                Logger.debug("CALPhotoBookFragment", "touchtest : onTouch--->return");
                return true;
            }

            if (viewSide == 1) {
                // forward the touch to the curl view in its own coordinates
                final MotionEvent forwardedEvent = MotionEvent.obtain(motionEvent);
                final int[] locationOnScreen = new int[2];
                final int[] locationOnScreen2 = new int[2];
                view.getLocationOnScreen(locationOnScreen);
                curlView.getLocationOnScreen(locationOnScreen2);

                final float offsetX = locationOnScreen[0] - locationOnScreen2[0];
                final float newX = forwardedEvent.getX() + offsetX;
                final float newY = locationOnScreen[1] - locationOnScreen2[1] + forwardedEvent.getY();
                forwardedEvent.setLocation(newX, newY);

                // The real down was consumed above, so the first forwarded event is preceded by a
                // synthetic ACTION_DOWN at the translated point, which starts the curl where the
                // drag crossed 10 dp.
                if (isDown) {
                    setCurlVisible(false);
                    MotionEvent startEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), 1L + SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, newX, newY, 0);
                    curlView.dispatchTouchEvent(startEvent);
                    startEvent.recycle();
                    isDown = false;

                    Logger.debug("CALPhotoBookFragment", "onTouch--->action down! m_bIsLeftPage = " + isLeftPage);
                }

                Logger.debug("CALPhotoBookFragment", String.format("touchtest :%s, downPressed:%s", motionEvent.getAction() & MotionEvent.ACTION_MASK, isDown));
                curlView.dispatchTouchEvent(forwardedEvent);
                forwardedEvent.recycle();
                if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    isMoved = false;
                }
            }

            return true;
        }
    }

    /**
     * Every callback here declines the gesture or does nothing.
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e1) {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }
}
