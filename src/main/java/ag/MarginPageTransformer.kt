package ag

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/** Spaces pages by marginPx; a negative margin pulls the neighbours in. */
class MarginPageTransformer(private val marginPx: Int) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val pager = page.parent?.parent as? ViewPager2 ?: return
        val offset = marginPx * position
        if (pager.orientation == ViewPager2.ORIENTATION_HORIZONTAL) page.translationX = offset else page.translationY = offset
    }
}
