/*
 * Refreshes expired Google Photos and Google Drive links into a GoogleUrls triple. Implementations
 * return null when no links can be produced. The companion lets callers refresh through the
 * interface name, and it always uses the V2 implementation.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import org.json.JSONException

interface GoogleUrlExpiredHandler {
    @Throws(InterruptedException::class, JSONException::class)
    fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls?

    @Throws(InterruptedException::class)
    fun refreshGoogleDriveUrl(fileId: String): GoogleUrls?

    companion object {
        @Throws(InterruptedException::class)
        fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls? {
            return GoogleUrlExpiredHandlerImplV2.refreshGooglePhotoUrl(mediaItemId)
        }

        @Throws(InterruptedException::class)
        fun refreshGoogleDriveUrl(fileId: String): GoogleUrls? {
            return GoogleUrlExpiredHandlerImplV2.refreshGoogleDriveUrl(fileId)
        }
    }
}
