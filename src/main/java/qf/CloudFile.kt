package qf

import com.google.gson.JsonObject

/** A OneDrive item as Microsoft Graph describes it. */
data class CloudFile(val id: String?, val name: String?, val mimeType: String?, val downloadUrl: String?, val thumbnailUrl: String?) {
    companion object {
        fun from(json: JsonObject) = CloudFile(
            json.get("id")?.asString, json.get("name")?.asString,
            json.getAsJsonObject("file")?.get("mimeType")?.asString,
            json.get("@microsoft.graph.downloadUrl")?.asString,
            json.getAsJsonArray("thumbnails")?.firstOrNull()?.asJsonObject?.getAsJsonObject("medium")?.get("url")?.asString
        )
    }
}
