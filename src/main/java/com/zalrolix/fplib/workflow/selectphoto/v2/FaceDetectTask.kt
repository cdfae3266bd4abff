/*
 * Runs face detection for one photo in the background and hands the result to a callback.
 * onPreExecute first checks the detector's cache and shows a loading dialog only when nothing is
 * cached. doInBackground may strip black bars from the photo and then runs detection only if no
 * cached result was found. onPostExecute dismisses the dialog and invokes the callback. The
 * faceResult field carries the result between these phases, so they must run in that order.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.app.Activity
import com.alnoro.jallator.AppContext
import com.alnoro.wrenda.commonlibrary.model.AppName
import blackbar.BlackBarUtils
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import dialogs.LoadingDialogs
import facedetector.FaceDetector
import kotlinx.coroutines.runBlocking
import photoutils.PhotoConverter
import tasks.BackgroundTask
import toggles.FeatureToggles

class FaceDetectTask(
    private val photo: Photo,
    private val view: BaseSelectPhotoView,
    private val onPostFaceDetect: (WDFaceResult?) -> Unit
) : BackgroundTask() {
    /**
     * Set from the cache in onPreExecute or by detection in doInBackground; it may still be null
     * when handed to the callback.
     */
    private var faceResult: WDFaceResult? = null

    override fun onPreExecute() {
        super.onPreExecute()
        faceResult = FaceDetector.getInstance().cachedFaceResult(photo)
        // A cache hit skips the loading dialog, and later it also skips detection.
        if (faceResult != null) {
            return
        }
        // With no activity, no dialog is shown, but the background work still runs.
        val activity: Activity = view.activity ?: return
        LoadingDialogs.showLoadingDialog("", view.context.getString(R.string.TXT_LOADING), false, activity)
    }

    override fun doInBackground() {
        // Black bars are only stripped in JallaTor, and only when the remote toggle allows it
        if (AppContext.getAppName() == AppName.JallaTor
            && FeatureToggles.getToggleValue("remove_black_bar_switch")
            && BlackBarUtils.isPhotoNeedRemoveBlackBar(photo)
        ) {
            // runBlocking holds this background thread until the EXIF read finishes, so black-bar
            // removal starts only after it.
            runBlocking { 
                PhotoConverter.readExif(photo)
            }
            BlackBarUtils.doRemovePhotoBlackBar(photo)
        }
        // Null here means onPreExecute found nothing in the cache.
        if (faceResult == null) {
            val faceDetector: FaceDetector = FaceDetector.getInstance()
            faceResult = faceDetector.detectFace(photo)
        }
    }

    override fun onPostExecute() {
        // With no activity, the method returns early and onPostFaceDetect is never called.
        val activity: Activity = view.activity ?: return
        // For a finishing activity the dismissal is skipped, but the callback still runs.
        if (!activity.isFinishing) {
            LoadingDialogs.dismissProgress(activity)
        }
        onPostFaceDetect(faceResult)
    }
}
