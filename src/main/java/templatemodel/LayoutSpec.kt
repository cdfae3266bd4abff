package templatemodel

import org.json.JSONObject
import templates.Template

/** A layout of a template: its photo slots and the overlay they sit in. */
class LayoutSpec(val json: JSONObject) {
    val id: String = json.optString("id")
    val overlay: String = json.optString("overlay")
    val slots: List<LayoutItem> = Template.objects(json.optJSONArray("slots")).map { LayoutItem(it) }
    val title: String = json.optString("title")
    /** Groups of slots that show one photo together (a linked layout); empty when none are. */
    val photoSlotsLinked: List<List<String>> = json.optJSONArray("photo_slots_linked")
        ?.let { a -> (0 until a.length()).map { Template.strings(a.getJSONArray(it)) } } ?: emptyList()
    val isLinked get() = photoSlotsLinked.isNotEmpty()
    /** The layout's text slot (its caption), if it has one. */
    fun getSlot(): com.zalrolix.screens.mydeals.upsell.base.basetemplate.TemplateSlot? =
        json.optJSONObject("text_slot")?.let { com.zalrolix.screens.mydeals.upsell.base.basetemplate.TemplateSlot(it) }
    private var key: String? = null

    /** How many slots one photo of a linked layout fills. */
    fun repeatCount() = photoSlotsLinked.firstOrNull()?.size ?: 1

    /** The overlay the layout sits in, unless another key was set. */
    fun layoutKey(): String = key ?: overlay

    fun setLayoutKey(key: String?) {
        this.key = key
    }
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
    private val bounds = json.optJSONObject("bounds")
    /** The printed area within the overlay, in its pixels; the whole overlay unless "bounds" says. */
    @JvmField val left = bounds?.optDouble("left", 0.0)?.toFloat() ?: 0f
    @JvmField val top = bounds?.optDouble("top", 0.0)?.toFloat() ?: 0f
    @JvmField val right = bounds?.optDouble("right", width.toDouble())?.toFloat() ?: width
    @JvmField val bottom = bounds?.optDouble("bottom", height.toDouble())?.toFloat() ?: height
    /** The overlay's own settings (static pictures, page placement). */
    val layoutJson: JSONObject? = json.optJSONObject("layout")
    /** Sample pictures shown before a design's own previews are made. */
    val previewList: List<String> = Template.strings(json.optJSONArray("preview_list"))
    /** The template region (see Template.getRect) the overlay shows. */
    val regionName: String? = json.optString("region")
    /** The overlay's blank left edge, in its own pixels. */
    val paddingLeft = json.optJSONObject("padding")?.optDouble("left", 0.0) ?: 0.0
}
