/*
 * Resolves download URLs for photos picked from cloud sources before upload. Each
 * HttpURLConnection here is opened through createConnection, which percent-encodes the URL and
 * sets fixed timeouts. getCloudDrive sends an authorised GET and parses the reply as JSON, and
 * getRedirectURL follows 3xx hops by hand. The public methods take an UploadPhoto, may rewrite its
 * filePath, uri and preview in place, and get Google tokens from the shared GoogleAPIProvider
 * singleton.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.net.Uri
import android.text.TextUtils
import com.dropbox.core.DbxException
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.zalrolix.fplib.workflow.selectphoto.clouddrive.IHttpErrorReciever
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAuthManager as GoogleAPIProvider
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxPhotoSource
import qf.CloudFileClient
import dd.DownloadTaskManager
import dd.UploadPhoto
import com.alnoro.wrenda.commonlibrary.tools.Logger
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

object ImageUploadUrlHandlerImplV1 {

    /**
     * Besides letters and digits, Uri.encode leaves only these characters unescaped. Keeping '%'
     * lets already-encoded sequences pass through, while a space becomes %20.
     */
    private const val ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%"
    private const val DEFAULT_HTTP_CONNECT_TIMEOUT = 5000
    private const val DEFAULT_HTTP_READ_TIMEOUT = 20000
    private const val MAX_REDIRECT_COUNT = 5

    @Throws(IOException::class)
    private fun createConnection(url: String): HttpURLConnection {
        var url = url

        url = Uri.encode(url, ALLOWED_URI_CHARS)

        // openConnection does not contact the server yet. The request goes out on connect or on
        // the first read of the response.
        val urlConnection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
        urlConnection.connectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT
        urlConnection.readTimeout = DEFAULT_HTTP_READ_TIMEOUT

        return urlConnection
    }

    @Throws(IOException::class)
    private fun fromStream(inputStream: InputStream?): String {
        val reader = BufferedReader(InputStreamReader(inputStream))
        val sb = StringBuilder()
        reader.use {
            val buf = CharArray(1024)
            do {
                // read returns -1 only at end of stream. Each chunk of up to 1024 chars is
                // appended, and use closes the reader, and with it the stream, afterwards.
                val len = reader.read(buf)
                if (len == -1)
                    break
                sb.append(buf, 0, len)
            } while (true)
        }
        return sb.toString()
    }

    /**
     * Returns the whole body parsed as a JSON object, or null on any failure, including a body
     * that is not a JSON object. The connection is disconnected in every case.
     */
    fun getCloudDrive(url: String, token: String, errorReciever: IHttpErrorReciever?): JSONObject? {
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = createConnection(url)
            urlConnection!!.setRequestProperty("Authorization", "Bearer $token")
            urlConnection.requestMethod = "GET"
            urlConnection.connect()
            val replyFromServer = fromStream(urlConnection.inputStream)
            val jsonObject = JSONObject(replyFromServer)
            return jsonObject
        } catch (e: Exception) {
            e.printStackTrace()
            if (errorReciever != null) {
                try {
                    // After a failed read, responseCode still gives the status that was received.
                    // For example 503 % 500 = 3 is reported, while 404 % 500 = 404 is not.
                    val code = urlConnection!!.responseCode
                    // report auth, bad request and server errors
                    if (code == 401 || code == 400 || code % 500 < 100) {
                        Logger.e("get_clouddrive", "error_code = $code")
                        errorReciever.OnHttpError(code, urlConnection.responseMessage)
                    }
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

            }

            return null
        } finally {
            urlConnection?.disconnect()
        }
    }

    private fun getRedirectURL(data: UploadPhoto): String {

        var resultUrl: String? = null
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = createConnection(data.filePath)
            var count = 0
            // The post-increment lets count pass the check at 0 through 4, so at most five hops
            // are followed. If the sixth response is still 3xx, the URL of that redirecting
            // connection is returned. HttpURLConnection already follows same-protocol redirects by
            // default, so this loop mostly sees hops that change protocol.
            while (urlConnection!!.responseCode / 100 == 3 && count++ < MAX_REDIRECT_COUNT) {
                val location = urlConnection.getHeaderField("Location")
                urlConnection.disconnect()
                urlConnection = createConnection(location)
            }
            resultUrl = urlConnection.url.toString()
            urlConnection.disconnect()
        } catch (e: Exception) {
            // Any failure falls back to data.filePathFallBack, including a missing Location header,
            // or to an empty string when that is null.
            urlConnection?.disconnect()
            return data.filePathFallBack ?: ""
        }

        return resultUrl!!
    }

    /**
     * Cuts photo.filePath at '&access_token' and appends the current token, so
     * '...?id=7&access_token=old' gets the fresh token. A path lacking the marker, or starting
     * with it, is left as is. The download itself uses only photoID, fileCheckSum and localPath.
     */
    fun downloadGoogleDriveFileContent(photo: UploadPhoto, localPath: String): Boolean {
        val mainPhoto = photo
        val q = mainPhoto.filePath.indexOf("&access_token")
        if (q > 0) {
            val orgUrl = mainPhoto.filePath.substring(0, q)
            photo.filePath = "$orgUrl&access_token=${GoogleAPIProvider.getInstance().getAccessToken()}"
        }

        return GoogleAPIProvider.getInstance().getDriveSession().downloadFile(photo.photoID, photo.fileCheckSum, localPath)
    }

    @Throws(DbxException::class, JSONException::class)
    fun getRemoteUploadUrl(photo: UploadPhoto): String? {
        var url: String?

        val mainPhoto = photo
        val source = mainPhoto.photoSource
        if (source == Source.OneDrive) {
            val file = CloudFileClient.getInstance().fetchMediaFile(mainPhoto.photoID)
            // "" rather than null when the item or its download link is missing.
            url = file?.downloadUrl ?: ""
            return url
        }
        if (source == Source.Instagram && mainPhoto.filePath.contains("/media?size=l")) {
            url = getRedirectURL(mainPhoto)
            // An empty result is replaced by photo.filePathFallBack when that is non-null.
            if (TextUtils.isEmpty(url)) {
                val localUrl = photo.filePathFallBack
                if (localUrl != null)
                    url = localUrl
            }
            return url
        }
        val token = "https://db.tt"
        if (mainPhoto.filePath.startsWith(token)) {
            val pattern = Pattern.compile(token)
            url = pattern.matcher(mainPhoto.filePath).replaceFirst("")

            val dropboxClient = DropboxPhotoSource.ClientHolder.getClient()
            url = dropboxClient.files().getTemporaryLink(url).link
            return url
        }

        return null
    }

    @Throws(JSONException::class)
    fun refreshGooglePhotoUrl(photo: UploadPhoto): String? {
        val url = StringBuilder("https://photoslibrary.googleapis.com/v1/mediaItems/").append(photo.photoID)
        if (!GoogleAPIProvider.getInstance().isTokenFresh()) {
            GoogleAPIProvider.getInstance().refreshAccessToken()
        }

        if (GoogleAPIProvider.getInstance().isTokenFresh()) {
            val token = GoogleAPIProvider.getInstance().getAccessToken()
            var jsonObject = getCloudDrive(url.toString(), token!!, null)
            if (jsonObject != null) {
                val baseUrl = jsonObject.getString("baseUrl")
                val mediaMetadata = jsonObject.getJSONObject("mediaMetadata")
                // With width 4032 and height 3024 this gives baseUrl + '=w4032-h3024'. A missing
                // field throws JSONException to the caller.
                val realUrl = "$baseUrl=w${mediaMetadata.getString("width")}-h${mediaMetadata.getString("height")}"
                photo.filePath = realUrl

                // realUrl always contains '=w', so this branch runs whenever the item was fetched.
                if (!TextUtils.isEmpty(photo.filePath)) {
                    photo.uri = photo.filePath
                    photo.preview = "$baseUrl=w800-h800"
                    if (photo.category == "normal") {
                        val imageUploadNoramlListener = DownloadTaskManager.getImageUploadNoramlListener()
                        imageUploadNoramlListener?.onPhotoUrlRefreshed(photo)
                    } else {
                        val imageUploadMydealsListener = DownloadTaskManager.getImageUploadMydealsListener()
                        imageUploadMydealsListener?.onPhotoUrlRefreshed(photo)
                    }
                }

                return photo.filePath
            }
        }

        return null
    }
}
