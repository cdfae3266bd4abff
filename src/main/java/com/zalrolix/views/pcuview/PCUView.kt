package com.zalrolix.views.pcuview

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.FrameLayout
import android.widget.ImageView
import com.alnoro.jallator.workflow.pages.edit.ImageTouchView
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.MDPhotoEditHelper
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import ig.ImageLoader
import templates.TemplateManager

/**
 * The product preview of a design: its photos, each in its slot of the layout, under the template's
 * overlay picture. A tap on a slot goes to the slot listener.
 */
class PCUView(context: Context) : FrameLayout(context) {
    var item: DynamicItem? = null
    var slotListener: SlotListener? = null
    /** The overlay address per view name ("overlay"), where a page gives its own. */
    var viewParams: Map<String, ViewParams> = emptyMap()

    interface SlotListener {
        fun onLayoutChanged(view: PCUView)
        fun onSlotClick(view: PCUView, slotName: String)
        fun onLoadStart(view: PCUView)
        fun onLoadComplete(view: PCUView)
        fun onSlotLongClick(view: PCUView, slotName: String)
        fun onPhotoEdited(view: PCUView, slotName: String, photoEditHelper: MDPhotoEditHelper)
    }

    class ViewParams(var url: String?)

    /** The size the overlay is shown at. */
    class OverlayLayout(val width: Int, val height: Int)

    class ViewOptions(@JvmField var editable: Boolean, @JvmField var showSlots: Boolean, @JvmField var animate: Boolean, @JvmField var usePages: Boolean)

    /** A slot: the photo in it, movable and zoomable. */
    class PhotoView(context: Context, val slotName: String) : FrameLayout(context) {
        val imageTouchView = ImageTouchView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }

    /** Lays out the design at [width] x [height]: its slots with their photos, then the overlay over them. */
    fun bind(item: DynamicItem, width: Int, height: Int) {
        this.item = item
        removeAllViews()
        slotListener?.onLoadStart(this)
        val template = TemplateManager.getInstance().getTemplate(item.templateId)
        val layout = TemplateManager.getInstance().getLayout(item.templateId, item.layoutId)
        for (slot in layout.slots) {
            val photoView = PhotoView(context, slot.slotId)
            addView(photoView, LayoutParams((slot.w * width).toInt(), (slot.h * height).toInt()).apply {
                leftMargin = (slot.x * width).toInt()
                topMargin = (slot.y * height).toInt()
            })
            item.getPhoto(slot.slotId)?.let { MDCart.getInstance().findItem(it.cartItemId) }?.localPath?.let { path ->
                BitmapFactory.decodeFile(path)?.let { photoView.imageTouchView.setImageBitmap(it) }
            }
            photoView.setOnClickListener { slotListener?.onSlotClick(this, slot.slotId) }
            photoView.setOnLongClickListener { slotListener?.onSlotLongClick(this, slot.slotId); true }
        }
        val url = viewParams["overlay"]?.url ?: template.findOverlay(layout.overlay)?.url
        if (!url.isNullOrEmpty()) {
            addView(ImageView(context).also { it.id = R.id.overlay_view; ImageLoader.getInstance().display(it, url) }, LayoutParams(width, height))
        }
        slotListener?.onLoadComplete(this)
    }

    /** The caption views by slot name, and the slot whose caption is being edited. */
    private val captionMap = LinkedHashMap<String, PCUTextView>()
    var editSlotName: String? = null

    fun getCaptionMap(): Map<String, PCUTextView> = captionMap

    /**
     * Lays out the design (see [bind]) at the size in [params] ("overlay_layout", with its
     * "overlay"), then its caption in the layout's text slot; [onLoaded] runs once it is laid out.
     */
    fun bindViews(context: Context, params: Map<String, Any>, extraViews: List<Any>, fixedViews: List<Any>, options: ViewOptions, onLoaded: Runnable?) {
        val item = item ?: return
        val size = params["overlay_layout"] as OverlayLayout
        viewParams = mapOf("overlay" to params["overlay"] as ViewParams)
        bind(item, size.width, size.height)
        captionMap.clear()
        val slot = item.layoutSpec().getSlot()
        val caption = item.caption
        if (slot != null && caption != null) {
            val view = PCUTextView(context, caption, slot)
            val left = (slot.xRatio * size.width).toInt()
            val top = (slot.yRatio * size.height).toInt()
            caption.position.set(left.toFloat(), top.toFloat())
            addView(view, LayoutParams((slot.widthRatio * size.width).toInt(), (slot.heightRatio * size.height).toInt()).apply {
                leftMargin = left
                topMargin = top
            })
            captionMap[slot.name] = view
        }
        onLoaded?.run()
    }

    /** A design printed on several pages; here its pages share the one preview. */
    fun bindViewsWithPages(context: Context, params: Map<String, Any>, pages: List<Any>, pageViews: MutableList<Any>, extraViews: List<Any>, fixedViews: List<Any>, options: ViewOptions, onLoaded: Runnable?) {
        bindViews(context, params, extraViews, fixedViews, options, onLoaded)
        pageViews.add(this)
    }

    fun findPhotoView(slotName: String): PhotoView? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it is PhotoView && it.slotName == slotName } as PhotoView?
}
