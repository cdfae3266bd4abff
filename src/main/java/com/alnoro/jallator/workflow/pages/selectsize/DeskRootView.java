/*
 * Reports each size change of this frame to one optional observer, then lets FrameLayout do its
 * own handling.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DeskRootView extends FrameLayout {

    public interface SizeChangedObserver {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public SizeChangedObserver sizeChangedObserver;


    public DeskRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The observer runs before super.onSizeChanged, so it sees the new size before the
        // layout's own size handling; with no observer the change is only passed on.
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h, oldw, oldh);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSizeChangedObserver(SizeChangedObserver observer) {
        this.sizeChangedObserver = observer;
    }
}
