/*
 * Shows a web page in a dialog whose content keeps a 280 by 430 design ratio, and handles the
 * links the page opens. onCreate computes the frame and web container sizes from the display
 * metrics, then configures the web view and wires the close, touch and URL handlers. After that it
 * loads the page and sends two tracking events. Callers must set dismissOnTouch and smsPOFrom
 * before the dialog is first shown, because onCreate reads them only once. Links containing "sms:"
 * go to another app through the host activity with request code 1001, and the exit link just
 * closes the dialog.
 */
package com.zalrolix.smsoptin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.zalrolix.easytiles.ww.R
import databinding.SmsOverlayBinding
import smspo.SmsPoFrom
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import analytics.AmplitudeTracker
import device.DeviceUtils

abstract class SMSOverlayDialog(mContext: Activity) : Dialog(mContext, R.style.WebViewDialog) {
    private lateinit var binding: SmsOverlayBinding

    /**
     * Held as an Activity because the URL handler calls startActivityForResult on it and the alert
     * builder uses it as its context.
     */
    var mContext = mContext
    var dismissOnTouch = false
    var smsPOFrom = SmsPoFrom.SMS_PO_FROM_DRAWER

    /**
     * Margin in dp around the web content; designWidth and designHeight matter only as a ratio.
     */
    private val marginDp = 12
    private val designWidth = 280
    private val designHeight = 430

    private val trackingName = "sms_po"

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = LayoutInflater.from(context)
        binding = SmsOverlayBinding.inflate(inflater, null, false)
        setContentView(binding.root)

        // Calculate content(webView) width and height

        val displayMetrics = context.resources.displayMetrics

        val screenWidth = displayMetrics.widthPixels.toFloat()
        val screenHeight = displayMetrics.heightPixels.toFloat()

        // Example: on a 1080 by 2160 px screen at density 3, screenRatio 2.0 exceeds designRatio
        // of about 1.54, so the width is fitted, giving contentWidth = 1080 - 44*3 = 948 and
        // contentHeight = 430*948/280 ≈ 1455.9.
        val designRatio = designHeight.toFloat() / designWidth.toFloat()
        val screenRatio = screenHeight / screenWidth

        val contentWidth: Float
        val contentHeight: Float

        val isScreenRatioLarger = screenRatio > designRatio

        if (isScreenRatioLarger) { // fit while context width
            // The subtracted 44 dp covers both margins plus 20 dp more, so along the fitted side
            // the frame ends up 20 dp smaller than the screen.
            contentWidth = screenWidth - (marginDp * 2 + 20) * displayMetrics.density
            contentHeight = (designHeight * contentWidth) / designWidth
        } else { // fit while context height
            contentHeight = screenHeight - (marginDp * 2 + 20) * displayMetrics.density
            contentWidth = (designWidth * contentHeight) / designHeight
        }

        // Continuing the example, the frame becomes 72 + 948 = 1020 by about 1527.9 px, which the
        // truncation below turns into 1020 by 1527.
        var dialogWidth = marginDp * displayMetrics.density * 2 + contentWidth
        var dialogHeight = marginDp * displayMetrics.density * 2 + contentHeight

        // Both conditions must hold: the device must look like a tablet and the screen height must
        // exceed 800 dp converted to pixels.
        if (DeviceUtils.isPossibleTabletDevice(context) && screenHeight > DeviceUtils.dp2px(800f)) {
            dialogWidth *= 0.75f
            dialogHeight *= 0.75f
        }

        // toInt truncates toward zero, so fractional pixels are dropped.
        val dialogWidthInteger = dialogWidth.toInt()
        val dialogHeightInteger = dialogHeight.toInt()
        val contentWidthInteger = contentWidth.toInt()
        val contentHeightInteger = contentHeight.toInt()

        val smsOptInUrl = "https://www.sampleapp.example/in-app/de_mydeals_moreinfo.html"

        // Changing the dialog and webview view layout params
        if (smsOptInUrl.contains("scu_phone_size=small")) {
            val metrics = context.resources.displayMetrics
            val dialogViewLayoutParams = binding.webContainer.layoutParams as RelativeLayout.LayoutParams
            dialogViewLayoutParams.width = (metrics.widthPixels * 0.8).toInt()
            if (dialogViewLayoutParams.width > DeviceUtils.dipToPixels(mContext, 320f)) {
                dialogViewLayoutParams.width = DeviceUtils.dipToPixels(mContext, 320f)
            }
            binding.webContainer.layoutParams = dialogViewLayoutParams

            // Hide the close button
            binding.closeButton.visibility = View.INVISIBLE
        } else {
            // Applies the computed pixel sizes to the outer frame and to the web view container.
            val dialogViewLayoutParams = binding.dialogFrame.layoutParams
            dialogViewLayoutParams.width = dialogWidthInteger
            dialogViewLayoutParams.height = dialogHeightInteger
            binding.dialogFrame.layoutParams = dialogViewLayoutParams

            val webViewContainerParams = binding.webContainer.layoutParams
            webViewContainerParams.width = contentWidthInteger
            webViewContainerParams.height = contentHeightInteger
            binding.webContainer.layoutParams = webViewContainerParams
        }

        // WebView configurations
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.useWideViewPort = true
        binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        binding.webView.isHorizontalScrollBarEnabled = false
        binding.webView.isVerticalScrollBarEnabled = false
        binding.webView.overScrollMode = View.OVER_SCROLL_NEVER
        // 0x00ffffff has zero alpha, so the web view paints no background of its own.
        binding.webView.setBackgroundColor(0x00ffffff)

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView, url: String, message: String, result: JsResult
            ): Boolean {
                // Shows page alerts as a native dialog that cannot be cancelled, so only the OK
                // button confirms the result and lets the page's alert call return; returning true
                // stops the web view from showing its own alert.
                AlertDialog.Builder(mContext).setMessage(message)
                    .setPositiveButton(R.string.ok, { _, _ -> result.confirm() }).setCancelable(false)
                    .show()
                return true
            }
        }

        // WebView client
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView, request: WebResourceRequest
            ): Boolean {
                // Any URL whose text contains "sms:" is handed to another app instead of being
                // loaded, and true is returned whether or not the launch succeeds.
                if (request.url.toString().contains("sms:")) {
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW, request.url
                        )
                        // The result comes back to the host activity under request code 1001, and
                        // the dialog closes only after a successful launch; if
                        // startActivityForResult throws, the trace is printed and the dialog stays
                        // open.
                        mContext.startActivityForResult(intent, 1001)

                        dismiss()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    return true
                } else if (request.url.toString().equals("sampleapp://exit", ignoreCase = true)) {
                    dismiss()
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        if (dismissOnTouch) {
            // Any touch on the web view dismisses the dialog, and the listener returns false so
            // the web view still receives the touch.
            binding.webView.setOnTouchListener({ _, _ -> dismiss(); false })
        } else {
            // Without touch dismissal, back presses and outside touches cannot close the dialog,
            // which leaves the close button and the page's exit link.
            setCancelable(false)
        }

        binding.closeButton.setOnClickListener({ dismiss() })

        // Initialize things
        binding.webView.loadUrl(smsOptInUrl)

        // Both events are sent as soon as onCreate runs, before the page has finished loading, and
        // they use the smsPOFrom value set at that moment.
        EventTracker.getInstance().track(smsPOFrom.category, trackingName, "")
        AmplitudeTracker.smsOverlayDisplayed(smsPOFrom.amplitudeName)
    }

}
