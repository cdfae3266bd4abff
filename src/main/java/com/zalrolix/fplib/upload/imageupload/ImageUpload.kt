/*
 * Uploads one photo as a background task and turns the server's JSON reply into a task result.
 * Sample photos get canned JSON from SampleUpload. Every other photo goes through
 * UploadTaskManager.startUpload with a progress listener. A reply counts as success only when its
 * "result" field is true. On success the category's upload listener is notified, progress is set
 * to 1, and the JSON text is returned. Otherwise the listener's failure hook runs and an
 * UploadFailedEvent is reported.
 */
package com.zalrolix.fplib.upload.imageupload

import android.content.Context

import com.zalrolix.taskmanager.TaskerParameters

import dd.DownloadTaskManager
import dd.SampleUpload
import dd.UploadPhoto
import dd.UploadProgressListener
import dd.UploadTaskManager

import tracking.Analytics

import nj.Data
import nj.TaskerBase.Result as UploadResult

import com.alnoro.wrenda.commonlibrary.tools.Logger

import wj.UploadFailedEvent

class ImageUpload(appContext: Context, taskerParameters: TaskerParameters) : PhotoUploader(appContext, taskerParameters) {
    override fun uploadPhoto(photo: UploadPhoto): UploadResult {
        val result = if(photo.isSamplePhoto) {
            SampleUpload.getSampleUploadJson()
        } else {
            try {
                Logger.i(TAG, "startUpload${photo.itemID}")
                UploadTaskManager.startUpload(photo, UploadProgressListener(photo, this))
            } catch (e: Exception) {
                // A thrown exception ends the task here, with its text under the key "Exception";
                // the listeners and analytics below are skipped on this path.
                return UploadResult.Failure(
                    Data.Builder()
                        .put(e.toString(), "Exception")
                        .build()
                )
            }
        }
        Logger.i(TAG, "upload task response")
        // A null reply, or a "result" field that is missing or not true, falls to the failure
        // branch.
        return if (result != null && result.optBoolean("result", false)) {
            // "normal" selects the normal listener; any other category goes to the mydeals
            // listener.
            if (photo.category.equals("normal")) {
                DownloadTaskManager.getImageUploadNoramlListener()?.onUploaded(photo, result)
            } else {
                DownloadTaskManager.getImageUploadMydealsListener()?.onUploaded(photo, result)
            }

            // 1f marks the upload as complete, so the last progress update reads 100%.
            val progress = 1f
            val progressData = Data.Builder()
                .put(progress, "progress")
                .build()
            parameters.progressUpdater.updateProgress(appContext, parameters.id, progressData)
            UploadResult.Success(
                Data.Builder()
                    .put(result.toString(), "result")
                    .build()
            )
        } else {
            if (photo.category.equals("normal")) {
                DownloadTaskManager.getImageUploadNoramlListener()?.onUploadFailed()
            } else {
                DownloadTaskManager.getImageUploadMydealsListener()?.onUploadFailed()
            }
            Analytics.listener?.onEvent(UploadFailedEvent(photo.photoID))
            UploadResult.failure()
        }
    }

    companion object {
        private const val TAG = "ImageUploadManager"
    }
}
