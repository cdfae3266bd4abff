/*
 * Top-level entry points for refreshing and downloading remote upload photos. Each function
 * forwards its arguments to ImageUploadUrlHandlerImplV2 and returns its result unchanged,
 * including its exceptions.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.dropbox.core.DbxException
import dd.UploadPhoto

@Throws(InterruptedException::class)
fun refreshGooglePhotoUrl(photo: UploadPhoto): String? {
    return ImageUploadUrlHandlerImplV2.refreshGooglePhotoUrl(photo)
}

fun downloadGoogleDriveFileContent(photo: UploadPhoto, localPath: String): Boolean {
    return ImageUploadUrlHandlerImplV2.downloadGoogleDriveFileContent(photo, localPath)
}

@Throws(DbxException::class, InterruptedException::class)
fun getRemoteUploadUrl(photo: UploadPhoto): String? {
    return ImageUploadUrlHandlerImplV2.getRemoteUploadUrl(photo)
}
