package com.zalrolix.screens.mydeals.upsell

import org.json.JSONObject

/** One choice of an upsell option row: its title, price text and the element's extra settings. */
class UpsellItemInfo(val title: String?, val subtitle: String?, val elementAddition: JSONObject? = null)
