package bh

import org.json.JSONObject

/** The product being designed, and the post-checkout offer (PCU) it is offered in: its pages and choice id. */
class ProductRegistry private constructor() {
    var productCode: String? = null
    var pcuInfo = PcuInfo(JSONObject())

    class PcuInfo(json: JSONObject) {
        val choiceId: String = json.optString("choice_id")
        val pages: List<Page> = json.optJSONArray("pages")?.let { a -> (0 until a.length()).map { Page(a.getJSONObject(it).optString("page_id")) } } ?: emptyList()
    }

    class Page(val pageId: String)

    fun getCurrentProduct() = productCode

    companion object {
        private val instance = ProductRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}
