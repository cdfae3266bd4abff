package gi

import com.zalrolix.easytiles.ww.R

/** A quantity and the words for it ("1 card", "3 cards"); without [detail] the plural resource names it. */
data class LineHeightSpan(val quantity: Int, val detail: Detail? = null, val pluralRes: Int = R.plurals.md_qty_items) {
    class Detail(val singularText: String, val pluralText: String)
}
