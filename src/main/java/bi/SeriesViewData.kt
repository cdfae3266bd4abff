package bi

import org.json.JSONObject

/** One entry of a product's series: a series, or one of its choices ([type] names its children's kind). */
class SeriesViewData(val parent: SeriesViewData?, json: JSONObject) {
    val name: String? = json.optString("name")
    val label: String? = json.optString("label")
    val type: String = json.optString("type")
    val description: String? = json.optString("description")
    val price: Double = json.optDouble("price", 0.0)
    val images: List<String>? = json.optJSONArray("images")?.let { a -> List(a.length()) { a.getString(it) } }
    val children: List<SeriesViewData> = json.optJSONArray("children")?.let { a -> List(a.length()) { SeriesViewData(this, a.getJSONObject(it)) } } ?: emptyList()

    /** The lowest price among this entry and its choices. */
    val fromPrice: Double get() = (children.map { it.fromPrice } + price).filter { it > 0 }.minOrNull() ?: 0.0

    companion object {
        fun priceText(price: Double) = String.format(java.util.Locale.US, "$%.2f", price)
    }
}
