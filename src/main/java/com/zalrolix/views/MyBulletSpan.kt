/*
 * Draws a filled circular bullet in the leading margin of the line where the span starts, using
 * the given radius and horizontal offset, and reserves room for it. The paint's style, and its
 * colour when hasColor is set, are saved before drawing and restored afterwards, so later text
 * drawing is unaffected.
 */
package com.zalrolix.views

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.BulletSpan

@Suppress("UNUSED")
class MyBulletSpan(private val margin: Int = 2,
                   private val offsetX: Int = 0, private val radius: Int = 4) : BulletSpan() {

    private val color = 0

    private val hasColor = false

    /**
     * The defaults, radius 4 and margin 2, reserve 2*4+2 = 10 px.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return 2 * radius + margin
    }

    override fun drawLeadingMargin(canvas: Canvas, paint: Paint, x: Int, dir: Int,
                                   top: Int, baseline: Int, bottom: Int,
                                   text: CharSequence, start: Int, end: Int,
                                   first: Boolean, layout: Layout?) {
        // Only the line where this span begins gets a bullet; later wrapped lines draw nothing.
        if ((text as Spanned).getSpanStart(this) == start) {
            val style = paint.style
            var oldColor = 0

            if (hasColor) {
                oldColor = paint.color
                paint.color = color
            }

            paint.style = Paint.Style.FILL

            if (layout != null) {
                val line = layout.getLineForOffset(start)
            }

            val yPosition = (top + bottom) / 2f
            // x is placed offsetX past the bullet radius, relative to the x argument and direction.
            val xPosition = (x + dir * (radius + offsetX)).toFloat()
            // With x = 0, dir = 1 and the defaults, the centre lands at x = 4, halfway between top
            // and bottom.
            canvas.drawCircle(xPosition, yPosition, radius.toFloat(), paint)

            if (hasColor) {
                paint.color = oldColor
            }

            paint.style = style
        }
    }

}
