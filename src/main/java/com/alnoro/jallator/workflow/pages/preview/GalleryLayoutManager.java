/*
 * Places a fixed set of items at absolute positions taken from a GalleryLayout, scaled so the
 * layout canvas fits the screen width minus 30dp, and lets the user pan in both directions.
 * onLayoutChildren turns each item's canvas bounds into a pixel rect stored in rectCache.
 * layoutVisibleItems then attaches only the items whose rect meets the current viewport, shifted
 * by scrollX and scrollY. Both scroll methods clamp the offset to the content size, scrap every
 * view and lay out again, so they rely on onLayoutChildren having filled the rects first.
 */
package com.alnoro.jallator.workflow.pages.preview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import gallery.GalleryLayout;
import device.DeviceUtils;

public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    public GalleryLayout layoutData;
    /**
     * Pixels per canvas unit, fixed in the constructor so that the canvas width maps exactly onto
     * viewportWidth.
     */
    public float scale = 1.0f;
    /**
     * Scroll offsets in content pixels, kept by the scroll methods between 0 and content size
     * minus visible size.
     */
    public int scrollX, scrollY;
    /**
     * Never smaller than the visible area, so the upper scroll limit is never below zero.
     */
    public int contentWidth, contentHeight;
    public float viewportWidth;
    public int viewportHeight;
    /**
     * One rect per adapter position, in content pixels, including the spread margin.
     */
    public RectCache<Rect> rectCache;

    public static final class RectCache<T> {

         public interface RectFactory<T> {
            T create();
    }
        public SparseArrayCompat<T> rects;
        public RectFactory<T> factory;

        public RectCache(RectFactory<T> factory) {
            rects = new SparseArrayCompat<>();
            this.factory = factory;
        }
    }

    /**
     * Example: a 1080px screen where 30dp is 90px gives viewportWidth 990; a 2000x1500 canvas then
     * gives scale 0.495 and viewportHeight (int)742.5 = 742.
     */
    public GalleryLayoutManager(GalleryLayout layoutData, PTPreviewTilesStripActivity act) {
        rectCache = new RectCache<>(Rect::new);
        this.layoutData = layoutData;
        float screenWidth = DeviceUtils.getScreenWidth(act);
        this.viewportWidth = screenWidth -  DeviceUtils.dp2px(30.0f);
        this.scale = viewportWidth / this.layoutData.canvasSize.x;
        this.viewportHeight = (int)(this.layoutData.canvasSize.y * scale);
    }

    /**
     * Expects the callers to have scrapped all views first, so each intersecting view is re-added;
     * views left in scrap are recycled by RecyclerView.
     */
    public final void layoutVisibleItems(RecyclerView.Recycler recycler,  RecyclerView.State state) {
        if (getItemCount() <= 0 || state.isPreLayout()) return; // Skip this frame if no data.

        // Create a virtual viewport rect.
        Rect viewport = new Rect(scrollX, scrollY,
                scrollX + getVisibleWidth(), scrollY + getVisibleHeight());

        for (int i = 0; i < getItemCount(); i++) {

            // Check to see if the item intersects our virtual viewport
            Rect childRect = rectCache.rects.get(i, null);
            // An item with no computed rect gets an empty Rect, which never meets a viewport that
            // starts at a non-negative scroll, so that item stays off screen until
            // onLayoutChildren sets its rect.
            if (childRect == null) {
                childRect = new Rect();
                rectCache.rects.put(i, childRect);
            }
            if (Rect.intersects(viewport, childRect)) {
                View child = recycler.getViewForPosition(i);//get view

                // Layout the child, this may be a recycled view
                addView(child);
                measureChildWithMargins(child, 0, 0);
                // Subtracting the scroll offsets turns content coordinates into on-screen child
                // coordinates.
                layoutDecorated(child,
                        childRect.left - scrollX,
                        childRect.top - scrollY,
                        childRect.right - scrollX,
                        childRect.bottom - scrollY
                );
            }
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    public final int getVisibleWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public final int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler,  RecyclerView.State state) {
        // Pre-layout is skipped because this manager has no predictive item animations.
        if (getItemCount() <= 0 || state.isPreLayout()) return; // Do nothing if no items.

        detachAndScrapAttachedViews(recycler);

        // Compute the rect of every item
        for (int i = 0; i < getItemCount(); i++) {
            // Each itemBounds entry is read as four integers: x0, y0, x1, y1 in canvas units.
            List<Integer> photoBounds = (List<Integer>) layoutData.itemBounds.get(i);
            Point p0 = new Point(photoBounds.get(0), photoBounds.get(1));
            Point p2 = new Point(photoBounds.get(2), photoBounds.get(3));
            float width = (p2.x - p0.x) * scale;
            // Extra margin around each item, proportional to its scaled width
            float spread = 0.1229508f * width;
            // Example: bounds (100,200)-(500,600) at scale 0.5 give width 200 and spread 24.59, so
            // w = h = ceil(249.18) = 250, left = (int)25.41 = 25, top = (int)75.41 = 75.
            int w =(int)Math.ceil(width + spread*2);
            int h =(int)Math.ceil((p2.y - p0.y) * scale + spread*2);
            int left = (int)(p0.x * scale - spread);
            int top =(int)(p0.y * scale - spread);
            Rect rect = rectCache.rects.get(i, null);
            if (rect == null) {
                rect = new Rect();
                rectCache.rects.put(i, rect);
            }
            rect.set(left, top, left + w, top + h);
        }
        // The max keeps the scrollable range at zero when the scaled canvas is smaller than the
        // view.
        contentWidth =(int) Math.max(this.viewportWidth, getVisibleWidth());
        contentHeight = (int) Math.max(this.viewportHeight, getVisibleHeight());
        layoutVisibleItems(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                     RecyclerView.State state) {
        // Clamping example: with scrollX 50, content 990 and visible 900, dx 80 is cut to 40 so
        // scrollX stops at 90; dx -150 from scrollX 100 becomes -100.
        detachAndScrapAttachedViews(recycler);

        // Perform scrolling logic
        if (scrollX + dx < 0)  dx = -scrollX;
        else if (scrollX + dx > contentWidth - getVisibleWidth()) {
            dx = contentWidth - getVisibleWidth() - scrollX;
        }
        offsetChildrenHorizontal(-dx);
        scrollX += dx;
        layoutVisibleItems(recycler, state);

        // Returning the clamped amount tells RecyclerView how much was consumed, so flings and
        // drags stop at the edges.
        return dx;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                           RecyclerView.State state) {
            detachAndScrapAttachedViews(recycler);

            // Perform scrolling logic
            if (scrollY + dy < 0)  dy = -scrollY;
            else if (scrollY + dy > contentHeight - getVisibleHeight()) {
                // Same clamp as horizontally, so scrollY stays within 0 to contentHeight minus the
                // visible height.
                dy = contentHeight - getVisibleHeight() - scrollY;
            }

            offsetChildrenVertical(-dy);
            scrollY += dy;
            layoutVisibleItems(recycler, state);

            return dy;

    }

    @Override
    public boolean canScrollHorizontally() {
        // Both directions return true so the gallery can be panned freely in two dimensions.
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
