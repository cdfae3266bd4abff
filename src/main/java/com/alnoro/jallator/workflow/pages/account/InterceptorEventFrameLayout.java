/*
 * Claims every touch event during dispatch, so child views inside this layout never receive
 * touches and each gesture is handled by the layout's own onTouchEvent instead.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptorEventFrameLayout extends FrameLayout {
    public InterceptorEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptorEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
}
