/*
 * A grid cell that splits itself into drop zones for drag-and-drop page arranging. A global layout
 * listener recomputes the zone rectangles from the current size after every layout. checkHitArea
 * maps a point in the view's own coordinates to a zone code. The cell also carries per-item flags
 * and the sorted position the grid assigns to it.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

public class CALDragGridItemView extends FrameLayout {
    public static final int DEFAULT_STATE = 0;
    /**
     * 放置区域
     **/
    public RectF itemRect = new RectF();
    /**
     * 左落点区域
     **/
    public RectF leftRect = new RectF();
    /**
     * 上落点区域
     **/
    public RectF topRect = new RectF();
    /**
     * 右落点区域
     **/
    public RectF rightRect = new RectF();
    /**
     * 页面排列--->排序后的item order
     **/
    public int index = -1;

    public CALDragGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewTreeObserver vto = getViewTreeObserver();
        // Runs after every layout pass, so the zones follow any resize.
        vto.addOnGlobalLayoutListener(this::updateDropAreas);
    }

    public CALDragGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this::updateDropAreas);
    }

    /** The drop areas from the item's size: left and right thirds, the top half of the middle third. */
    public final void updateDropAreas() {
        // Example: a 300x200 item gives left x 0-100, right x 200-300, and top x 100-200 with y
        // 0-100. The lower middle belongs to no zone.
        int w = getWidth(), h = getHeight();
        itemRect.set(0, 0, w, h);
        leftRect.set(0, 0, w / 3f, h);
        rightRect.set(w * 2 / 3f, 0, w, h);
        topRect.set(w / 3f, 0, w * 2 / 3f, h / 2f);
    }

    /**
     * 检测View处于的是哪个区域.
     **/
    public final int checkHitArea(int x, int y) {
        // Before the first layout the rects are empty, so every point counts as area 1.
        if(leftRect.isEmpty() || topRect.isEmpty() || rightRect.isEmpty()) {
            Logger.e("CALDragGridItemView", "checkHitArea--->rect is null!");
            return 1;
        }
        int hitArea;
        // Codes: 3 is top, 2 is left, 4 is right, and 1 is anything else, such as the lower middle
        // third. Top is tested first.
        if (topRect.contains((float) x, (float) y)) {
            hitArea = 3;
        } else if (leftRect.contains((float) x, (float) y)) {
            hitArea = 2;
        } else if (rightRect.contains((float) x, (float) y)) {
            hitArea = 4;
        } else {
            hitArea = 1;
        }

        Logger.e("DragGridViewNew", "onSwapItem_Merge--->ret = " + hitArea);
        return hitArea;
    }



    public boolean isTextOnly;
    public int photoSlotCount = 0;

    public boolean hasPhotoAdded;

    public void setHasPhotoAdded(boolean flag) {
        hasPhotoAdded = flag;
    }

    public boolean merging;

    public void setMerging(boolean flag) {
        merging = flag;
    }

    public void setDisallowInterrupt(boolean flag) {
    }

    public int getIndex() {
        return index;
    }


    public void setIsTextOnly(boolean flag) {
        isTextOnly = flag;
    }

    public void setPhotoSlotCount(int count) {
        photoSlotCount = count;
    }

    public int getPhotoSlotCount() {
        return photoSlotCount;
    }

    public void setIndex(int i) {
            Logger.d("CALDragGridItemView", (new StringBuilder("setIndex--->index: ")).append(i).append(", w = ").append(getWidth()).append(", h = ").append(getHeight()).toString());
        index = i;
    }


}
