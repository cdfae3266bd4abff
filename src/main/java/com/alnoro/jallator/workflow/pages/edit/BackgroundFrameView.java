/*
 * Paints a solid fill inside a content rectangle and a mask in a shared background colour around
 * it, from rectangles derived from the content rect, border width and photo-frame flag. Callers
 * set the content rect, colours, width and flag through the setters. onDraw does nothing until a
 * content rect exists. It then builds the rectangles once, through updateRects, only while
 * frameRect is null. The setters never clear frameRect, so later changes to the inputs show only
 * after updateRects is called again.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundFrameView extends View {
    public boolean hasPhotoFrameFlag = false;
    public int spaceColor;
    /**
     * Content rect inset by twice borderWidth on every side and filled with spaceColor. Its being
     * null is also what tells onDraw the rectangles still need building.
     */
    public RectF frameRect;
    /**
     * This and the next three bands cover the area between the outer bounds and the frame outline,
     * and are filled with commonBackgroundColor.
     */
    public RectF topBorderRect;
    public RectF bottomBorderRect;
    public RectF leftBorderRect;
    public RectF rightBorderRect;
    public int commonBackgroundColor;
    public float borderWidth;
    public Paint paint = new Paint();
    public RectF contentRect;

    public BackgroundFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Every rectangle is derived from contentRect, so without it there is nothing to lay out
        // and updateRects could not run.
        if(contentRect == null) return;

        if(frameRect == null){
            updateRects();
        }

        // draw space color
        paint.setColor(spaceColor);
        paint.setStyle(Paint.Style.FILL);
        // The inner fill never overlaps the bands, which start outside the frame outline.
        canvas.drawRect(frameRect, paint);

        paint.setColor(commonBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(topBorderRect, paint);
        canvas.drawRect(bottomBorderRect, paint);
        canvas.drawRect(leftBorderRect, paint);
        canvas.drawRect(rightBorderRect, paint);
    }


    /**
     * Example without the photo flag: contentRect (100,100,500,400) and borderWidth 5 give
     * frameRect (110,110,490,390) and an outline of (95,95,505,405). The top band is then
     * (0,0,width,95) and the left band is (0,95,95,405). The ring from 95 to 110 is left unpainted
     * by this view.
     */
    public final void updateRects(){
        final RectF frame;
        final RectF view;
        // With the flag set, the bounds and the outline are both the content rect. Every band then
        // has zero height or width, and only the inset fill shows.
        if(hasPhotoFrameFlag){
            frameRect = new RectF(contentRect.left + 2 * borderWidth, contentRect.top + 2 * borderWidth, contentRect.right - 2 * borderWidth,
                    contentRect.bottom - 2 * borderWidth);
            view = contentRect;
            frame = contentRect;
        }else {
            frameRect = new RectF(contentRect.left + 2 * borderWidth, contentRect.top + 2 * borderWidth, contentRect.right - 2 * borderWidth,
                    contentRect.bottom - 2 * borderWidth);
            // Before layout getWidth and getHeight are 0, which would make the bands degenerate.
            view = new RectF(0, 0, getWidth(), getHeight());
            frame = new RectF(contentRect.left - borderWidth, contentRect.top - borderWidth, contentRect.right + borderWidth,
                    contentRect.bottom + borderWidth);
        }

        // top
        topBorderRect = new RectF(view.left, view.top, view.right, frame.top);
        // bottom
        bottomBorderRect = new RectF(view.left, frame.bottom, view.right, view.bottom);
        // left
        leftBorderRect = new RectF(view.left, frame.top, frame.left, frame.bottom);
        // right
        rightBorderRect = new RectF(frame.right, frame.top, view.right, frame.bottom);
    }

    public RectF getFrameRect(){
        return frameRect;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Stores the reference only. The rectangles are rebuilt only when updateRects runs.
     */
    public void setContentRect(RectF contentRect) {
        this.contentRect = contentRect;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth){
        this.borderWidth = borderWidth;
    }

    public int getCommonBackgroundColor() {
        return commonBackgroundColor;
    }

    public void setCommonBackgroundColor(int maskColor) {
        this.commonBackgroundColor = maskColor;
    }

    public void setSpaceColor(int spaceColor) {
        this.spaceColor = spaceColor;
    }

    public int getSpaceColor() {
        return spaceColor;
    }

    public void setHasPhotoFrameFlag(boolean hasPhotoFrameFlag){
        this.hasPhotoFrameFlag = hasPhotoFrameFlag;
    }
}
