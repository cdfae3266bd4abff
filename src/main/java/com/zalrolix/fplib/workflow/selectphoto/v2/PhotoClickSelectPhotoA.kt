/*
 * Face-detection callback that selects the captured photo on the view with the result, passing
 * true as the third argument.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

internal class PhotoClickSelectPhotoA(
    private val view: BaseSelectPhotoView,
    private val photo: Photo
): (WDFaceResult) -> Unit {
    override fun invoke(result: WDFaceResult) {
        view.selectPhoto(photo, result, true)
    }
}
