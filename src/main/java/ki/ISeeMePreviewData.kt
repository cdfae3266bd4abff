package ki

import org.json.JSONObject

/**
 * A book design's preview as the server made it for one form input ([params]): its cover, the
 * open-book background (spread), the inside pages, and which pages, hint and back cover to show.
 */
class ISeeMePreviewData(
    var cover: PreviewImage?,
    val spread: PreviewImage?,
    val inside: PreviewImage?,
    val pages: List<Int>,
    val showBackPage: Boolean,
    val hintImageUrl: String?,
    val showHintPage: Boolean
) {
    var params: Map<String, Any?>? = null
}

/** A preview picture; an inside picture holds [pageCount] pages side by side. */
class PreviewImage(val url: String, val pageCount: Int) {
    companion object {
        fun parse(json: JSONObject?) = json?.let { PreviewImage(it.optString("url"), it.optInt("page_count")) }
    }
}
