package yj

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.alnoro.jallator.AppContext
import device.DeviceUtils

/** VISIBLE for true; GONE for false, or INVISIBLE when [gone] is false. */
fun Boolean.toVisibility(gone: Boolean = true): Int = if (this) View.VISIBLE else if (gone) View.GONE else View.INVISIBLE

fun Int.resourceToColor(): Int = AppContext.getResource().getColor(this, null)

fun Int.resourceToString(): String = AppContext.getResource().getString(this)

/** [enabled] while the view is enabled, [disabled] otherwise. */
fun createColorStateList(enabled: Int, disabled: Int) = ColorStateList(
    arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()), intArrayOf(disabled, enabled)
)

/** A rounded 1dp outline of [color] (an input field's border). */
fun createRoundStroke(color: Int) = getDrawable(android.graphics.Color.TRANSPARENT, color, DeviceUtils.dp2px(4f), DeviceUtils.dp2px(1f))

fun getDrawable(fillColor: Int, strokeColor: Int, radius: Int, strokeWidth: Int) = GradientDrawable().apply {
    setColor(fillColor)
    setStroke(strokeWidth, strokeColor)
    cornerRadius = radius.toFloat()
}

/** [normal] when enabled, [pressed] (if any) while pressed, [disabled] when disabled. */
fun getSelectorDrawable(normal: Drawable, pressed: Drawable?, disabled: Drawable) = StateListDrawable().apply {
    if (pressed != null) addState(intArrayOf(android.R.attr.state_pressed), pressed)
    addState(intArrayOf(-android.R.attr.state_enabled), disabled)
    addState(intArrayOf(), normal)
}

object DrawableFactory {
    /** The drawable resource drawn into a PNG file of the app's cache. */
    @JvmStatic
    fun drawableToFile(context: android.content.Context, drawableId: Int): java.io.File {
        val drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId)!!
        val size = DeviceUtils.dp2px(48f)
        val bitmap = android.graphics.Bitmap.createBitmap(drawable.intrinsicWidth.takeIf { it > 0 } ?: size, drawable.intrinsicHeight.takeIf { it > 0 } ?: size, android.graphics.Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(android.graphics.Canvas(bitmap))
        return java.io.File(context.cacheDir, "drawable_$drawableId.png").also { f -> f.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
    }
}
