/*
 * Draws page dots centred in the view, sized from its height, and redraws whenever the count or
 * the current page changes.
 */
package com.zalrolix.screens.changelayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A row of dots, one per page, the current one dark. */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    var currentItem = 0
        private set

    fun setCount(count: Int) {
        this.count = count
        invalidate()
    }

    fun setCurrentItem(item: Int) {
        currentItem = item
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 4f
        // Each dot takes 4r (its diameter plus a 2r gap), with the last gap dropped. Width 100,
        // height 8 and three dots give r 2, start 40 and centres 42, 50 and 58.
        val start = (width - (count * 4 - 2) * r) / 2
        for (i in 0 until count) {
            paint.color = if (i == currentItem) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(start + r + i * 4 * r, height / 2f, r, paint)
        }
    }
}
