package com.zalrolix.screens.mydeals.upsell.product.dynamic.model

/** A photo placed in a slot of a design: the slot, and the cart item that holds the photo. */
data class DynamicPhoto(var slotName: String? = null, var cartItemId: String? = null) {
    /** The cart item's id, as the cart hand-off names the photo. */
    val guid: String? get() = cartItemId
}
