/*
 * A FrameLayout header whose background colour setBlurEnable switches on or off, and which draws a
 * one-pixel divider over its children when setShowBottomLine asks for it.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zalrolix.easytiles.ww.R

/** The translucent header over the gallery list, with an optional line along its bottom. */
class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var showBottomLine = false
    private val linePaint = Paint().apply { color = context.getColor(R.color.g_color_divider) }

    init {
        setWillNotDraw(false)
        setBlurEnable(true)
    }

    fun setBlurEnable(enable: Boolean) {
        setBackgroundColor(context.getColor(if (enable) R.color.g_color_blur else android.R.color.transparent))
    }

    fun setShowBottomLine(show: Boolean) {
        // An unchanged value skips the redraw.
        if (show == showBottomLine) return
        showBottomLine = show
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after the children so it stays on top; the rect covers the bottom pixel row, y 119
        // to 120 for a height of 120.
        if (showBottomLine) canvas.drawRect(0f, height - 1f, width.toFloat(), height.toFloat(), linePaint)
    }
}
