/*
 * Scales each page by its distance from the centre: position 0 keeps full size, ±0.5 gives 0.925,
 * and ±1 or further gives 0.85.
 */
package ag

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Pages beside the current one shrink to 85%. */
class ScalePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 1f - 0.15f * abs(position).coerceAtMost(1f)
        page.scaleX = scale
        page.scaleY = scale
    }
}
