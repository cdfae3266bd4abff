package ij

import org.json.JSONObject

/** A page of a multi-page template, as the product data gives it. */
class TemplateItem(val json: JSONObject)
