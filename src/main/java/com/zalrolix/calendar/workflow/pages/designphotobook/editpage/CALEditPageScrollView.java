package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/** The page editor's scroller: the user scrolls it only while the caption editor is open (it scrolls the text above the keyboard). */
public class CALEditPageScrollView extends NestedScrollView {
    private boolean shouldScroll;

    public CALEditPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldScroll(boolean shouldScroll) {
        this.shouldScroll = shouldScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return shouldScroll && super.onTouchEvent(ev);
    }
}
