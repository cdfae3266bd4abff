package templates

import ii.FormModel
import org.json.JSONObject
import templatemodel.LayoutSpec
import templatemodel.Overlay
import typeface.FontInfo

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
        bh.ProductRegistry.getInstance().productCode = json.optJSONObject("product")?.optString("code")
        bh.ProductRegistry.getInstance().pcuInfo = bh.ProductRegistry.PcuInfo(json.optJSONObject("pcu") ?: JSONObject())
        fonts.clear()
        json.optJSONArray("fonts")?.let { a -> for (i in 0 until a.length()) fonts += font(a.getJSONObject(i)) }
        catalog.PreWrittenCatalog.getInstance().load(json.optJSONArray("pre_written"))
    }

    /** The product's caption fonts, the handwriting (RealScript) ones with their renderer id. */
    val fonts = ArrayList<FontInfo>()

    private fun font(j: JSONObject) = FontInfo(j.optString("name")).apply {
        fontFile = j.optString("file")
        rsFontId = j.optString("rs_font_id").ifEmpty { null }
        randomSeed = j.optInt("rs_random_seed")
        fontSize = j.optInt("rs_font_size")
        ratingWidth = j.optInt("rs_rating_width")
        ratingHeight = j.optInt("rs_rating_height")
        lineSpace = j.optDouble("rs_line_space", 0.0).toFloat()
    }

    /** A caption font by its name (the template's fonts are the product's). */
    fun findFont(name: String?, template: Template?): FontInfo? = fonts.firstOrNull { it.name == name }

    fun findRsFont(rsFontId: String?, fonts: List<FontInfo>): FontInfo? = fonts.firstOrNull { it.rsFontId == rsFontId }

    /** How the designer lays out a preview: 1 to 3 by pages, others as one view. */
    fun getDesignerMode(): Int = data.optInt("designer_mode")

    /** The templates, each of which may have a design. */
    fun getItemIds(): ArrayList<String> = ArrayList(templates.keys)

    /** The design being worked on, and the page of the offer it is on. */
    var selectedItemId: String? = null
    var currentTemplatePageId: String? = null
        private set

    fun setCurrentTemplatePageId(id: String?) {
        currentTemplatePageId = id
    }

    /** The SKU the user chose for the design (e.g. its cover). */
    var selectedSku: String? = null

    fun selectValue(sku: String) {
        selectedSku = sku
    }

    fun getTemplate(id: String?): Template = templates[id] ?: throw IllegalArgumentException("no template $id")

    /** A layout of the template, or its default one. */
    fun getLayout(templateId: String?, layoutId: String?): LayoutSpec = getTemplate(templateId).let { it.getLayoutSpec(layoutId) ?: it.getLayoutSpec(it.defaultLayoutId)!! }

    fun getOverlay(key: String?, template: Template): Overlay = template.findOverlay(key) ?: template.overlays.first()

    /** The layout's (first) slot in its overlay: its left and top and the overlay's width, in the overlay's units. */
    fun getSlotFrame(layoutId: String?, template: Template): SlotFrame {
        val layout = getLayout(template.id, layoutId)
        val overlay = getOverlay(layout.layoutKey(), template)
        val slot = layout.slots.first()
        return SlotFrame(slot.x * overlay.width, slot.y * overlay.height, overlay.width)
    }

    class SlotFrame(val left: Float, val top: Float, val width: Float)

    /** A page's settings (header, button, link); all hidden when the product has no such page. */
    fun getPageConfig(name: String) = PageConfig(data.optJSONObject("pages")?.optJSONObject(name) ?: JSONObject())

    /** The post-checkout offer's settings. */
    fun getCurrentPCU() = ConfigEntry(data.optJSONObject("pcu") ?: JSONObject())

    fun getCurrentProduct(): Product = Product(data.optJSONObject("product") ?: JSONObject())

    class PageConfig(json: JSONObject) {
        val header = toggle(json.optJSONObject("header"))
        val button = toggle(json.optJSONObject("button"))
        val linkText = toggle(json.optJSONObject("link_text"))
        val forceApplyAll = json.optBoolean("force_apply_all")

        private fun toggle(j: JSONObject?) = FormModel.Toggle.of(j) ?: FormModel.Toggle(false, null, null)
    }

    class ConfigEntry(json: JSONObject) {
        val dynamicEnabled = json.optBoolean("dynamic_enabled")
    }

    class Product(json: JSONObject) {
        val name: String = json.optString("name")
        val supportRemoveBackground = json.optBoolean("support_remove_background")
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
