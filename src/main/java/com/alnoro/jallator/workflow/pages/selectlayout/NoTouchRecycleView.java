/*
 * A RecyclerView that takes no touch input, so it can be shown and scrolled from code without
 * reacting to the user.
 */
package com.alnoro.jallator.workflow.pages.selectlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class NoTouchRecycleView extends RecyclerView {

    public NoTouchRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoTouchRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false without calling super drops every touch, so neither the list nor its
        // children see it.
        return false;
    }
}
