/*
 * Used after face detection when a confirm dialog is accepted. It first notifies the return type's
 * OK listener, if one is set. It then selects the photo with the result and finally dismisses the
 * dialog.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.DialogInterface
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

class HalfScreenPhotoConfirmCallback8(
    private val type: SelectPhotoPicker.PhotoWillSelectReturnType,
    private val dialog: DialogInterface,
    private val which: Int,
    private val view: BaseSelectPhotoView,
    private val photo: Photo
) : (WDFaceResult?) -> Unit {
    override operator fun invoke(it: WDFaceResult?) {
        // The listener gets the stored dialog and button index, and a null listener is simply
        // skipped.
        type.okListener?.onClick(dialog, which)
        // Unlike the other callbacks, this uses the two-argument selectPhoto form and passes no
        // third argument.
        view.selectPhoto(photo, it)
        // Dismissal comes last, after the listener and the selection have both run.
        dialog.dismiss()
    }
}
