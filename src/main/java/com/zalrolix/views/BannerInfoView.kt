/*
 * Fills a text view from a banner JSON object.
 */
package com.zalrolix.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import org.json.JSONObject

/** A text banner: its title over its message. */
class BannerInfoView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun bind(banner: JSONObject) {
        // An empty or missing title or message is dropped, so a lone one shows with no blank line.
        text = listOf(banner.optString("title"), banner.optString("message")).filter { it.isNotEmpty() }.joinToString("\n")
    }
}
