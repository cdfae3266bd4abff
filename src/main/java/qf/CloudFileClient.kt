package qf

import storage.CloudHttp

/** OneDrive requests (Microsoft Graph) made with the signed-in account's token. */
class CloudFileClient private constructor() {
    var baseUrl = "https://graph.microsoft.com/v1.0/"

    /** An item's current details (fresh download URL); null when not signed in or on failure. */
    fun fetchMediaFile(id: String): CloudFile? =
        CloudHttp.getJson("${baseUrl}me/drive/items/$id?expand=thumbnails", OneDriveSource.instance.credentialStore.accessToken)
            ?.let { CloudFile.from(it) }

    companion object {
        private val instance = CloudFileClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
