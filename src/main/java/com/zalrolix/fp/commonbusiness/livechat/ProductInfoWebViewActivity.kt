/*
 * Shows one web page inside the app under a toolbar with a back arrow. The URL and title come from
 * the intent extras "WebData" and "Title". ProgressWebViewClient shows the progress bar when a
 * page starts and hides it when it finishes. release() tears down the WebView.
 */
package com.zalrolix.fp.commonbusiness.livechat

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.alnoro.wrenda.commonlibrary.base.BaseActivity

import com.alnoro.jallator.AppContext

import mc.ActivityProductInfoWebViewBinding

class ProductInfoWebViewActivity : BaseActivity() {
    init {
        ProductInfoWebViewActivity::class.java
    }


    private lateinit var binding: ActivityProductInfoWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductInfoWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The locale is applied only when a locale manager exists.
        if (AppContext.getLocaleManager() != null) {
            AppContext.getLocaleManager().applyLocale()
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // toString on a null extra yields the text "null", so a missing extra becomes "null" here,
        // not null.
        val url = intent.extras?.getString("WebData").toString()
        val title = intent.extras?.getString("Title").toString()

        supportActionBar?.setTitle(title)


        val settings = binding.webView.settings
        settings.javaScriptEnabled = true
        // JavaScript runs, but an HTTPS page may not load HTTP resources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        binding.webView.apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            webViewClient = ProgressWebViewClient(binding.smsWebviewLoading)
            webChromeClient = ProductInfoWebChromeClient(this@ProductInfoWebViewActivity)
        }

        binding.webView.loadUrl(url)
    }

    /**
     * The bar is visible from onPageStarted until onPageFinished, so it tracks each page load,
     * including redirects.
     */
    class ProgressWebViewClient(private val progressingBar: ProgressBar) : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressingBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressingBar.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The toolbar's home arrow acts as back; every item, handled or not, returns true as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    override fun release() {
        // Child views are removed before destroy, and any exception from the teardown is printed
        // rather than thrown.
        try {
            binding.webView.let { webView ->
                webView.removeAllViews()
                webView.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
