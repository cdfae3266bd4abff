/*
 * Debounces horizontal scrolling: each scroll change cancels the pending Timer and schedules a
 * ScrollTask 100 ms later with the new and old x positions, so the task fires only once scrolling
 * pauses for that long. A java.util.Timer runs its task on its own background thread, not the UI
 * thread. The timer is cancelled when the view leaves the window. Touch events are stored and
 * logged but otherwise handled by the framework.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.Timer;

import com.alnoro.wrenda.commonlibrary.tools.Logger;

public class FixedHorizontalScrollView extends HorizontalScrollView {

    public MotionEvent lastTouchEvent;
    public Timer scrollTimer = new Timer();
    public interface EndScrollListener {
        void onScrollStart();
        void onScrollEnd();
    }

    public EndScrollListener endScrollListener;

    public void setOnEndScrollListener(EndScrollListener listener) {
        endScrollListener = listener;
    }

    public FixedHorizontalScrollView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {

        try {
            if (scrollTimer != null) {
                // cancel drops the task still pending from the previous scroll change and ends
                // that timer's thread; purge clears cancelled tasks.
                scrollTimer.cancel();
                scrollTimer.purge();
            }
        } catch (Exception e) {
        } catch (java.lang.OutOfMemoryError e) {
        } finally {
            // Clearing the field in finally means a failed cancel still leads to a fresh timer
            // below.
            scrollTimer = null;
        }

        try {
            scrollTimer = new Timer();
            // Example: scroll changes at 0, 16 and 32 ms each reschedule, so only the last task
            // runs, at about 132 ms.
            scrollTimer.schedule(new ScrollTask(this, l, oldl), 100);
        } catch (Exception e) {
        } catch (java.lang.OutOfMemoryError e) {
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Keeps the most recent touch event; the event is still passed to super for normal
        // scrolling.
        lastTouchEvent = ev;
        Logger.d("test", "event = " + ev.getAction());
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            Logger.d("test", "up");
        }
        return super.onTouchEvent(ev);

    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollTimer != null) {
            // Stops any pending task so nothing fires after the view is detached.
            scrollTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

}
