package ug

import bh.SkuManager

/** Prices of the current product's SKUs. */
class PriceCalculator private constructor() {
    /** The SKU's price; 0 for a SKU the product doesn't have. */
    fun getPrice(key: String): Float = SkuManager.getInstance().config.skuList.firstOrNull { it.key == key }?.price ?: 0f

    companion object {
        private val instance = PriceCalculator()

        @JvmStatic
        fun getInstance() = instance
    }
}
