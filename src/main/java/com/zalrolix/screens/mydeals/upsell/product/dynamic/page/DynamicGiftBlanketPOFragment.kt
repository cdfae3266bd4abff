package com.zalrolix.screens.mydeals.upsell.product.dynamic.page

import org.json.simple.JSONObject
import templates.TemplateManager

/** A designer page that ends the offer by handing the cart on: it prepares the cart, then uploads it. */
abstract class DynamicGiftBlanketPOFragment : DynamicFragment() {
    abstract fun prepareCart()

    abstract fun uploadCart(data: JSONObject, pcu: TemplateManager.ConfigEntry)
}
