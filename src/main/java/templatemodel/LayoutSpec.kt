package templatemodel

import org.json.JSONObject
import templates.Template

/** A layout of a template: its photo slots and the overlay they sit in. */
class LayoutSpec(val json: JSONObject) {
    val id: String = json.optString("id")
    val overlay: String = json.optString("overlay")
    val slots: List<LayoutItem> = Template.objects(json.optJSONArray("slots")).map { LayoutItem(it) }
}

/**
 * A photo slot: its name and place (fractions of the overlay), a preset picture it may start with
 * (replaceable or not) and whether photos in it lose their background.
 */
class LayoutItem(json: JSONObject) {
    val slotId: String = json.optString("name")
    val x = json.optDouble("x", 0.0).toFloat()
    val y = json.optDouble("y", 0.0).toFloat()
    val w = json.optDouble("w", 1.0).toFloat()
    val h = json.optDouble("h", 1.0).toFloat()
    val presetImage: String? = json.optString("preset_image")
    val replaceable = json.optBoolean("replaceable")
    val removeBackground = json.optBoolean("remove_background")
}

/** The product picture a layout's slots sit in, at its size; [url] is its picture. */
class Overlay(val json: JSONObject) {
    val key: String = json.optString("key")
    val url: String = json.optString("url")
    val width = json.optDouble("width", 1000.0).toFloat()
    val height = json.optDouble("height", 1000.0).toFloat()
    /** The overlay's own settings (static pictures, page placement). */
    val layoutJson: JSONObject? = json.optJSONObject("layout")
    /** Sample pictures shown before a design's own previews are made. */
    val previewList: List<String> = Template.strings(json.optJSONArray("preview_list"))
}
