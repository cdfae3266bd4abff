package templates

import org.json.JSONObject

/** A product template: its name, picture, list order and the categories it is filed under. */
class Template(val json: JSONObject) {
    val id: String = json.optString("id")
    val name: String = json.optString("name")
    val thumbnail: String = json.optString("thumbnail")
    val sortOrder = json.optInt("sort_order")
    val categories: List<String> = json.optJSONArray("categories")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()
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
