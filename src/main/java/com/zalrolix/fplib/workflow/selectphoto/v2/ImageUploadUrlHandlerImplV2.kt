package com.zalrolix.fplib.workflow.selectphoto.v2

import android.text.TextUtils
import com.dropbox.core.DbxException
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import dd.DownloadTaskManager
import dd.UploadPhoto
import com.alnoro.wrenda.commonlibrary.tools.HashUtils as FileHashes
import photoutils.PhotoConverter

object ImageUploadUrlHandlerImplV2 {
    /**
     * Returns true only for Google Drive photos whose downloaded file hash equals photo.fileCheckSum. Any
     * other source, or a null or empty result, gives false.
     */
    fun downloadGoogleDriveFileContent(photo: UploadPhoto, localPath: String): Boolean {
        if(photo.photoSource != Source.GoogleDrive)
            return false

        val remoteUrl = RemoteUrlManager.googleDriveLocalUrl(photo.filePath, photo.photoID, localPath)
        if (remoteUrl == null || remoteUrl?.isEmpty()!!)
            return false

        return photo.fileCheckSum == FileHashes.getFileHash(remoteUrl)
    }

    @Throws(DbxException::class, InterruptedException::class)
    fun getRemoteUploadUrl(photo: UploadPhoto): String? {
        return RemoteUrlManager.remoteUrl(PhotoConverter.toSOURCE(photo.photoSource), photo.photoID, photo.filePath)
    }

    @Throws(InterruptedException::class)
    fun refreshGooglePhotoUrl(photo: UploadPhoto): String? {
        // Only Picasa photos are refreshed; others get null without calling RemoteUrlManager.
        if (photo.photoSource != Source.Picasa) {
            return null
        }

        val tutorialPopup = RemoteUrlManager.refreshGooglePhotoUrl(photo.photoID)
        if (tutorialPopup == null)
            return null

        // The download link and the large (preview) one of the triple.
        val photoUrl = tutorialPopup.first
        val photoUrlLarge = tutorialPopup.third

        photo.filePath = photoUrl

        // uri and preview are set, and listeners notified, only when the path is non-empty.
        if (!TextUtils.isEmpty(photo.filePath)) {
            photo.uri = photo.filePath
            photo.preview = photoUrlLarge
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
