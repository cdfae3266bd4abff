/*
 * Tab indicator that detects when a horizontal scroll has come to rest after the finger lifts.
 * Each scroll change cancels the pending check and schedules a new one 100 ms later. When a check
 * fires and the last touch event was ACTION_UP, the listener receives the scroll x; otherwise the
 * check reschedules itself. Helpers convert between a tab index and a pixel offset by summing
 * image widths.
 */
package com.zalrolix.fplib.workflow.selectphoto.viewpagerindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.viewpagerindicator.IconTitlePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

public class FPTabPageIndicator extends IconTitlePageIndicator
{
    /**
     * Last touch event, written on the UI thread and read on the timer thread.
     */
    private MotionEvent event;
    /**
     * Replaced on every checkAgain and cancelled on detach.
     */
    private Timer ntimer = new Timer();
    private OnTabPageEndScrollListener mOnEndScrollListener;

    public FPTabPageIndicator(Context context)
    {
        super(context);
    }

    public FPTabPageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Synchronized because it is called from both the UI thread and the timer thread. Each call
     * cancels the previous task, so for scroll changes at 0, 40 and 80 ms, only the check due at
     * 180 ms runs.
     */
    public synchronized void checkAgain(final int x, final int oldX)
    {
        try
        {
            if (this.ntimer != null)
            {
                this.ntimer.cancel();
                this.ntimer.purge();
                // A cancelled timer cannot schedule again, so a fresh one is created below
                this.ntimer = null;
            }

            if (this.ntimer == null)
            {
                this.ntimer = new Timer();
            }

            ntimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {

                    if ((event != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
                        // Clearing the event makes one release produce a single end-scroll
                        // callback.
                        event = null;
                        if (mOnEndScrollListener != null)
                        {
                            mOnEndScrollListener.onEndScroll(FPTabPageIndicator.this, x);
                        }
                        return;
                    }

                    // While no up event has arrived, the check repeats every 100 ms; it stops when
                    // x is 0.
                    if (x != 0) {
                        checkAgain(x, oldX);
                    }
                }
            }, 100L);
        }
        catch (Exception e) {
        }
    }

    /**
     * Sums the widths of the tabs before the index; with widths 100 and 120, index 2 gives 220.
     */
    public int getCurrentLeftPos(int index)
    {
        int i = 0;
        for (int j = 0; j < index; j++) {
            i += getImageViewWidth(j);
        }
        return i;
    }

    /**
     * Returns the first tab whose right edge passes the position. With widths 100 and 120,
     * position 150 gives 1. A position beyond every width falls back to 0.
     */
    public int getIndexByPosition(int position)
    {
        int i = 0;
        for (int j = 0; j < getChildCount(); j++) {
            i += getImageViewWidth(j);
            if (i > position)
                return j;
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Content descriptions are numbered within each IcsLinearLayout child.
        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            if ((child instanceof IcsLinearLayout)) {
                for (int k = 0; k < ((IcsLinearLayout)child).getChildCount(); k++) {
                    ((IcsLinearLayout)child).getChildAt(k).setContentDescription("PhotoSource_" + k);
                }
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Every scroll change restarts the end-of-scroll countdown.
        checkAgain(scrollX, oldScrollX);
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    protected synchronized void onDetachedFromWindow()
    {
        // Cancels any pending check, so no callback fires after the view leaves the window.
        if (this.ntimer != null)
        {
            this.ntimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Stored for the timer task, which uses it to detect that the finger has lifted.
        this.event = motionEvent;
        Logger.d("test", "event = " + motionEvent.getAction());
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Logger.d("test", "up");
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setOnEndScrollListener(OnTabPageEndScrollListener listener)
    {
        this.mOnEndScrollListener = listener;
    }

    public static abstract interface OnTabPageEndScrollListener
    {
        public abstract void onEndScroll(FPTabPageIndicator indicator, int scrollX);
    }
}
