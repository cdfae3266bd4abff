package com.zalrolix.calendar.workflow.pages.changelayout

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/** One layout of the picker: the page thumbnail inside takes no touch, a tap picks the layout. */
class CALSelectLayoutViewGroup(context: Context) : FrameLayout(context) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = true
}
