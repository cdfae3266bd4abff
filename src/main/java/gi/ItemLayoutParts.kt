package gi

import android.view.View
import android.widget.LinearLayout
import bh.PageItemInfo

enum class ItemUnitType { CIRCLE_COLOR, IMAGE, DESCRIBE, SQUARE }

/** How an option row places its units. */
interface LayoutStage {
    fun place(index: Int, count: Int, view: View, layout: LinearLayout, item: PageItemInfo)
}

/** Units share the row equally, [spacing] pixels apart. */
class SpacingLayoutStage(val mode: Int) : LayoutStage {
    var spacing = 0
    override fun place(index: Int, count: Int, view: View, layout: LinearLayout, item: PageItemInfo) {
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        if (index != count - 1) params.marginEnd = spacing
        layout.addView(view, params)
    }
}

/** Units keep their own width, packed at the start of the row. */
class CompressLayoutStage : LayoutStage {
    override fun place(index: Int, count: Int, view: View, layout: LinearLayout, item: PageItemInfo) {
        layout.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
}

fun interface PickChangedListener {
    fun onPickChanged(position: Int)
}
