/*
 * Shows a web page inside the app. onCreate reads a URL and a title from the launching intent,
 * sets up the toolbar with an up button, and loads the URL in a WebView with JavaScript enabled.
 * The nested client shows the loading bar when a page starts and hides it when the page finishes.
 * Its request interception asks a companion check whether the WebView should load a URL itself. If
 * not, it fetches the URL with an OkHttp client and serves the body as UTF-8 HTML.
 */
package com.zalrolix.smsoptin

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.MDActivity

import databinding.MdActivityTermsPrivacyBinding

import com.alnoro.jallator.AppContext

import okhttp3.OkHttpClient
import okhttp3.Request

import api.ApiClientHolder.SourceType
import api.ApiClientHolder.getOkHttpClient

class SMSWebViewActivity : MDActivity() {
    private lateinit var binding: MdActivityTermsPrivacyBinding

    class ProgressWebViewClient(progressingBar: ProgressBar) : WebViewClient() {
        var progressBar: ProgressBar = progressingBar
        /**
         * Taken from the shared holder's OldAPI_Normal client and used only on the non-WebView
         * branch of interception.
         */
        private val httpClient: OkHttpClient = getOkHttpClient(SourceType.OldAPI_Normal)

        companion object {
            // every url is currently left to the WebView itself
            private fun urlShouldBeHandledByWebView(url: String): Boolean {
                return true
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE

        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        /**
         * WebView calls this off the main thread, which lets the synchronous execute() below block
         * here.
         */
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {

            var response: WebResourceResponse? = null

            if (urlShouldBeHandledByWebView(url)) {
                response = super.shouldInterceptRequest(view, url)
            } else {
                val request = Request.Builder().url(url).build()

                try {
                    val body = httpClient.newCall(request).execute().body
                    val stream = body!!.byteStream()

                    response = WebResourceResponse("text/html", "utf-8", stream)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure of the fetch, including a missing body, is printed, and the
                    // request falls back to default handling.
                    response = super.shouldInterceptRequest(view, url)!!
                }

            }

            return response
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MdActivityTermsPrivacyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The locale manager is set up only when AppContext provides one.
        if (AppContext.getLocaleManager() != null){
            AppContext.getLocaleManager().initializeLocaleOnAppCreate()
        }

        setmToolbar(R.id.sms_webview_actionbar)
        var b = supportActionBar
        if (b != null)
            b.setDisplayHomeAsUpEnabled(true);

        var extras = intent.extras
        // toString on the nullable result turns a missing extra into the string "null", for both
        // the URL and the title.
        var url = extras?.getString("WebData").toString()
        title = extras?.getString("Title").toString()

        // The client receives the layout's loading bar, so its visibility follows page starts and
        // finishes.
        binding.wv.webViewClient = ProgressWebViewClient(binding.smsWebviewLoading)
        binding.wv.settings.javaScriptEnabled = true
        binding.wv.loadUrl(url)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts as back. Every item is reported as handled by returning true.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
    }
}
