/*
 * Gets fresh Google links from RemoteUrlManager and repackages its triples as GoogleUrls, mapping
 * first to uri, second to thumbnail and third to preview. A null triple gives a null result.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

object GoogleUrlExpiredHandlerImplV2 : GoogleUrlExpiredHandler {
    @Throws(InterruptedException::class)
    override fun refreshGooglePhotoUrl(mediaItemId: String): GoogleUrls? {
        val triple = RemoteUrlManager.refreshGooglePhotoUrl(mediaItemId)
        return triple?.let { GoogleUrls(it.first, it.second, it.third) }
    }

    @Throws(InterruptedException::class)
    override fun refreshGoogleDriveUrl(fileId: String): GoogleUrls? {
        val triple = RemoteUrlManager.refreshGoogleDiveUrl(fileId)
        return triple?.let { GoogleUrls(it.first, it.second, it.third) }
    }
}
