/*
 * Selects each given gallery bean through the view behind a cancelable progress dialog, then
 * refreshes the title, menu and bottom bar and hides the progress.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.DialogInterface

import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker

import model.GalleryBean

internal class SelectAllClickedCoroutine(
    private val view: BaseSelectPhotoView,
    private val beans: List<GalleryBean>
) {
    suspend operator fun invoke() {
        val progressDlg = view.showProgress(
            view.context.getString(R.string.TXT_TITLE_SELECT_ALL_WAITING),
            view.context.getString(R.string.TXT_GETTING_HISTORY_MSG)
        )
        // Cancelling the dialog sets stopSelectAll, which the loop checks before each bean. Later
        // beans are skipped, but the refresh steps below still run.
        progressDlg?.setCancelable(true)
        progressDlg?.setOnCancelListener {
            view.stopSelectAll = true
            view.hideProgress()
        }

        // The flag is reset after the listener is installed, so a stop left over from an earlier
        // run does not skip this one.
        view.stopSelectAll = false
        beans.forEach {
            if(view.stopSelectAll) {
                return@forEach
            }
            val result = view.selectAllSelectItem(it)
            if (result === SelectPhotoPicker.PhotoWillSelectReturnType.WARNING_CONTINUE) {
                view.showWarningDialog(result, DialogInterface.OnClickListener() { dialog, _ ->
                    dialog.dismiss()
                })
            }
        }
        view.refreshTitleAndMenu()
        view.refreshBottomBar()
        view.hideProgress()
    }
}
