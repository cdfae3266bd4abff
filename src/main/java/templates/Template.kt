package templates

import android.graphics.RectF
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

    /** The pages of a product printed on several faces, each laid out at its share of the preview. */
    val pages: List<Page> = objects(json.optJSONArray("pages")).map { Page(it) }

    fun getPage(name: String?): Page = pages.first { it.name == name }

    /** A named region of the overlay (in overlay pixels), as "regions" gives it. */
    fun getRect(name: String?): RectF? = json.optJSONObject("regions")?.optJSONObject(name ?: "")?.let {
        val x = it.optDouble("x").toFloat()
        val y = it.optDouble("y").toFloat()
        RectF(x, y, x + it.optDouble("width").toFloat(), y + it.optDouble("height").toFloat())
    }

    /** A page: its layouts and overlay carry [suffix]; its size and place are fractions of the whole. */
    class Page(json: JSONObject) {
        val name: String = json.optString("name")
        val suffix: String = json.optString("suffix")
        val widthRatio = json.optDouble("width_ratio", 1.0).toFloat()
        val heightRatio = json.optDouble("height_ratio", 1.0).toFloat()
        val leftRatio = json.optDouble("left_ratio", 0.0).toFloat()
        val topRatio = json.optDouble("top_ratio", 0.0).toFloat()
    }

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
