/*
 * Suspending handler for the OK button of a photo-select dialog, started by
 * PhotoClickOkSelectAllLauncher.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.DialogInterface

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class PhotoClickOkSelectAllCoroutine(
    private val photo: Photo,
    private val view: BaseSelectPhotoView,
    private val faceResult: WDFaceResult,
    private val result: SelectPhotoPicker.PhotoWillSelectReturnType,
    private val dialog: DialogInterface,
    private val which: Int
) {
    suspend operator fun invoke() {
        // Setting isApplyAll to true comes before awaitSelectPhoto, and the OK listener, if one is
        // set, runs only after that selection returns.
        photo.isApplyAll = true
        view.awaitSelectPhoto(photo, faceResult)

        result.okListener?.onClick(dialog, which)
    }
}
