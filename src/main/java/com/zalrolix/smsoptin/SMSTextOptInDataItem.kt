/*
 * Gson model for one SMS opt-in item: header image URLs in two sizes, placeholder and footer text,
 * two button labels, and a list of key-to-link click entries.
 */
package com.zalrolix.smsoptin

import com.google.gson.annotations.SerializedName

data class SMSTextOptInDataItem(
    @SerializedName("header_url")
    var headerUrl: String,
    @SerializedName("header_url_large")
    var headerUrlLarge: String,
    @SerializedName("placeholder")
    var placeHolder: String,
    @SerializedName("footer")
    var footer: String,
    @SerializedName("click")
    val click: List<SMSTextOptInClickData>,
    @SerializedName("personalize_btn")
    var personalizedBtnText: String,
    @SerializedName("no_thanks_btn")
    var noThanksBtnText: String,
)
