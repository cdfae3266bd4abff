/*
 * Acts as a (WDFaceResult) -> Unit callback that finds the view's lifecycle owner and runs
 * PhotoClickOkSelectAllCoroutine in its lifecycleScope, with the captured photo, dialog and button
 * index.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.DialogInterface

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

import kotlinx.coroutines.launch

internal class PhotoClickOkSelectAllLauncher(
    private val view: BaseSelectPhotoView,
    private val photo: Photo,
    private val result: SelectPhotoPicker.PhotoWillSelectReturnType,
    private val dialog: DialogInterface,
    private val which: Int
): (WDFaceResult) -> Unit {
    override fun invoke(faceResult: WDFaceResult) {
        // With no lifecycle owner the face result is ignored and the OK listener never runs. The
        // launched work ends if that lifecycle is destroyed.
        val lifecycleOwner = view.findViewTreeLifecycleOwner() ?: return
        lifecycleOwner.lifecycleScope.launch {
            PhotoClickOkSelectAllCoroutine(photo, view, faceResult, result, dialog, which).invoke()
        }
    }
}
