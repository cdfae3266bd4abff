/*
 * Draws a stroked outline around a content area, optional divider lines that split it into a row
 * by column grid, and a mask fill over everything outside the outline. As in the background view,
 * onDraw builds the rectangles through updateRects only while frameRect is null and contentRect is
 * set. updateRects chooses the layout in this order: easel bleeding, then photo frame, then
 * divider spacing, then a plain outline. In divider mode it also stores the step and gap from
 * PreviewSpacing.getSpacingFrame, and onDraw uses them to place the lines.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alnoro.jallator.workflow.pages.preview.PreviewSpacing;

import spacing.SpacingFrame;

public class FrameView extends View {

    public int maskColor;
    public int borderColor;
    public RectF frameRect;
    public RectF topBorderRect;
    public RectF bottomBorderRect;
    public RectF leftBorderRect;
    public RectF rightBorderRect;
    public RectF easelRect;
    public RectF contentRect;
    public float borderWidth;
    public int row;
    public int column;
    /**
     * Chooses how lines are placed. When false the frame is split evenly. When true the lines use
     * the step and gap stored by updateRects.
     */
    public boolean dividerWidth = false;
    /**
     * Size of one grid cell in divider mode. dividerGap is the line thickness in that mode, and
     * its default of 10 holds until updateRects overwrites it.
     */
    public float dividerStep;
    public float dividerGap = 10F;

    public float easelBleeding;

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public Paint paint = new Paint();
    public boolean needEaselBleeding = false;
    public boolean hasPhotoFrameFlag = false;

    public void setHasPhotoFrameFlag(boolean hasPhotoFrameFlag){
        this.hasPhotoFrameFlag = hasPhotoFrameFlag;
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(contentRect == null) return;

        // Update frame rects if not set.
        if(frameRect == null){
            updateRects();
        }

        // draw border
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        // A stroke is centred on the rectangle edge, so half of borderWidth lies on each side of
        // frameRect. updateRects offsets frameRect by half the width to account for this.
        canvas.drawRect(frameRect, paint);

        // draw gutters
        if(column > 0){
            if(!dividerWidth){
                paint.setStrokeWidth(2 * borderWidth);
                float w = frameRect.width() / column;
                for(int i = 1; i < column; i++){
                    float x = frameRect.left + w * i;
                    canvas.drawLine(x, frameRect.top, x, frameRect.bottom, paint);
                }
            }else {
                paint.setStrokeWidth(dividerGap);
                for(int i = 1; i < column; i++){
                    // Example: step 90 and gap 10 put the first line at left+95, the centre of the
                    // gap after the first cell. The line is exactly as thick as the gap.
                    float x = frameRect.left + (dividerStep + dividerGap) * i - dividerGap / 2;
                    canvas.drawLine(x, frameRect.top, x, frameRect.bottom, paint);
                }
            }
        }
        if(row > 0){
            if(!dividerWidth){
                paint.setStrokeWidth(2 * borderWidth);
                // Rows follow the same rule as columns, using the frame height instead of the
                // width.
                float h = frameRect.height() / row;
                for(int i = 1; i < row; i++){
                    float y = frameRect.top + h * i;
                    canvas.drawLine(frameRect.left, y, frameRect.right, y, paint);
                }
            }else {
                paint.setStrokeWidth(dividerGap);
                for(int i = 1; i < row; i++){
                    float y = frameRect.top + (dividerStep + dividerGap) * i - dividerGap / 2;
                    canvas.drawLine(frameRect.left, y, frameRect.right, y, paint);
                }
                paint.setStrokeWidth(borderWidth);
            }
        }

        // The mask is painted last, covering the half of any divider stroke that extends past the
        // outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        canvas.drawRect(topBorderRect, paint);
        canvas.drawRect(bottomBorderRect, paint);
        canvas.drawRect(leftBorderRect, paint);
        canvas.drawRect(rightBorderRect, paint);
    }

    /**
     * In easel mode the content rect is first inset by easelBleeding. Example: content
     * (100,100,500,400), bleeding 20 and border 4 give an easel of (120,120,480,380) and a
     * frameRect of (118,118,482,382). The stroke then covers 116 to 120, and the mask starts at
     * 116.
     */
    public final void updateRects(){
        final RectF frame;
        final RectF view;
        if(needEaselBleeding){
            easelRect = new RectF(contentRect.left + easelBleeding, contentRect.top + easelBleeding,
                    contentRect.right - easelBleeding, contentRect.bottom - easelBleeding);
            // we need to move the frame rect for easel border
            frameRect = new RectF(easelRect.left - borderWidth / 2, easelRect.top - borderWidth / 2,
                    easelRect.right + borderWidth / 2, easelRect.bottom + borderWidth / 2);
            view = new RectF(0, 0, getWidth(), getHeight());
            frame = new RectF(easelRect.left - borderWidth, easelRect.top - borderWidth, easelRect.right + borderWidth,
                    easelRect.bottom + borderWidth);

        }else{
            // Insetting by half the border keeps the whole stroke inside the content rect. The
            // bounds and outline equal the content rect, so all four mask bands have zero size.
            if(hasPhotoFrameFlag) {
                frameRect = new RectF(contentRect.left + borderWidth / 2, contentRect.top + borderWidth / 2, contentRect.right - borderWidth / 2,
                        contentRect.bottom - borderWidth / 2);
                view = contentRect;
                frame = contentRect;
            }else {
                if(dividerWidth){
                    // The grid rectangle, cell step and gap all come from the spacing helper,
                    // built from the content rect, row, column and border width.
                    SpacingFrame spacingFrame = PreviewSpacing.getSpacingFrame(contentRect, row, column, borderWidth);
                    dividerStep = spacingFrame.step;
                    dividerGap = spacingFrame.gap;
                    frameRect = spacingFrame.rect;
                }else {
                    // Outsetting by half the border makes the stroke's inner edge sit exactly on
                    // the content edge.
                    frameRect = new RectF(contentRect.left - borderWidth / 2, contentRect.top - borderWidth / 2,
                            contentRect.right + borderWidth / 2, contentRect.bottom + borderWidth / 2);
                }
                view = new RectF(0, 0, getWidth(), getHeight());
                // The outline is the outer edge of the stroke, so the mask starts where the stroke
                // ends, with no gap and no overlap.
                frame = new RectF(frameRect.left - borderWidth / 2, frameRect.top - borderWidth / 2,
                        frameRect.right + borderWidth / 2, frameRect.bottom + borderWidth / 2);
            }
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

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth){
        this.borderWidth = borderWidth;
    }

    public void setRow(int row){
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow(){
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void setDividerWidth(boolean isShowSplitterWidth) {
        this.dividerWidth = isShowSplitterWidth;
    }

    public RectF getFrameRect(){
        return frameRect;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Stores the reference without clearing frameRect. The rectangles are rebuilt only when
     * updateRects runs.
     */
    public void setContentRect(RectF contentRect) {
        this.contentRect = contentRect;
    }

    public void setEaselBleeding(float easelBleeding) {
        this.easelBleeding = easelBleeding;
    }

    public void setNeedEaselBleeding(boolean needEaselBleeding) {
        this.needEaselBleeding = needEaselBleeding;
    }

}
