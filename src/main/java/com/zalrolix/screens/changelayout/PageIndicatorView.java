package com.zalrolix.screens.changelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot a page, the current page's dot dark. */
public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = getResources().getDisplayMetrics().density * 3;
    private int count;
    private int currentItem;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize((int) (radius * 4 * count), widthSpec), resolveSize((int) (radius * 4), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentItem ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(radius * (4 * i + 2), getHeight() / 2f, radius, paint);
        }
    }
}
