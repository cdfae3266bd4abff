/*
 * Gson model pairing a JSON "key" with its "link" for opt-in click entries.
 */
package com.zalrolix.smsoptin

import com.google.gson.annotations.SerializedName

data class SMSTextOptInClickData(
    @SerializedName("key")
    var key: String,
    @SerializedName("link")
    var link: String
)
