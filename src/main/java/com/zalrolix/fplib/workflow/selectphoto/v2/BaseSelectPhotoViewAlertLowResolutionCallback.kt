/*
 * Adapts a face-detection result into a selection: it passes the stored photo and the result,
 * possibly null, to the view with the third argument true.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

class BaseSelectPhotoViewAlertLowResolutionCallback(private val view: BaseSelectPhotoView, private val photo: Photo) :
    (WDFaceResult?) -> Unit {
    override operator fun invoke(it: WDFaceResult?) {
        view.selectPhoto(photo, it, true)
    }
}
