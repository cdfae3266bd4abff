package com.alnoro.jallator.workflow.pages.selectsize;

import android.view.MotionEvent;

import java.util.TimerTask;

/**
 * Runs on the timer's thread once a scroll has rested for 100 ms; on the UI thread it tells the
 * end-scroll listener, unless the view has moved on or a finger is still down.
 */
final class ScrollTask extends TimerTask {
    private final FixedHorizontalScrollView view;
    private final int left;
    private final int oldLeft;

    ScrollTask(FixedHorizontalScrollView view, int left, int oldLeft) {
        this.view = view;
        this.left = left;
        this.oldLeft = oldLeft;
    }

    @Override
    public void run() {
        view.post(() -> {
            MotionEvent touch = view.lastTouchEvent;
            boolean fingerDown = touch != null && touch.getActionMasked() != MotionEvent.ACTION_UP
                    && touch.getActionMasked() != MotionEvent.ACTION_CANCEL;
            if (view.endScrollListener != null && left != oldLeft && view.getScrollX() == left && !fingerDown) {
                view.endScrollListener.onScrollEnd();
            }
        });
    }
}
