/*
 * The view draws a rounded, blurred shadow rectangle under its drawable before the image itself.
 * Turning on drawShadow reserves bottom padding for the shadow. onDraw scales the drawable's
 * bounds to the view height minus that inset. It centers the result horizontally and narrows it by
 * the offset on each side. Software layering and FIT_XY scaling are set once in init.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import device.DeviceUtils

/**
 *  A Image Shadow container
 */
class ISeeMeShadowImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatImageView(context, attrs, defStyle) {
    /**
     * The setter replaces all padding, so any left, top or right padding set elsewhere is reset to
     * 0.
     */
    var drawShadow = false
        set(value) {
            field = value
            if (value) {
                setPadding(0, 0, 0, shadowBottomInset.toInt())
            } else {
                setPadding(0, 0, 0, 0)
            }
        }
    internal var shadowColor = Color.parseColor("#cc555555")
    internal var shadowPaint = Paint()
    internal var shadowBounds = RectF()
    internal val shadowRadius = DeviceUtils.dp2px(3f).toFloat()
    internal val shadowOffset = DeviceUtils.dp2px(2f).toFloat()
    internal val shadowBottomInset = DeviceUtils.dp2px(2f).toFloat()
    override fun onDraw(canvas: Canvas?) {
        // Example: drawable bounds 100x200, view 300x402, inset and offset 2px, paddingBottom 2.
        // The scale is (402-2)/200 = 2. So top = 0 and bottom = 400 - 2/2 = 399, using integer
        // division. Then left = (300-200)/2 + 2 = 52 and right = 52 + 200 - 4 = 248.
        if (drawShadow && drawable != null) {
            // The shadow layer is reapplied on each draw, so it picks up the current radius,
            // offset and color.
            shadowPaint.setShadowLayer(shadowRadius.toFloat(), shadowOffset, shadowOffset, shadowColor)

            val rect = drawable.copyBounds()
            val scaleToView = (height - shadowBottomInset) / rect.height()
            shadowBounds.top = rect.top * scaleToView
            shadowBounds.bottom = rect.bottom * scaleToView - paddingBottom / 2
            shadowBounds.left = (width - rect.width() * scaleToView) / 2f + shadowOffset
            shadowBounds.right = shadowBounds.left + rect.width() * scaleToView - shadowOffset * 2
            if (canvas != null) {
                canvas.drawRoundRect(shadowBounds, shadowRadius.toFloat(), shadowRadius.toFloat(), shadowPaint)
            }
        }

        // Called after the shadow so the image paints on top of it.
        super.onDraw(canvas)
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // Forces a redraw so the shadow bounds are recomputed from the new bitmap's drawable.
        invalidate()
    }

    init {
        shadowPaint.color = shadowColor
        // A shadow layer on non-text drawing such as drawRoundRect needs software rendering on
        // older Android versions, hence the software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setScaleType(ImageView.ScaleType.FIT_XY)
    }
}
