package templates

import ii.FormModel
import org.json.JSONObject

/** The designer data of the current product (pages, forms, templates and styles), as the server sends it. */
class TemplateManager private constructor() {
    var data = JSONObject()

    fun load(json: JSONObject) {
        data = json
    }

    fun getStyleConfig(): StyleConfig? = data.optJSONObject("style_config")?.let { StyleConfig(it) }

    /** A designer page by name; null when the product has none. */
    fun getPage(name: String): FormModel? = data.optJSONObject("pages")?.optJSONObject(name)?.let { FormModel(name, it) }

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
