/*
 * Data holder pairing a raw Gson JsonObject payload with nullable message, result and ts values.
 */
package com.zalrolix.gallerylib.bean.zalrolix

import com.google.gson.JsonObject

data class ZalroLixServiceBean(
    val jsonObj: JsonObject?,
    val message: String?,
    val result: Boolean?,
    val ts: Long?
)
