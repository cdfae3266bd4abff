/*
 * Callback taking a face result and handing it, with the captured photo and true, to the view's
 * selectPhoto.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class PhotoClickSelectPhotoB(
    private val view: BaseSelectPhotoView,
    private val photo: Photo
): (WDFaceResult) -> Unit {
    override fun invoke(result: WDFaceResult) {
        view.selectPhoto(photo, result, true)
    }
}
