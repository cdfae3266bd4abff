package com.zalrolix.fplib.workflow.selectphoto.v2

import android.text.TextUtils
import com.dropbox.core.DbxException
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import dd.DownloadTaskManager
import dd.UploadPhoto
import ua.FileHashes
import uc.PhotoConverter

object ImageUploadUrlHandlerImplV2 {
    /**
     * Returns true only for Google Drive photos whose downloaded file hash equals photo.g. Any
     * other source, or a null or empty result, gives false.
     */
    fun downloadGoogleDriveFileContent(photo: UploadPhoto, localPath: String): Boolean {
        if(photo.i != Source.GoogleDrive)
            return false

        val remoteUrl = RemoteUrlManager.googleDriveLocalUrl(photo.e, photo.d, localPath)
        if (remoteUrl == null || remoteUrl?.isEmpty()!!)
            return false

        return photo.g == FileHashes.getFileHash(remoteUrl)
    }

    @Throws(DbxException::class, InterruptedException::class)
    fun getRemoteUploadUrl(photo: UploadPhoto): String? {
        return RemoteUrlManager.remoteUrl(PhotoConverter.toSOURCE(photo.i), photo.d, photo.e)
    }

    @Throws(InterruptedException::class)
    fun refreshGooglePhotoUrl(photo: UploadPhoto): String? {
        // Only Picasa photos are refreshed; others get null without calling RemoteUrlManager.
        if (photo.i != Source.Picasa) {
            return null
        }

        val tutorialPopup = RemoteUrlManager.refreshGooglePhotoUrl(photo.d)
        if (tutorialPopup == null)
            return null

        // Both casts throw ClassCastException if these fields are not Strings.
        val photoUrl = tutorialPopup.c as String
        val photoUrlLarge = tutorialPopup.f as String

        photo.b(photoUrl)

        // photo.n and photo.o are set, and listeners notified, only when photo.e is non-empty
        // after photo.b.
        if (!TextUtils.isEmpty(photo.e)) {
            photo.n = photo.e
            photo.o = photoUrlLarge
            if (photo.a == "normal") {
                val imageUploadNoramlListener = DownloadTaskManager.getImageUploadNoramlListener()
                imageUploadNoramlListener?.c(photo)
            } else {
                val imageUploadMydealsListener = DownloadTaskManager.getImageUploadMydealsListener()
                imageUploadMydealsListener?.c(photo)
            }
        }

        return photo.e
    }
}
