package templates

import android.content.Context
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.views.pcuview.PCUView

/** Builds the product preview (PCUView) of a design's layout at a given size. */
class PcuViewFactory private constructor() {

    /**
     * The view's parameters: its overlay picture ("overlay", a page's own where [page] is given) and
     * the overlay's size fitted into [width] x [height] ("overlay_layout").
     */
    fun getViewParams(item: DynamicItem, title: String?, width: Int, height: Int, page: Template.Page?): Map<String, Any> {
        val template = TemplateManager.getInstance().getTemplate(item.templateId)
        val key = item.layoutSpec().layoutKey() + (page?.suffix ?: "")
        val overlay = TemplateManager.getInstance().getOverlay(key, template)
        val scale = minOf(width / overlay.width, height / overlay.height)
        return mapOf(
            "overlay" to PCUView.ViewParams(overlay.url),
            "overlay_layout" to PCUView.OverlayLayout((overlay.width * scale).toInt(), (overlay.height * scale).toInt())
        )
    }

    /** The slot whose caption the next preview built edits (see PCUView.editSlotName). */
    @JvmField
    var editSlotName: String? = null

    fun getPhotoSlotIds(templateId: String, layoutId: String?): List<String> =
        TemplateManager.getInstance().getLayout(templateId, layoutId).slots.map { it.slotId }

    /** The layout's text slots: the layouts here have none. */
    fun getCaptionSlotIds(templateId: String, layoutId: String?): List<String> = emptyList()

    fun initView(
        context: Context, item: DynamicItem, params: Map<String, Any>, photoSlotIds: List<String>,
        captionSlotIds: List<String>, options: PCUView.ViewOptions, listener: PCUView.SlotListener?
    ): PCUView = PCUView(context).apply {
        val size = params["overlay_layout"] as PCUView.OverlayLayout
        viewParams = mapOf("overlay" to params["overlay"] as PCUView.ViewParams)
        slotListener = listener
        bind(item, size.width, size.height)
    }

    companion object {
        private val instance = PcuViewFactory()

        /** The layout's pictures over and under the photos: the layouts here have none. */
        @JvmStatic
        fun getExtraViews(templateId: String, layoutId: String?): ArrayList<Any> = ArrayList()

        @JvmStatic
        fun getFixedViews(templateId: String, layoutId: String?): ArrayList<Any> = ArrayList()

        @JvmStatic
        fun getInstance() = instance
    }
}
