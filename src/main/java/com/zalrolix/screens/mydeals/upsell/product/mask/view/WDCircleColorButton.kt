/*
 * Draws a filled circle in the button's colour and, while selected, a dark grey ring around it;
 * setSelected redraws so the ring shows or goes at once.
 */
package com.zalrolix.screens.mydeals.upsell.product.mask.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/** A round colour swatch; selected, it wears a ring. */
class WDCircleColorButton(context: Context, val color: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        // The shorter side sets the radius, so the circle fits a non-square view; in a 100 px view
        // r is 50, the fill reaches 40 and the ring, centred at 47.5 and 5 wide, spans 45 to 50,
        // leaving a gap.
        val r = minOf(width, height) / 2f
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawCircle(width / 2f, height / 2f, r * 0.8f, paint)
        if (isSelected) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = r * 0.1f
            paint.color = Color.DKGRAY
            canvas.drawCircle(width / 2f, height / 2f, r * 0.95f, paint)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
