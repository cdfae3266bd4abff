package templates

import org.json.JSONArray
import org.json.JSONObject
import templatemodel.LayoutSpec
import templatemodel.Overlay

/**
 * A product template: its name, picture, list order and categories; the layouts (photo slots) and
 * overlays (the product picture the slots sit in) of its designs, and the form the design asks for.
 */
class Template(val json: JSONObject) {
    val id: String = json.optString("id")
    val name: String = json.optString("name")
    val thumbnail: String = json.optString("thumbnail")
    val sortOrder = json.optInt("sort_order")
    val categories: List<String> = strings(json.optJSONArray("categories"))
    val accessoryId: String = json.optString("accessory_id")
    val productId: String = json.optString("product_id")
    val formJson: JSONObject? = json.optJSONObject("form")
    val layouts: List<LayoutSpec> = objects(json.optJSONArray("layouts")).map { LayoutSpec(it) }
    val overlays: List<Overlay> = objects(json.optJSONArray("overlays")).map { Overlay(it) }
    val defaultLayoutId: String? = json.optString("default_layout").ifEmpty { layouts.firstOrNull()?.id }

    fun getLayoutSpec(id: String?): LayoutSpec? = layouts.firstOrNull { it.id == id }

    fun findOverlay(key: String?): Overlay? = overlays.firstOrNull { it.key == key }

    companion object {
        fun strings(a: JSONArray?) = a?.let { (0 until it.length()).map { i -> it.optString(i) } } ?: emptyList()
        fun objects(a: JSONArray?) = a?.let { (0 until it.length()).map { i -> it.getJSONObject(i) } } ?: emptyList()
    }
}

/** A category of templates, shown in the category strip by [sort]. */
class TemplateCategory(val id: String, val name: String, val sort: Int)

/** The product's template categories, by id. */
class CategoryManager private constructor() {
    val categorySort = LinkedHashMap<String, TemplateCategory>()

    companion object {
        private val instance = CategoryManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
