/*
 * Suspending handler for the cancel button of a photo-select dialog, started by
 * PhotoClickCancelSelectLauncher.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.DialogInterface

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class PhotoClickCancelSelectCoroutine(
    private val photo: Photo,
    private val view: BaseSelectPhotoView,
    private val faceResult: WDFaceResult,
    private val result: SelectPhotoPicker.PhotoWillSelectReturnType,
    private val dialog: DialogInterface,
    private val which: Int
) {
    suspend operator fun invoke() {
        // Clearing isApplyAll comes before awaitSelectPhoto, and the cancel listener, if one is
        // set, runs only after that selection returns.
        photo.isApplyAll = false
        view.awaitSelectPhoto(photo, faceResult)

        result.cancelListener?.onClick(dialog, which)
    }
}
