/*
 * Gets fresh Google links by calling the Google APIs directly. Photos: the media item's JSON is
 * fetched with the current access token, and the three links are built from its baseUrl plus size
 * suffixes. Drive: file metadata is fetched through the Drive session, and a download URL carrying
 * the access token is built.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.text.TextUtils
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAuthManager as GoogleAPIProvider
import org.json.JSONException

object GoogleUrlExpiredHandlerImplV1 : GoogleUrlExpiredHandler {
    @Throws(JSONException::class)
    override fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls? {
        // Tries one refresh when the token is stale; the check is repeated because the refresh may
        // leave it stale, and then null is returned.
        if (!GoogleAPIProvider.getInstance().isTokenFresh) {
            GoogleAPIProvider.getInstance().refreshAccessToken()
        }
        if (GoogleAPIProvider.getInstance().isTokenFresh) {
            val url = TextUtils.concat("https://photoslibrary.googleapis.com/v1/mediaItems/", mediaItemId).toString()
            val json = ImageUploadUrlHandlerImplV1.getCloudDrive(url, GoogleAPIProvider.getInstance().accessToken, null)
            if (json != null) {
                val baseUrl = json.getString("baseUrl")
                val media = json.getJSONObject("mediaMetadata")
                // Full-size link from the reported dimensions, e.g. baseUrl B with width 4032 and
                // height 3024 gives "B=w4032-h3024".
                val fullUrl = TextUtils.concat(
                    baseUrl,
                    "=",
                    "w",
                    media.getString("width"),
                    "-",
                    "h",
                    media.getString("height")
                ).toString()

                if (!TextUtils.isEmpty(fullUrl)) {
                    // Thumbnail is requested at 256x256 and preview at 800x800 from the same
                    // baseUrl.
                    return GoogleUrls(fullUrl, TextUtils.concat(baseUrl, "=w256-h256").toString(), TextUtils.concat(baseUrl, "=w800-h800").toString())
                }
            }
        }
        return null
    }

    override fun refreshGoogleDriveUrl(fileId: String): GoogleUrls? {
        val drive = GoogleAPIProvider.getInstance().driveSession
        if (drive != null) {
            try {
                val f = drive.drive.files().get(fileId)
                    .setFields("kind,id,name,mimeType,parents,webContentLink,thumbnailLink,createdTime,md5Checksum,size,imageMediaMetadata(width,height)")
                    .execute()
                if (f != null) {
                    // The preview is the same thumbnail link asking for 640 instead of 220 pixels
                    var thumbnail: String = f.thumbnailLink ?: ""
                    if (thumbnail.endsWith("=s220")) {
                        // For example ".../abc=s220" becomes ".../abc=s640"; links without that
                        // suffix are used unchanged.
                        thumbnail = thumbnail.substring(0, thumbnail.lastIndexOf("s220")) + "s640"
                    }
                    // alt=media asks for the file's bytes, not its metadata; the token goes in the
                    // query string so the URL works without headers.
                    val uri = String.format(
                        "https://www.googleapis.com/drive/v3/files/%s?alt=media&access_token=%s",
                        f.id,
                        GoogleAPIProvider.getInstance().accessToken
                    )
                    // The thumbnail keeps the original link, while the preview gets the rewritten
                    // one.
                    return GoogleUrls(uri, f.thumbnailLink ?: "", thumbnail)
                }
            } catch (e: Exception) {
                // Any failure of the Drive call is printed and ends in the null return below.
                e.printStackTrace()
            }
        }
        return null
    }

}
