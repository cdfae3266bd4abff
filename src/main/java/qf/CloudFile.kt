/*
 * Turns one Graph drive item's JSON into a flat record: id, name, media type, download and
 * thumbnail links, folder flag, image size and creation time. The OneDrive client builds one for
 * each item it lists or fetches.
 */
package qf

import com.google.gson.JsonObject

/** A OneDrive item as Microsoft Graph describes it; a folder has no mime type. */
data class CloudFile(
    val id: String?, val name: String?, val mimeType: String?, val downloadUrl: String?, val thumbnailUrl: String?,
    val isFolder: Boolean = false, val width: Int = 0, val height: Int = 0, val createdTime: String? = null
) {
    companion object {
        /**
         * Absent keys give null, or 0 for the width and height. Only the medium link of the first
         * thumbnail set is read.
         */
        fun from(json: JsonObject) = CloudFile(
            json.get("id")?.asString, json.get("name")?.asString,
            json.getAsJsonObject("file")?.get("mimeType")?.asString,
            json.get("@microsoft.graph.downloadUrl")?.asString,
            json.getAsJsonArray("thumbnails")?.firstOrNull()?.asJsonObject?.getAsJsonObject("medium")?.get("url")?.asString,
            json.has("folder"),
            json.getAsJsonObject("image")?.get("width")?.asInt ?: 0,
            json.getAsJsonObject("image")?.get("height")?.asInt ?: 0,
            json.get("createdDateTime")?.asString
        )
    }
}
