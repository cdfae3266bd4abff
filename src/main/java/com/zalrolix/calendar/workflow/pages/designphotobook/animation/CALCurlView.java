package com.zalrolix.calendar.workflow.pages.designphotobook.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import curl.CurlPage;
import curl.CurlPageListener;

/**
 * Stand-in for the book's OpenGL page-curl renderer, which is not rebuilt here: a plain view that
 * draws the two pages of the open spread from the leaves its PageProvider renders (the back of the
 * leaf before the current one on the left, the front of the current leaf on the right) and turns to
 * the next or previous leaf on a swipe or a call, telling its CurlPageListener. No curl animation.
 */
public class CALCurlView extends View implements View.OnTouchListener {
    /** Hears the view's size. */
    public interface SizeObserver {
        void onSizeChanged(int w, int h);
    }

    /** Renders the leaves: side 1 of a CurlPage is a leaf's front, side 2 its back (mirrored). */
    public interface PageProvider {
        void updatePage(CurlPage page, int width, int height, int index);

        int getPageCount();
    }

    public boolean isAutoFlipping = false;
    public RectF pageRect = new RectF();
    public int indexOfBook;
    public int countOfBook;
    public int currentIndex;
    public String leftLabel = "";
    public String rightLabel = "";
    public final ArrayList<CurlPage> leaves = new ArrayList<>();
    private CurlPageListener listener;
    private PageProvider pageProvider;
    private SizeObserver sizeObserver;
    private boolean enableTouch = true;
    private int clearColor;
    private float marginLeft, marginTop, marginRight, marginBottom;
    private float downX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CALCurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void setCurlPageListener(CurlPageListener listener) {
        this.listener = listener;
    }

    public void setPageProvider(PageProvider provider) {
        this.pageProvider = provider;
        refreshCurl();
    }

    public void setSizeChangedObserver(SizeObserver observer) {
        this.sizeObserver = observer;
    }

    /** Opens the book at the given leaf and draws it; once drawn, tells its listener the page it shows. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        refreshCurl();
        post(() -> {
            if (listener != null) listener.onPageChanged(indexOfBook);
        });
    }

    public void setCurrentIndexNotRender(int index) {
        currentIndex = index;
    }

    public void setIndexOfBook(int index) {
        indexOfBook = index;
    }

    public void setCountOfBook(int count) {
        countOfBook = count;
    }

    public void setClearColor(int color) {
        clearColor = color;
        invalidate();
    }

    public void setDisplayMetrix(DisplayMetrics metrics) {
    }

    public void setEnableTouch(boolean enable) {
        enableTouch = enable;
    }

    public void setDrawNeighbourPageFlag(boolean draw) {
    }

    public void setViewMode(int mode) {
    }

    public void setMargins(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        invalidate();
    }

    public void setPageLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
        invalidate();
    }

    /** Asks the provider for every leaf again and redraws. */
    public void refreshCurl() {
        leaves.clear();
        if (pageProvider != null) {
            int width = Math.max(1, getWidth() / 2);
            int height = Math.max(1, getHeight());
            for (int i = 0; i < pageProvider.getPageCount(); i++) {
                CurlPage page = new CurlPage();
                pageProvider.updatePage(page, width, height, i);
                leaves.add(page);
            }
        }
        invalidate();
    }

    public void requestRender() {
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** The picture on the left of the open spread: the back of the leaf before the current one. */
    public Bitmap getLeftBitmap() {
        return currentIndex > 0 && currentIndex - 1 < leaves.size() ? leaves.get(currentIndex - 1).backBitmap : null;
    }

    /** The picture on the right of the open spread: the front of the current leaf. */
    public Bitmap getRightBitmap() {
        return currentIndex < leaves.size() ? leaves.get(currentIndex).frontBitmap : null;
    }

    /** Turns the current leaf over; false at the last leaf. */
    public boolean nextPage() {
        if (pageProvider == null || currentIndex >= pageProvider.getPageCount()) return false;
        turn(2, true);
        return true;
    }

    /** Turns the previous leaf back; false at the first leaf. */
    public boolean previousPage() {
        if (currentIndex <= 0) return false;
        turn(1, false);
        return true;
    }

    private void turn(int page, boolean next) {
        if (listener != null) {
            listener.onPageStartCurl(page);
            listener.onPageStartCurlAnimation(page);
        }
        currentIndex += next ? 1 : -1;
        if (listener != null) {
            if (next) listener.onPageNext();
            else listener.onPagePrevious();
            listener.onPageChanged(indexOfBook);
        }
        invalidate();
    }

    /** A swipe of a tenth of the width or more turns a leaf: to the left the next, to the right the previous. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enableTouch && !isAutoFlipping) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) >= Math.max(1, getWidth() / 10)) {
                if (dx < 0) nextPage();
                else previousPage();
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeObserver != null) sizeObserver.onSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(clearColor);
        float pageWidth = (getWidth() - marginLeft - marginRight) / 2f;
        Bitmap left = getLeftBitmap();
        Bitmap right = getRightBitmap();
        Bitmap any = right != null ? right : left;
        float pageHeight = any == null || pageWidth <= 0 ? 0 : pageWidth * any.getHeight() / any.getWidth();
        float bottom = getHeight() - marginBottom;
        pageRect.set(marginLeft, bottom - pageHeight, getWidth() - marginRight, bottom);
        if (left != null) {
            Matrix mirror = new Matrix();
            mirror.setScale(-pageWidth / left.getWidth(), pageHeight / left.getHeight());
            mirror.postTranslate(marginLeft + pageWidth, pageRect.top);
            canvas.drawBitmap(left, mirror, paint);
        }
        if (right != null) {
            canvas.drawBitmap(right, null, new RectF(marginLeft + pageWidth, pageRect.top, marginLeft + 2 * pageWidth, bottom), paint);
        }
    }
}
