package com.zalrolix.screens.mydeals.upsell.product.dynamic.model

import com.zalrolix.common.MDCart
import templatemodel.LayoutSpec
import templates.TemplateManager
import java.io.File

/**
 * A design of a product template: its layout, the photos in its slots, the form the user filled
 * (as JSON) and the preview files made of it.
 */
class DynamicItem(val templateId: String, var layoutId: String? = null) {
    var photos = ArrayList<DynamicPhoto>()
    /** The cart items of the photos, and the slots they fill (see [refresh]). */
    var cartItems = ArrayList<MDCart.MDCartItem>()
    val slotNames = ArrayList<String>()
    var applyToAll = false
    var ready = false
    var isMargin = false
    var usesFormPreview = false
    var formJson: String? = null
    val previewImages = ArrayList<File>()
    /** The caption in the layout's text slot; a new one from the slot until one is applied. */
    var caption: DynamicCaption? = null
        get() = field ?: layoutSpec().getSlot()?.let { DynamicCaption.of(it) }?.also { field = it }

    fun applyCaption(caption: DynamicCaption) {
        this.caption = caption
    }

    fun getPhoto(slotName: String?): DynamicPhoto? = photos.firstOrNull { it.slotName == slotName }

    fun primaryPhoto(): DynamicPhoto? = photos.firstOrNull()

    /** The layout, or the template's default one. */
    fun layoutSpec(): LayoutSpec = TemplateManager.getInstance().getLayout(templateId, layoutId)

    /** The same design with its own lists (the photos are shared), the cart items found from the cart. */
    fun copy(): DynamicItem = DynamicItem(templateId, layoutId).also {
        it.photos.addAll(photos)
        it.cartItems.addAll(photos.mapNotNull { p -> MDCart.getInstance().findItem(p.cartItemId) })
        it.formJson = formJson
    }

    /** Puts the photos in the layout's slots in order (a linked layout's photos keep theirs) and lists the filled slots. */
    fun refresh() {
        val spec = layoutSpec()
        if (!spec.isLinked) photos.forEachIndexed { i, p -> spec.slots.getOrNull(i)?.let { p.slotName = it.slotId } }
        slotNames.clear()
        photos.mapNotNullTo(slotNames) { it.slotName }
    }

    /** Takes the layout and photos of [item]. */
    fun updateFrom(item: DynamicItem) {
        layoutId = item.layoutId
        photos = ArrayList(item.photos)
        cartItems = ArrayList(item.cartItems)
        refresh()
    }

    fun clearLayout() {
        layoutId = null
    }
}
