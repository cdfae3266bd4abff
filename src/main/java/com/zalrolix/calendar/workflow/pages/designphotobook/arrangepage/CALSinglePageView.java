/*
 * Shows one enlarged page thumbnail inside an inflated CALDeskRootView and keeps it centred above
 * a bottom menu. setPageView builds the page through ThumbnailLoader and places it by the display
 * size. After that, each size change of the root view, reported through SizeChangedObserver,
 * re-runs isBeyondScreen and updateLayout, which size the page from the owning
 * CALArrangePageFragment's thumbnail size. The fragment, status bar height and menu heights must
 * be set before layouts run, because these paths cast the fragment and read its activity's action
 * bar. filterSizeChange lets one size change be skipped after setPageViewLayoutParams.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import numbers.NumberUtils;

import com.zalrolix.calendar.mode.PhotoElement;
import com.zalrolix.calendar.mode.StickerElement;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.easytiles.ww.R;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

import thumbnail.ThumbnailLoader;
import thumbnail.PhotoBookListener;

public class CALSinglePageView extends LinearLayout {
    public Context context;
    public Fragment fragment;
    /** 根布局**/
    public CALDeskRootView rootView;
    /** 缩略图填充控件**/
    public CALPageView pageView;

    /**
     * Taken from the root view in updateLayout, but from the display in setPageView.
     */
    public float screenWidth;
    public float screenHeight;
    /**
     * Zeroed at the start of each updateLayout, then taken from the fragment's thumbnail size.
     */
    public float pageWidth;
    public float pageHeight;
    /**
     * 左右间隙
     **/
    public float pageLeft;
    /**
     * 上下间隙
     **/
    public float pageBottom;
    /**
     * 是否横屏
     **/
    public boolean isLandscape = false;
    /**
     * 填充工厂类
     */
    public ThumbnailLoader pageViewFactory;
    /** actionbar高度**/
    public int actionBarSize;
    /** 状态栏高度**/
    public int statusBarHeight;
    /**
     * 菜单高度
     **/
    public int previousMenuHeight, currentMenuHeight;

    private RectF rectF = new RectF();
    /**
     * Set by setPageViewLayoutParams so that the next root size change is ignored once. The
     * observer consumes it, and an orientation flip also clears it.
     */
    public boolean filterSizeChange = false;

    public CALSinglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // rootView has no initializer, so this branch always runs in the constructor.
        if (rootView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            //根布局
            rootView = (CALDeskRootView) layoutInflater.inflate(R.layout.cal_wd_arrangepage_singlepage, null);
            rootView.setSizeChangedObserver(new SizeChangedObserver());
            addView(rootView);
            // Takes the params that addView attached and forces them to fill this layout.
            ViewGroup.LayoutParams rootLayoutParams = rootView.getLayoutParams();
            rootLayoutParams.width = android.widget.FrameLayout.LayoutParams.MATCH_PARENT;
            rootLayoutParams.height = android.widget.FrameLayout.LayoutParams.MATCH_PARENT;
            rootView.setLayoutParams(rootLayoutParams);
        }
        // Resolves the theme's action bar height in pixels, or 0 if the attribute is missing; the
        // TypedArray is recycled right after.
        TypedArray actionbarSizeTypedArray = context.obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        actionBarSize = (int) actionbarSizeTypedArray.getDimension(0, 0);
        actionbarSizeTypedArray.recycle();
        // Shared factory that builds the page views.
        pageViewFactory = ThumbnailLoader.instance();
    }

    /**
     * 页面是否超出屏幕及菜单高度
     * */
    public class BeyondState {
        /**
         * Carried from the size observer, or from a 1001 message, into updateLayout.
         */
        public boolean isBeyond = false;
        public int menuHeight = 0;
    }

    public BeyondState beyondState = new BeyondState();

    public class SizeChangedObserver implements CALDeskRootView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Each set flag skips exactly one event, and is cleared here.
            if (filterSizeChange) {
                Logger.e("CALSinglePageView", "RootSizeChangedObserver--->onSizeChanged, m_bFilterSizeChangeEvent = true");
                filterSizeChange = false;
                return;
            }
            beyondState.isBeyond = false;
            beyondState.menuHeight = 0;

            //判断是否底部bar超出屏幕
            beyondState.isBeyond = isBeyondScreen();
            getMenuDelta();
            // Layout uses the current menu height itself, not the difference from the previous
            // one.
            beyondState.menuHeight = currentMenuHeight;
            updateLayout(beyondState);

        }

    }

    private int getMenuDelta() {
        return previousMenuHeight - currentMenuHeight;
    }

    /**
     * 是否超出屏幕
     */
    private boolean isBeyondScreen() {

        // True when the page and menu leave no room. The action bar height is also subtracted when
        // it is showing. Example: root 1000, page 700, menu 200, bar 112 gives -12, so the page is
        // beyond. Returns false until both heights are measured.
        int menuHeight = currentMenuHeight;
        int screenH = rootView.getHeight();
        int pageH = pageView.getHeight();
        boolean ret = false;
        if (screenH > 0 && pageH > 0) {
            if (((AppCompatActivity) fragment.getActivity()).getSupportActionBar().isShowing()) {
                if (screenH - pageH - menuHeight - actionBarSize <= 0) {
                    ret = true;
                }
            } else {
                if (screenH - pageH - menuHeight <= 0) {
                    ret = true;
                }
            }
        } else {
            Logger.e("CALSinglePageView", "isBeyondScreen--->screenH<=0 || pageH<=0");
        }

        return ret;
    }

    /**
     * Message 1001, whose obj is a BeyondState, clears the page's animation and re-runs
     * updateLayout. It is handled on the thread whose Looper created this handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                pageView.clearAnimation();
                BeyondState beyondState = (BeyondState) msg.obj;
                updateLayout(beyondState);

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Places the page with BOTTOM|LEFT gravity. It is centred horizontally, and vertically centred
     * in the space the menu leaves (minus the action bar when showing), measured up from the
     * menu's top. When beyond, it sits 90 px above the menu instead. Example in portrait without
     * an action bar: root 1000 tall, page 600 and menu 200 give (1000-200-600)/2 + 200 = 300 as
     * the bottom margin.
     */
    protected void updateLayout(BeyondState beyondState) {

        float bottomNavHeight = beyondState.menuHeight;
        pageWidth = 0;
        pageHeight = 0;
        screenWidth = rootView.getWidth();
        screenHeight = rootView.getHeight();

        // Skipped only when both root dimensions are 0, as before the first layout.
        if (Float.compare(screenWidth, 0) == 0 && Float.compare(screenHeight, 0) == 0) {
            Logger.e("CALSinglePageView", "-------------------------updateLayout---return-----------------------------");
        } else {
            // pageWidth and pageHeight were just zeroed, so orientation is always re-derived from
            // the root's aspect here, overriding what onConfigurationChanged stored.
            if (Float.compare(pageWidth, 0) == 0 && Float.compare(pageHeight, 0) == 0) {
                isLandscape = screenWidth > screenHeight;
            }
            // The portrait and landscape branches compute the same placement.
            if (!isLandscape) {
                Logger.i("CALSinglePageView", "-------------------------updateLayout---Portrait-----------------------------");
                // The fragment's thumbnail size is computed lazily: a 0 width or height triggers
                // computeThumbSize before the value is read.
                if (Float.compare(((CALArrangePageFragment) fragment).thumbWidth, 0) == 0) {
                    ((CALArrangePageFragment) fragment).computeThumbSize();
                }
                pageWidth = ((CALArrangePageFragment) fragment).thumbWidth;
                if (Float.compare(((CALArrangePageFragment) fragment).thumbHeight, 0) == 0) {
                    ((CALArrangePageFragment) fragment).computeThumbSize();
                }
                pageHeight = ((CALArrangePageFragment) fragment).thumbHeight;
                // Example: root 1080 wide and page 700 give a left margin of 190.
                pageLeft = ((screenWidth - pageWidth) / 2.0F);
                if (((AppCompatActivity) fragment.getActivity()).getSupportActionBar().isShowing()) {
                    if (beyondState.isBeyond) {
                        pageBottom = bottomNavHeight + 90;
                    } else {
                        // Example with the action bar showing: root 1000, menu 200, page 600 and
                        // bar 112 give (1000-200-600-112)/2 + 200 = 244.
                        pageBottom = (screenHeight - bottomNavHeight - pageHeight - actionBarSize) / 2.0F + bottomNavHeight;
                    }
                } else if (beyondState.isBeyond) {
                    pageBottom = bottomNavHeight + 90;
                } else {
                    pageBottom = (screenHeight - bottomNavHeight - pageHeight) / 2.0F + bottomNavHeight;
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) pageWidth, (int) pageHeight);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.leftMargin = (int) pageLeft;
                // The bottom margin is rounded, while the left margin is truncated by the int
                // cast.
                params.bottomMargin = NumberUtils.mathRound2Int(pageBottom);
                rootView.updateViewLayout(pageView, params);

            } else {
                Logger.i("CALSinglePageView", "-------------------------updateLayout---Landscape-----------------------------");
                if (Float.compare(((CALArrangePageFragment) fragment).thumbWidth, 0) == 0) {
                    ((CALArrangePageFragment) fragment).computeThumbSize();
                }
                pageWidth = ((CALArrangePageFragment) fragment).thumbWidth;
                if (Float.compare(((CALArrangePageFragment) fragment).thumbHeight, 0) == 0) {
                    ((CALArrangePageFragment) fragment).computeThumbSize();
                }
                pageHeight = ((CALArrangePageFragment) fragment).thumbHeight;

                //左右间隙
                pageLeft = ((screenWidth - pageWidth) / 2.0F);

                //判断top/bottom gap
                if (((AppCompatActivity) (fragment.getActivity())).getSupportActionBar().isShowing()) {
                    if (beyondState.isBeyond) {
                        pageBottom = bottomNavHeight + 90;
                    } else {
                        pageBottom = (screenHeight - bottomNavHeight - pageHeight - actionBarSize) / 2.0F + bottomNavHeight;
                    }
                } else if (beyondState.isBeyond) {
                    pageBottom = bottomNavHeight + 90;
                } else {
                    pageBottom = (screenHeight - bottomNavHeight - pageHeight) / 2.0F + bottomNavHeight;
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) pageWidth, (int) pageHeight);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.leftMargin = (int) pageLeft;
                params.bottomMargin = NumberUtils.mathRound2Int(pageBottom);
                rootView.updateViewLayout(pageView, params);

            }

        }
    }

    /**
     * 对pageView的数据填充
     */
    public void setPageView(CALPageView pv) {
        // Replaces any earlier page view. It then creates a new one with pv's index and measured
        // size from ThumbnailLoader, loads its content, and positions it from the display size
        // with TOP|LEFT gravity. A null pv leaves everything unchanged.
        if (pv != null) {
            int pageIndex = pv.getPageIndex();
            Logger.d("CALSinglePageView", "setPageView--->index = " + pageIndex);
            if (pageView != null) {
                pageView.clearAnimation();
                rootView.removeView(pageView);
                pageView = null;
            }

            // Uses pv's current measured size, so pv must already be laid out, or the new page is
            // 0x0.
            pageWidth = pv.getWidth() * 1.0F;

            pageHeight = pv.getHeight() * 1.0F;
            pageView = this.pageViewFactory.createPageView(context, pageIndex, (int) pageWidth, (int) pageHeight, true);
            rootView.addView(pageView);

            pageView.setPhotoBookListener(new PageViewListener());
            pageView.loadContent();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            int screenW = display.getWidth();
            int screenH = display.getHeight();
            screenWidth = screenW;
            // screenHeight has the status bar removed, but the vertical margin below uses the full
            // display height.
            screenHeight = screenH - statusBarHeight;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageView.getLayoutParams();
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.leftMargin = (int) ((screenWidth - pageWidth) / 2.0F);
            // Example: a display 1920 tall, page 1000 and action bar 168 give (1920-1000)/2 + 168
            // = 628.
            lp.topMargin = (int) ((screenH - pageHeight) / 2.0F + actionBarSize);
            lp.width = (int) pageWidth;
            lp.height = (int) pageHeight;
            pageView.setLayoutParams(lp);
        }

    }

    /**
     * Receives events from the enlarged page. Every callback does nothing, and the two boolean
     * ones return false.
     */
    class PageViewListener implements PhotoBookListener {

        @Override
        public boolean onPhotoClicked(PhotoElement photo) {
            return false;
        }

        @Override
        public void onPageClicked(CALPageView pv) {

        }

        @Override
        public void onImageSelected(CALPageView pv, CALImageTouchView sender) {

        }

        @Override
        public void onUndoStateChanged(boolean needRedo) {

        }

        @Override
        public void onDataChanged() {

        }

        @Override
        public void onEditEnd() {

        }

        @Override
        public boolean onStickerSelected(CALPageView pv, StickerElement sticker) {
            return false;
        }

        @Override
        public void onElementActiveChanged(CALPageView pv, View sender, boolean bActive, boolean bReSelectEvent) {

        }

        @Override
        public void onEditStart() {

        }

        @Override
        public void onImageLongPressed(CALPageView pv, CALImageTouchView sender) {

        }

        @Override
        public void onStateChanged(int state) {

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Tracks orientation from the configuration. When it flips, any pending size-change filter
        // is dropped so that the resize from rotation gets laid out.
        boolean bOldLandscape = isLandscape;
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("CALSinglePageView", "onConfigurationChanged--->Landscape!");

            isLandscape = true;
        } else {
            Logger.d("CALSinglePageView", "onConfigurationChanged--->portrait!");
            isLandscape = false;
        }
        if (isLandscape != bOldLandscape)
            filterSizeChange = false;

        super.onConfigurationChanged(newConfig);
    }


    public void setLeftRightGap(float gap) {

    }


    /**
     * Getters && Setters
     */
    public CALPageView getPageView() {
        return pageView;
    }


    /**
     * Read by isBeyondScreen and used as the menu height in updateLayout.
     */
    public void setCurrentMenuHeight(int currentMenuHeight) {

        this.currentMenuHeight = currentMenuHeight;
    }

    public void setPreviousMenuHeight(int previousMenuHeight) {
        this.previousMenuHeight = previousMenuHeight;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }


    /**
     * Sets filterSizeChange so the next root size change is skipped once; it does nothing while no
     * page view exists.
     */
    public void setPageViewLayoutParams(FrameLayout.LayoutParams p) {
        if (pageView != null) {
            filterSizeChange = true;
            pageView.setLayoutParams(p);
        }
    }

    /**
     * Subtracted from the display height in setPageView.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }
}
