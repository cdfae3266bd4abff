package qf

import model.GallerySource
import storage.CloudHttp

/** OneDrive requests (Microsoft Graph, at baseUrl) made with the signed-in account's token. */
class CloudFileClient private constructor() {
    var baseUrl = "https://graph.microsoft.com/v1.0/"

    /** An item's current details (fresh download URL); null when not signed in or on failure. */
    fun fetchMediaFile(id: String): CloudFile? =
        CloudHttp.getJson("${baseUrl}me/drive/items/$id?expand=thumbnails", OneDriveSource.instance.credentialStore.accessToken, source = GallerySource.GALLERY_SOURCE_ONEDRIVE)
            ?.let { CloudFile.from(it) }

    /** A folder's items ("root" for the drive's top), every page of them; null when signed out or on failure. */
    fun listChildren(folderId: String): List<CloudFile>? {
        val files = mutableListOf<CloudFile>()
        var url: String? = (if (folderId == ROOT_ID) "${baseUrl}me/drive/root" else "${baseUrl}me/drive/items/$folderId") + "/children?expand=thumbnails"
        while (url != null) {
            val page = CloudHttp.getJson(url, OneDriveSource.instance.credentialStore.accessToken, source = GallerySource.GALLERY_SOURCE_ONEDRIVE) ?: return null
            page.getAsJsonArray("value")?.forEach { files += CloudFile.from(it.asJsonObject) }
            url = page.get("@odata.nextLink")?.asString
        }
        return files
    }

    companion object {
        const val ROOT_ID = "root"
        private val instance = CloudFileClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
