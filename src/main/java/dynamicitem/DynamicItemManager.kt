package dynamicitem

import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem

/** The designs being made, one per template. */
class DynamicItemManager private constructor() {
    val items = LinkedHashMap<String, DynamicItem>()

    /** The template's design; a new, empty one the first time. */
    fun getItem(templateId: String): DynamicItem = items.getOrPut(templateId) { DynamicItem(templateId) }

    fun findItem(templateId: String?): DynamicItem? = items[templateId]

    companion object {
        private val instance = DynamicItemManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
