package ii

import org.json.JSONArray
import org.json.JSONObject

/**
 * A designer page or form as the server describes it (data file "designer.json"): its JSON, the
 * elements on it (builders, by name), its call-to-action and banner switches and its styles.
 */
class FormModel(val name: String, val json: JSONObject = JSONObject()) {
    val builders: Map<String, FormModelBuilder> = json.optJSONObject("elements")?.let { e ->
        e.keys().asSequence().associateWith { FormModelBuilder(e.optJSONObject(it)) }
    } ?: emptyMap()
    /** The page's own element settings. */
    val builder: FormModelBuilder? = json.optJSONObject("builder")?.let { FormModelBuilder(it) }
    val liveBanner = Toggle.of(json.optJSONObject("live_banner"))
    val ctaButton = Toggle.of(json.optJSONObject("cta_button"))
    val noThanks = Toggle.of(json.optJSONObject("no_thanks"))
    val styles: Map<String, Style> = json.optJSONObject("styles")?.let { s ->
        s.keys().asSequence().associateWith { Style(s.optString(it)) }
    } ?: emptyMap()
    val components: Map<String, Component> = json.optJSONObject("components")?.let { c ->
        c.keys().asSequence().associateWith { Component(c.optJSONObject(it) ?: JSONObject()) }
    } ?: emptyMap()

    /** A shown-or-not page element with its text and colour. */
    class Toggle(val visible: Boolean, val text: String?, val color: String?) {
        companion object {
            fun of(j: JSONObject?) = j?.let { Toggle(it.optBoolean("visible"), it.optString("text"), it.optString("color")) }
        }
    }

    class Style(val value: String)

    class Component(j: JSONObject) {
        val enabled = j.optBoolean("enabled")
        val message: String = j.optString("message")
    }

    /** One element's settings; the form builder takes its widgets from [json] ("widgets"). */
    class FormModelBuilder(var json: JSONObject? = null) {
        val color: String? get() = json?.optString("color")
        val backgroundColor: String? get() = json?.optString("background_color")
    }

    /** One form field: its key, widget type, texts, checks and the fields it depends on. */
    class FormParams(val json: JSONObject) {
        val type: String = json.optString("type")
        val formKey: String = json.optString("key")
        val required = json.optBoolean("required")
        val title: String = json.optString("title")
        val subTitle: String? = json.optString("sub_title")
        val hint: String? = json.optString("hint")
        val info: String? = json.optString("info")
        val regex: String? = json.optString("regex")
        val maxLength = json.optInt("max_length")
        var value: Any? = json.opt("value")
        val defaultValue: Any? = json.opt("default_value")
        val affectsPrice = json.optBoolean("affects_price")
        val defaultSelectIndex = json.optInt("default_select_index", -1)
        val selectedValue: Any? = json.opt("selected_value")
        val defaultSelection = json.optInt("default_selection", -1)
        val position = json.optInt("position")
        val data: List<String> = strings(json.optJSONArray("data"))
        val valueMap: Map<String, String>? = json.optJSONObject("value_map")?.let { m -> m.keys().asSequence().associateWith { m.optString(it) } }
        val dropDownDataList: List<DropDownData> = json.optJSONArray("options")?.let { a ->
            (0 until a.length()).map { DropDownData(a.optJSONObject(it).optString("id"), a.optJSONObject(it).optString("name")) }
        } ?: emptyList()
        val colorHex: String? = json.optString("color")
        val showPrice = json.optBoolean("show_price")
        val errorMessage: String? = json.optString("error_message")
        val yearRange = json.optInt("year_range")
        val dependents: List<Dependent> = json.optJSONArray("dependents")?.let { a ->
            (0 until a.length()).map { a.optJSONObject(it) }.map { Dependent(it.optString("key"), (it.optJSONArray("enable_values") ?: JSONArray()).let { v -> (0 until v.length()).map { i -> v.get(i) } }) }
        } ?: emptyList()

        private fun strings(a: JSONArray?) = a?.let { (0 until it.length()).map { i -> it.optString(i) } } ?: emptyList()
    }

    /** A field this one depends on, and the values of it that enable this one. */
    class Dependent(val formKey: String, val enableValues: List<Any>)

    class DropDownData(val id: String, val name: String) {
        override fun toString() = name
    }
}
