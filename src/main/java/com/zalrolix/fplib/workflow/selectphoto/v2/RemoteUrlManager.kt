/*
 * Turns a stored photo link into one that can be downloaded now, based on the gallery source it
 * came from, and rebuilds link sets for single Drive and Google Photos items. remoteUrl picks a
 * path by source. Facebook, Instagram and Google Photos first probe the stored link with checkUrl
 * and ask the source's client only when the probe fails. Drive, Dropbox and OneDrive always ask
 * for a fresh link. Every lookup blocks the calling thread through runBlocking, a blocking
 * connection or a blocking Glide get, and most branches fall back to the stored link when nothing
 * better comes back.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.app.Activity
import android.net.Uri
import android.util.Log
import com.bumptech.glide.Glide
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxPhotoSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import be.FacebookClient
import cf.InstagramClient
import core.ActivityTracker
import le.DriveFileBean as GoogleDriveFileInfo
import model.GallerySource
import oe.DriveClient
import qf.OneDriveSource as OneDriveManager
import td.DropboxSource
import ve.GooglePhotosClient

object RemoteUrlManager {

    /**
     * Dropbox links with this prefix carry the file path directly after it, and remoteUrl strips
     * the prefix to get that path.
     */
    const val PREFIX_DROPBOX = "https://db.tt"

    /**
     * getGoogleDriveUrl appends the file id, a media query and the access token to this base.
     */
    const val PREFIX_GOOGLE_DRIVE = "https://www.googleapis.com/drive/v3/files/"

    /**
     * Returns null when no access token is available, so remoteUrl falls back to the stored link.
     */
    private fun getGoogleDriveUrl(fileId: String): String? = runBlocking {
        val token = GooglePhotosClient.instance.getAccessToken() ?: return@runBlocking null
        PREFIX_GOOGLE_DRIVE + fileId + "?alt=media&access_token=" + token
    }

    /**
     * A link counts as live only on a 200 response. Any other code or any thrown exception gives
     * false, and the finally block disconnects whether or not connect succeeded.
     */
    fun checkUrl(url: String): Boolean {
        return try {
            (URL(url).openConnection() as HttpURLConnection).let {
                try {
                    it.connect()
                    it.responseCode == HttpURLConnection.HTTP_OK
                } finally {
                    it.disconnect()
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Downloads the content through Glide, moves the file to the cache path and returns that path.
     * Returns null when the download throws or the rename fails.
     */
    fun googleDriveLocalUrl(url: String, id: String, cache: String): String? {
        // Keeps only the part before the first slash, so "abc/def" becomes "abc".
        val fileId = if (id.contains("/")) id.substringBefore("/") else id
        val localUrl = "https://www.debug-host.example/googledrive_content?fileid=" + fileId
        try {
            // submit().get() blocks until the file is ready, and skipMemoryCache keeps it out of
            // Glide's memory cache.
            val file = Glide.with(ActivityTracker.context).asFile().skipMemoryCache(true).load(localUrl).submit().get()
            val localCache = File(cache)
            if (!file.renameTo(localCache)) return null
            return cache
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Throws for links without the expected prefix and returns the link unchanged when it has no
     * id. Returns null when there is no client or the lookup throws.
     */
    fun oneDriveRemoteUrl(activity: Activity, url: String): String? {
        if (url.startsWith("https://www.debug-host.example/onedrive_content").not()) {
            throw IllegalArgumentException("onedrive link format error: $url")
        } else {
            var id: String? = null
            try {
                // A parse failure leaves id null, so it is handled the same way as a missing
                // parameter.
                id = Uri.parse(url).getQueryParameter("id")
            } catch (e: Exception) {
            }
            if (id == null) {
                return url
            }
            try {
                // signed in but no client yet: load it before asking for the link
                if (OneDriveManager.instance.client == null && OneDriveManager.instance.isSignedIn()) {
                    runBlocking {
                        OneDriveManager.instance.loadClient(activity)
                    }
                }
                return OneDriveManager.instance.client?.fetchMediaFile(id)?.downloadUrl
            } catch (e: Exception) {
                return null
            }
        }
    }

    /**
     * Returns url for unlisted sources and as the fallback in most branches. The Dropbox branch
     * throws IllegalArgumentException for links that match neither accepted prefix.
     */
    fun remoteUrl(source: GallerySource, id: String, url: String): String? {
        when (source) {
            GallerySource.GALLERY_SOURCE_FACEBOOK -> {
                // A live link is reused as is. An expired one is refetched by id, and url is still
                // returned if the fetch gives nothing.
                if (checkUrl(url)) return url
                // facebook url expired
                return runBlocking {
                    val bean = FacebookClient.instance.fetchPhotoDetail(id)
                    bean?.downloadPath
                } ?: url
            }
            GallerySource.GALLERY_SOURCE_INSTAGRAM -> {
                if (checkUrl(url)) return url
                // instagram url expired
                return runBlocking {
                    val bean = InstagramClient.instance.fetchInstagramBean(id)
                    bean?.downloadPath
                } ?: url
            }
            GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS -> {
                if (checkUrl(url)) return url
                return runBlocking {
                    // The batch result is searched for the entry whose id matches, rather than
                    // trusting the first entry.
                    GooglePhotosClient.instance.batchGet(listOf(id))?.mediaItemResults?.find {
                        it.mediaItem?.id == id
                    }?.mediaItem?.downloadPath
                } ?: url
            }
            GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE -> {
                // google drive download url 需要动态拼装
                return getGoogleDriveUrl(id) ?: url
            }
            GallerySource.GALLERY_SOURCE_DROPBOX -> {
                if (url.startsWith("https://www.debug-host.example/dropbox_content").not() && url.startsWith(PREFIX_DROPBOX).not()) {
                    throw IllegalArgumentException("dropbox link format error: $url")
                } else {
                    // The path is the "path" query parameter for the first link form, or the rest
                    // after PREFIX_DROPBOX for the second, so PREFIX_DROPBOX + "/a.jpg" gives
                    // "/a.jpg". A parse failure becomes null and returns url.
                    val path = try {
                        if (url.startsWith("https://www.debug-host.example/dropbox_content")) {
                            Uri.parse(url).getQueryParameter("path")
                        } else if (url.startsWith(PREFIX_DROPBOX)) {
                            url.replace(PREFIX_DROPBOX, "")
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        null
                    }
                    if (path == null) {
                        return url
                    }
                    return try {
                        // The primary client is tried first. If it is missing, the !! throws into
                        // the catch, which retries with the ClientHolder client, and a null from
                        // that retry returns url.
                        val metadata = DropboxSource.instance.client()!!.files().getTemporaryLink(path)
                        metadata.link
                    } catch (e: Exception) {
                        Log.w("SelectPhoto", "RemoteUrlManager:remoteUrl:Dropbox getTemporaryLink error=$e")
                        val client = DropboxPhotoSource.ClientHolder.getClient()
                        val link = client?.files()?.getTemporaryLink(path)?.link
                        link
                    } ?: return url
                }
            }
            GallerySource.GALLERY_SOURCE_ONEDRIVE -> {
                // With no current activity the client cannot be loaded, so the lookup uses
                // whatever client already exists.
                val activity = ActivityTracker.currentActivity
                if (activity != null) {
                    // signed in but no client yet: load it before asking for the link
                    if (OneDriveManager.instance.client == null && OneDriveManager.instance.isSignedIn()) {
                        runBlocking {
                            OneDriveManager.instance.loadClient(activity)
                        }
                    }
                }
                try {
                    val linkUrl = OneDriveManager.instance.client?.fetchMediaFile(id)?.downloadUrl
                    return linkUrl ?: url
                } catch (e: Exception) {
                    Log.w("SelectPhoto", "RemoteUrlManager:remoteUrl:OneDrive downloadUrl error=$e")
                    return url
                }
            }
            else -> {
                return url
            }
        }
    }

    /**
     * The triple holds the download, icon thumbnail and low-res paths in that order, with empty
     * strings for missing ones. Returns null when the file is not found.
     */
    fun refreshGoogleDiveUrl(fileId: String): Triple<String, String, String>? {
        return runBlocking {
            DriveClient.getInstance().fetchDriveFile(fileId)?.let {
                GoogleDriveFileInfo(it)
            }?.let {
                Triple(it.downloadPath ?: "", it.iconThumbnailPath ?: "", it.galleryLowResPath ?: "")
            }
        }
    }

    /**
     * Uses the same triple order as refreshGoogleDiveUrl, and logs then returns null when no batch
     * result matches the id.
     */
    fun refreshGooglePhotoUrl(mediaItemId: String): Triple<String, String, String>? {
        val item = runBlocking {
            GooglePhotosClient.instance.batchGet(listOf(mediaItemId))?.mediaItemResults?.find {
                it.mediaItem?.id == mediaItemId
            }?.mediaItem
        }
        return if (item != null) {
            return Triple(item.downloadPath ?: "", item.iconThumbnailPath ?: "", item.galleryLowResPath ?: "")
        } else {
            Log.w("SelectPhoto", "RemoteUrlManager:refreshGooglePhotoUrl:batchGet null")
            null
        }
    }

}
