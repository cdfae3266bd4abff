/*
 * Base background task that rebuilds an UploadPhoto from the task's input Data and hands it to a
 * subclass's uploadPhoto. PhotoSerializer turns a photo into Data and back using one set of string
 * keys, so toOutputData's output can be read by fromOutputData. doWork is final, so every subclass
 * receives a decoded photo. Input that lacks a required field fails the task before any upload
 * starts.
 */
package com.zalrolix.fplib.upload.imageupload

import android.content.Context

import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.taskmanager.Tasker
import com.zalrolix.taskmanager.TaskerParameters

import dd.UploadPhoto

import nj.Data
import nj.TaskerBase.Result as UploadResult

import api.ApiClientHolder

abstract class PhotoUploader(
    appContext: Context,
    val taskerParameters: TaskerParameters
) : Tasker(appContext, taskerParameters) {

    /**
     * Called at most once per doWork, and only with a fully decoded photo; its result becomes the
     * task's result.
     */
    abstract fun uploadPhoto(photo: UploadPhoto): UploadResult

    /**
     * The keys in both methods must match; renaming one on one side only breaks the round trip.
     */
    object PhotoSerializer {
        fun fromOutputData(data: Data): UploadPhoto? {
            // category, cartID, itemID, photoID, filePath, photoSource and sourceType are
            // required; if any is absent the method returns null. fileSize, fileCheckSum and
            // filePathFallBack may be null.
            val category = data.getString("category")?: return null
            val cartID = data.getString("cartID")?: return null
            val itemID = data.getString("itemID")?: return null
            val photoID = data.getString("photoID")?: return null
            val filePath = data.getString("filePath")?: return null
            val fileSize = data.getString("fileSize")
            val fileCheckSum = data.getString("fileCheckSum")
            val filePathFallBack = data.getString("filePathFallBack")
            val photoSource = data.getString("photoSource")?: return null
            // valueOf throws IllegalArgumentException when the stored name matches no Source
            // constant, and nothing here catches it.
            val photoSourceEnum = Source.valueOf(photoSource)
            // The raw value is read directly; anything other than a Long, including an absent key
            // or an Int, becomes 0L.
            val photoCreatedTimestamp = when (val value = data.values["photoCreatedTimestamp"]) {
                is Long -> value
                else -> 0L
            }
            val sourceType = data.getString("sourceType")?: return null
            // As with photoSource, an unknown name throws instead of returning null.
            val sourceTypeEnum = ApiClientHolder.SourceType.valueOf(sourceType)

            val uploadPhoto = UploadPhoto(category, cartID, itemID, photoID,
                filePath, fileSize, fileCheckSum, filePathFallBack,
                photoSourceEnum, photoCreatedTimestamp, sourceTypeEnum)

            // These fields are optional; the integer sizes and clientOri default to -1 when
            // absent.
            uploadPhoto.apply {
                uri = data.getString("uri")
                preview = data.getString("preview")
                isSamplePhoto = data.getBoolean("isSamplePhoto")
                skuKey = data.getString("skuKey")
                mimeType = data.getString("mimeType")
                isJustForPreview = data.getBoolean("isJustForPreview")
                clientOri = data.getInt("clientOri", -1)
                widthInMediaStore = data.getInt("widthInMediaStore", -1)
                heightInMediaStore = data.getInt("heightInMediaStore", -1)
                widthInExif = data.getInt("widthInExif", -1)
                heightInExif = data.getInt("heightInExif", -1)
                widthInFile = data.getInt("widthInFile", -1)
                heightInFile = data.getInt("heightInFile", -1)
                notCropSlazzerOutImage = data.getBoolean("notCropSlazzerOutImage")
            }
            return uploadPhoto
        }

        /**
         * Enums are written by name so valueOf can read them back, and the timestamp is written as
         * a Long to match the Long check in fromOutputData.
         */
        fun toOutputData(photo: UploadPhoto): Data {
            return Data.Builder()
                .put(photo.category, "category")
                .put(photo.cartID, "cartID")
                .put(photo.itemID, "itemID")
                .put(photo.photoID, "photoID")
                .put(photo.filePath, "filePath")
                .put(photo.fileSize, "fileSize")
                .put(photo.fileCheckSum, "fileCheckSum")
                .put(photo.filePathFallBack, "filePathFallBack")
                .put(photo.photoSource.name, "photoSource")
                .put(photo.photoCreatedTimestamp, "photoCreatedTimestamp")
                .put(photo.sourceType.name, "sourceType")
                .put(photo.preview, "preview")
                .put(photo.uri, "uri")
                .put(photo.isSamplePhoto, "isSamplePhoto")
                .put(photo.skuKey, "skuKey")
                .put(photo.mimeType, "mimeType")
                .put(photo.clientOri, "clientOri")
                .put(photo.isJustForPreview, "isJustForPreview")
                .put(photo.widthInExif, "widthInExif")
                .put(photo.heightInExif, "heightInExif")
                .put(photo.widthInMediaStore, "widthInMediaStore")
                .put(photo.heightInMediaStore, "heightInMediaStore")
                .put(photo.widthInFile, "widthInFile")
                .put(photo.heightInFile, "heightInFile")
                .put(photo.notCropSlazzerOutImage, "notCropSlazzerOutImage")
                .build()
        }
    }

    final override fun doWork(): UploadResult {
        // If decoding returns null, the task fails without calling uploadPhoto.
        val photo = PhotoSerializer.fromOutputData(taskerParameters.inputData) ?: return UploadResult.failure()
        return uploadPhoto(photo)
    }

}
