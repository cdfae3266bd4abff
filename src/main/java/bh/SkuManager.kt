package bh

import org.json.JSONArray

/** The SKUs the current product is sold as (e.g. its cover options), from the product data. */
class SkuManager private constructor() {
    var config = SkuCatalog(emptyList())

    /** Takes the product's "skus": [{"key", "label", "price"}...]. */
    fun load(skus: JSONArray?) {
        config = SkuCatalog((0 until (skus?.length() ?: 0)).map { skus!!.getJSONObject(it) }
            .map { SkuCatalog.Sku(it.optString("key"), it.optString("label"), it.optDouble("price", 0.0).toFloat()) })
    }

    companion object {
        private val instance = SkuManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class SkuCatalog(val skuList: List<Sku>) {
    class Sku(val key: String, val label: String?, val price: Float)
}
