/*
 * Marks the photo as apply-all before selecting it. It then passes the photo and the detection
 * result to the view, with the third argument true.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

class PhotoClickApplyAllCallback10(private val photo: Photo, private val view: BaseSelectPhotoView) :
    (WDFaceResult?) -> Unit {
    override operator fun invoke(it: WDFaceResult?) {
        photo.isApplyAll = true
        view.selectPhoto(photo, it, true)
    }
}
