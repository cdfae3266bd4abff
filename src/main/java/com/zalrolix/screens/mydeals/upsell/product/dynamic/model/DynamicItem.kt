package com.zalrolix.screens.mydeals.upsell.product.dynamic.model

import java.io.File

/**
 * A design of a product template: its layout, the photos in its slots, the form the user filled
 * (as JSON) and the preview files made of it.
 */
class DynamicItem(val templateId: String, var layoutId: String? = null) {
    val photos = ArrayList<DynamicPhoto>()
    var applyToAll = false
    var ready = false
    var isMargin = false
    var usesFormPreview = false
    var formJson: String? = null
    val previewImages = ArrayList<File>()

    fun getPhoto(slotName: String?): DynamicPhoto? = photos.firstOrNull { it.slotName == slotName }

    fun primaryPhoto(): DynamicPhoto? = photos.firstOrNull()
}
