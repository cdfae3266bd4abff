/*
 * Draws one dot per page of an attached ViewPager2 and repaints whenever the pager reports a newly
 * selected page.
 */
package com.zalrolix.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** A row of dots, one per page of its pager, the current one dark. */
class PcuPageIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var viewPager: ViewPager2? = null
        private set
    var currentPage = 0
    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPage = position
            invalidate()
        }
    }

    fun setViewPager(pager: ViewPager2) {
        // Registering only on a new pager keeps the callback from being added twice to the same
        // one.
        if (viewPager !== pager) {
            viewPager?.unregisterOnPageChangeCallback(pageCallback)
            pager.registerOnPageChangeCallback(pageCallback)
        }
        viewPager = pager
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val count = viewPager?.adapter?.itemCount ?: 0
        val r = height / 4f
        // Dots have radius r, a quarter of the height, with centres 4r apart, so the row is (4 *
        // count - 2) * r wide. Height 20 with 3 pages gives r = 5 and a 50 px row centred across
        // the width.
        val start = (width - (count * 4 - 2) * r) / 2
        for (i in 0 until count) {
            paint.color = if (i == currentPage) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(start + r + i * 4 * r, height / 2f, r, paint)
        }
    }
}
