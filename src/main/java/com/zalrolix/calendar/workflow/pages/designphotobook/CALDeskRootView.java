/*
 * Forwards each size change of this frame layout to one optional observer, after FrameLayout's own
 * handling; setting an observer replaces the previous one.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The root of the calendar's page screens: it tells its observer when its size changes. */
public class CALDeskRootView extends FrameLayout {
    public interface SizeChangedObserver {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public SizeChangedObserver sizeChangedObserver;

    public CALDeskRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        sizeChangedObserver = observer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The observer gets new and old sizes, e.g. a rotation from 1080x1920 passes w=1920,
        // h=1080, oldw=1080, oldh=1920.
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
