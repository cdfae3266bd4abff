/*
 * Draws sixteen colour dots in rows of eight columns and lets a tap pick one. The constructor
 * places each dot's centre from the style, adds one hidden ring and sets a minimum height that
 * fits every row. onDraw then paints the dots. When a finger lifts, onTouchEvent takes the nearest
 * dot, moves the ring onto it, fills the ring with that colour and tells the listener, if there is
 * one.
 */
package com.zalrolix.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import device.DeviceUtils

/**
 * Colour dots in rows; a tap picks the nearest dot's colour, which the ring (the first touch
 * circle) then marks.
 */
class ColorPaletteView @JvmOverloads constructor(context: Context, private val style: PaletteStyle = PaletteStyle()) : FrameLayout(context) {
    class PaletteStyle {
        @JvmField var dotRadius = DeviceUtils.dp2px(12f)
        @JvmField var dotSpacing = DeviceUtils.dp2px(6f)
        @JvmField var padding = DeviceUtils.dp2px(8f)
        @JvmField var scale = 3.5f
    }

    class DotCoordinate(@JvmField val x: Float, @JvmField val y: Float, @JvmField val color: Int)

    fun interface OnColorPaletteClickListener {
        fun onColorClick(color: Int)
    }

    /** The ring marking the picked dot, filled with the picked colour. */
    class TouchCircleView(context: Context, private val radius: Float) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var innerColor = Color.TRANSPARENT
            private set

        fun setInnerCircleColor(color: Int) {
            innerColor = color
            invalidate()
        }

        /** Centres the ring on (x, y) of the palette. */
        fun moveTo(x: Float, y: Float) {
            visibility = VISIBLE
            // This view draws its circles around (radius, radius), so shifting it by radius puts
            // the ring's centre on (x, y).
            translationX = x - radius
            translationY = y - radius
        }

        override fun onDraw(canvas: Canvas) {
            paint.style = Paint.Style.FILL
            paint.color = innerColor
            // The fill reaches 0.7 of the radius. The outline sits at 0.9 with a stroke of 0.15,
            // which spreads half each side, so it ends at 0.975 and stays inside the view.
            canvas.drawCircle(radius, radius, radius * 0.7f, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = radius * 0.15f
            paint.color = Color.DKGRAY
            canvas.drawCircle(radius, radius, radius * 0.9f, paint)
        }
    }

    private val dots = ArrayList<DotCoordinate>()
    private val touchCircles = ArrayList<TouchCircleView>()
    private var listener: OnColorPaletteClickListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
        // This is the centre-to-centre distance. With the default 12 dp radius and 6 dp spacing it
        // is 30 dp.
        val step = style.dotRadius * 2 + style.dotSpacing
        // Dot i goes in column i % 8 and row i / 8. For i = 9 that is column 1, row 1, one step
        // right of and one step below the first dot.
        PALETTE.forEachIndexed { i, c ->
            dots += DotCoordinate(style.padding + style.dotRadius + (i % COLUMNS) * step.toFloat(), style.padding + style.dotRadius + (i / COLUMNS) * step.toFloat(), c)
        }
        val ringRadius = style.dotRadius * style.scale / 2.5f
        touchCircles += TouchCircleView(context, ringRadius).also { addView(it, LayoutParams((ringRadius * 2).toInt(), (ringRadius * 2).toInt())); it.visibility = INVISIBLE }
        // (16 + 7) / 8 rounds the row count up to 2, so the height covers both rows plus padding
        // above and below.
        minimumHeight = style.padding * 2 + ((PALETTE.size + COLUMNS - 1) / COLUMNS) * step
    }

    fun getTouchCircleViews(): List<TouchCircleView> = touchCircles

    fun setOnColorPaletteClickListener(l: OnColorPaletteClickListener?) {
        listener = l
    }

    /** The dot of exactly this colour (alpha left aside); null when the palette has none. */
    fun findDotCoordinate(color: Int): DotCoordinate? = dots.firstOrNull { it.color or BLACK == color or BLACK }

    fun getFirstColorDotCoordinate(): DotCoordinate? = dots.firstOrNull()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (d in dots) {
            paint.color = d.color
            canvas.drawCircle(d.x, d.y, style.dotRadius.toFloat(), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Squared distances pick the same dot as real distances would. A tap far from every
            // dot still picks the nearest one, and null only comes from an empty list.
            val dot = dots.minByOrNull { (it.x - event.x) * (it.x - event.x) + (it.y - event.y) * (it.y - event.y) } ?: return true
            touchCircles[0].moveTo(dot.x, dot.y)
            touchCircles[0].setInnerCircleColor(dot.color)
            listener?.onColorClick(dot.color)
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
        // view until ACTION_UP.
        return true
    }

    companion object {
        private const val COLUMNS = 8
        /**
         * Opaque black. OR-ing a colour with it forces alpha to FF, which is how findDotCoordinate
         * ignores alpha.
         */
        private const val BLACK = 0xFF000000.toInt()
        private val PALETTE = longArrayOf(
            0xFF1F1337, 0xFF000000, 0xFF616161, 0xFF9E9E9E, 0xFFFFFFFF, 0xFFD32F2F, 0xFFF06292, 0xFFFF9800,
            0xFFFFEB3B, 0xFF8BC34A, 0xFF388E3C, 0xFF00BCD4, 0xFF1E88E5, 0xFF303F9F, 0xFF7B1FA2, 0xFF795548
        ).map { it.toInt() }
    }
}
