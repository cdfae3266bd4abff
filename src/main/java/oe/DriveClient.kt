package oe

import com.google.api.client.http.HttpResponseException
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import lf.SourceEventRegistry
import model.GallerySource
import ve.GooglePhotosClient

/** Google Drive requests made with the signed-in Google account's token, to the API at rootUrl. */
class DriveClient private constructor() {
    var rootUrl = Drive.DEFAULT_ROOT_URL

    /** A Drive service with the account's current token. */
    val service: Drive
        get() {
            val token = GooglePhotosClient.instance.credentialStore.accessToken
            return Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance()) { it.headers.authorization = "Bearer $token" }
                .setRootUrl(rootUrl).setApplicationName("easytiles").build()
        }

    /** A file's current details (fresh links); null when not signed in or on failure. */
    fun fetchDriveFile(id: String): File? {
        if (GooglePhotosClient.instance.credentialStore.accessToken == null) return null
        return try {
            service.files().get(id).setFields(FIELDS).execute()
        } catch (e: Exception) {
            null
        }
    }

    /** A folder's files, all pages of them, folders and images alike. */
    fun listFolder(folderId: String): List<File> = try {
        val files = mutableListOf<File>()
        var token: String? = null
        do {
            val page = service.files().list().setQ("'$folderId' in parents and trashed = false")
                .setFields("nextPageToken,files($FIELDS)").setPageToken(token).execute()
            files += page.files.orEmpty()
            token = page.nextPageToken
        } while (token != null)
        files
    } catch (e: HttpResponseException) {
        // a refused token signs the source out
        if (e.statusCode == 401 || e.statusCode == 400) SourceEventRegistry.tokenRefused(GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE)
        throw e
    }

    companion object {
        const val FOLDER_MIME_TYPE = "application/vnd.google-apps.folder"
        private const val FIELDS = "id,name,mimeType,thumbnailLink,webContentLink,createdTime,size,imageMediaMetadata(width,height)"
        private val instance = DriveClient()

        @JvmStatic
        fun getInstance() = instance
    }
}
