package bh

import android.view.View
import org.json.JSONObject

/** One choice of a designer option row (a size, a colour...): its texts, prices and extra settings. */
class PageItemInfo(val json: JSONObject?) {
    val title: String? = json?.optString("title")
    val sizeTitle: String? = json?.optString("size_title")
    val size: String = json?.optString("size") ?: ""
    val description: String? = json?.optString("description")
    val priceLabel: String? = json?.optString("price_label")
    val extraJSON: JSONObject? = json?.optJSONObject("element_addition")
    var imageShape: String? = null
    var subtitleVisibility = View.VISIBLE

    /** The sale price when there is one, else the price. */
    fun effectivePrice(): Float {
        val sale = json?.optDouble("sale_price", 0.0) ?: 0.0
        return (if (sale > 0) sale else json?.optDouble("price", 0.0) ?: 0.0).toFloat()
    }
}
