package com.zalrolix.screens.mydeals.upsell.product.dynamic.template

import org.json.JSONObject

/** A product template as the server describes its option rows. */
object DynamicTemplate {
    /** One option row's settings ("item_unit_type", "is_border_hide"...). */
    class TemplateItemData(val addition: JSONObject?)
}
