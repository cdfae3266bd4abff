package oe

import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import ve.GooglePhotosClient

/** Google Drive requests made with the signed-in Google account's token. */
class DriveClient private constructor() {
    var rootUrl = Drive.DEFAULT_ROOT_URL

    /** A file's current details (fresh links); null when not signed in or on failure. */
    fun fetchDriveFile(id: String): File? {
        val token = GooglePhotosClient.instance.credentialStore.accessToken ?: return null
        return try {
            Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance()) { it.headers.authorization = "Bearer $token" }
                .setRootUrl(rootUrl).setApplicationName("easytiles").build()
                .files().get(id).setFields("id,name,mimeType,thumbnailLink,webContentLink").execute()
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val instance = DriveClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
