/*
 * A RecyclerView whose touch handling can be switched off. While noIntercept is true it neither
 * intercepts nor handles touch events and returns false for both; otherwise it behaves as a normal
 * RecyclerView.
 */
package com.zalrolix.screens.changelayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class NoInterceptRecyclerView : RecyclerView {
    var noIntercept = false
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle)

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return if (noIntercept) false else super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        return if (noIntercept) false else super.onTouchEvent(e)
    }
}
