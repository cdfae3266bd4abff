/*
 * A thumbnail image view that draws a border around its edge only when the cell is both selectable
 * and PAGE_SELECTED. reset clears both of those so that a reused cell starts without a border.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Photo thumbnail with a selection border. */
public class BorderImageView extends AppCompatImageView {
    public enum BORDER_IMAGE_STATUS { NO_CHANGES }

    public enum SelectionState { NONE_SELECTED, PAGE_SELECTED }

    private final Paint borderPaint = new Paint();
    /**
     * False by default, so no border is drawn until a caller enables selection.
     */
    private boolean canSelected;
    private SelectionState selectionState = SelectionState.NONE_SELECTED;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to an unselected cell, as before a new photo is bound. */
    public void reset() {
        canSelected = false;
        selectionState = SelectionState.NONE_SELECTED;
        invalidate();
    }

    public void setCanSelected(boolean canSelected) {
        this.canSelected = canSelected;
        invalidate();
    }

    /** A selected cell gets a border a twentieth of its size wide. */
    public void setSelectionState(SelectionState state, boolean animate, int size) {
        selectionState = state;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.rgb(0, 120, 215));
        // The width has a floor of 2: a size of 200 gives 10, and a size of 30 gives 1.5, which is
        // raised to 2.
        borderPaint.setStrokeWidth(Math.max(2, size / 20f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both conditions are needed, so selecting a cell that cannot be selected draws nothing.
        if (canSelected && selectionState == SelectionState.PAGE_SELECTED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }
}
