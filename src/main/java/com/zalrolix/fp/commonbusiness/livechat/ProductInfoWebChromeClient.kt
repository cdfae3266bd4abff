/*
 * Turns the product page's script alerts into dialogs owned by the activity. OK confirms the
 * alert, and dismissing the dialog cancels it.
 */
package com.zalrolix.fp.commonbusiness.livechat

import android.app.Activity
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.zalrolix.easytiles.ww.R

/** Shows the product page's script alerts as dialogs of the screen. */
class ProductInfoWebChromeClient(private val activity: Activity) : WebChromeClient() {
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // A finishing activity cannot show a dialog, so the WebView's default handling takes over.
        if (activity.isFinishing) return false
        AlertDialog.Builder(activity).setMessage(message)
            .setPositiveButton(R.string.TXT_OK) { _, _ -> result.confirm() }
            .setOnCancelListener { result.cancel() }
            .show()
        // Returning true tells the WebView this client will settle the result itself.
        return true
    }
}
