/*
 * Forwards a face-detection result, possibly null, to the view's selection call for the stored
 * photo, with the third argument true.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

class HalfScreenPhotoSelectCallback5(private val view: BaseSelectPhotoView, private val photo: Photo) :
    (WDFaceResult?) -> Unit {

    override operator fun invoke(it: WDFaceResult?) {
        view.selectPhoto(photo, it, true)
    }
}
