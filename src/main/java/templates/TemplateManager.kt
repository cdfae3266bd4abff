package templates

import ii.FormModel
import org.json.JSONObject

/** The designer data of the current product (pages, forms, templates and styles), as the server sends it. */
class TemplateManager private constructor() {
    var data = JSONObject()
    val templates = LinkedHashMap<String, Template>()

    /** Takes a product's designer data: its templates, categories, pages and SKUs. */
    fun load(json: JSONObject) {
        data = json
        templates.clear()
        json.optJSONArray("templates")?.let { a -> for (i in 0 until a.length()) Template(a.getJSONObject(i)).let { templates[it.id] = it } }
        CategoryManager.getInstance().categorySort.clear()
        json.optJSONArray("categories")?.let { a ->
            for (i in 0 until a.length()) a.getJSONObject(i).let { c -> CategoryManager.getInstance().categorySort[c.optString("id")] = TemplateCategory(c.optString("id"), c.optString("name"), c.optInt("sort")) }
        }
        bh.SkuManager.getInstance().load(json.optJSONObject("product")?.optJSONArray("skus"))
        bh.AppConfig.getInstance().config = bh.AppConfig.Config(json.optJSONObject("config") ?: JSONObject())
    }

    fun getStyleConfig(): StyleConfig? = data.optJSONObject("style_config")?.let { StyleConfig(it) }

    /** A designer page by name; null when the product has none. */
    fun getPage(name: String): FormModel? = data.optJSONObject("pages")?.optJSONObject(name)?.let { FormModel(name, it) }

    fun getFormModel(name: String): FormModel? = getPage(name)

    /** How option tiles look: the price label instead of the price, a border colour. */
    class StyleConfig(json: JSONObject) {
        val showPriceLabel = json.optBoolean("show_price_label")
        val borderColor: String? = json.optString("border_color")
    }

    companion object {
        private val instance = TemplateManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
