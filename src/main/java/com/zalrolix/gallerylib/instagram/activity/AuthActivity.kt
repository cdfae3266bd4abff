/*
 * Runs the Instagram OAuth authorization step: it opens the authorize URL in a Custom Tab or a
 * plain browser, then waits for the redirect carrying the code. The redirect can arrive as the
 * starting intent in onCreate or as a new intent in onNewIntent. Both paths go through
 * handleAuthResult, which hands the code back as RESULT_OK under RESULT_DATA_AUTH_CODE and
 * finishes. mBrowserLaunched lets onResume close the activity when the user returns from the
 * browser without a code.
 */
package com.zalrolix.gallerylib.instagram.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.BundleCompat
import browser.CustomTabsHelper
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.activity.BaseBindingActivity
import core.ActivityTracker
import databinding.ActivityAuthBinding
import util.ResourceHelper

class AuthActivity : BaseBindingActivity<ActivityAuthBinding>() {
    private var mBrowserLaunched = false

    //-----------------------------------------------------------
    // override
    //-----------------------------------------------------------
    override fun createBinding(inflater: LayoutInflater): ActivityAuthBinding {
        return ActivityAuthBinding.inflate(inflater)
    }

    fun init() {
        // The activity cannot start without Instagram settings given at library init, so it fails
        // immediately.
        val instagramConfig = ActivityTracker.galleryConfig.instagramConfig ?: throw IllegalArgumentException("Add instagramConfig param in GalleryLib.init()")
        // clientId and redirectUrl are inserted as given, not encoded, so they must already be valid
        // in a query string.
        val authUrl = "https://api.instagram.com/oauth/authorize?app_id=" + instagramConfig.clientId +
            "&redirect_uri=" + instagramConfig.redirectUrl +
            "&scope=user_profile,user_media&response_type=code"

        val packageName = CustomTabsHelper.getPackageNameToUse(this, authUrl)
        // An explicit useCustomTabs of false forces the plain browser; null keeps Custom Tabs
        // whenever a supporting browser is found.
        if (packageName.isNullOrEmpty() || ActivityTracker.galleryConfig.instagramConfig?.useCustomTabs == false) {
            // No browser supporting Custom Tabs was found, or Custom Tabs are turned off: open a plain browser
            mBrowserLaunched = true
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(authUrl)
                startActivity(intent)
            } catch (e: Exception) {
                val msg: String = ResourceHelper.resToString(R.string.g_no_browser)
                val context = ActivityTracker.context
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        } else {
            mBrowserLaunched = true
            val intent = Intent(Intent.ACTION_VIEW)
            // The Custom Tabs protocol expects the session extra to be present, even with a null
            // binder, for a browser to open the intent as a tab.
            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                val bundle = Bundle()
                BundleCompat.putBinder(bundle, "android.support.customtabs.extra.SESSION", null)
                intent.putExtras(bundle)
            }
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
            intent.putExtras(Bundle())
            intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)
            // replaceExtras swaps the builder's extras for the ones set above, and setPackage pins
            // the browser chosen by CustomTabsHelper.
            val customTabsIntent = CustomTabsIntent.Builder().build().also { it.intent.replaceExtras(intent) }
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(this, Uri.parse(authUrl))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A start that already carries the redirect code only delivers the result; any other start
        // begins the authorization flow.
        if (handleAuthResult(intent)) {
            finish()
        } else {
            init()
        }
    }

    override fun onResume() {
        super.onResume()
        // Finishing here without setResult leaves the caller with RESULT_CANCELED.
        if (mBrowserLaunched && paused) {
            // Back from the browser without an auth code: close this activity
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleAuthResult(intent)
    }

    private fun handleAuthResult(intent: Intent?): Boolean {
        if (intent != null) {
            val data = intent.data
            if (data != null) {
                val code = data.getQueryParameter("code")
                // A missing or empty code, as on an error redirect, returns false and sets no
                // result; a redirect ending in code=abc returns abc to the caller.
                val isCodeValid = code != null && !code.isEmpty()
                if (isCodeValid) {
                    val authResultIntent = Intent()
                    authResultIntent.putExtra(RESULT_DATA_AUTH_CODE, code)
                    setResult(Activity.RESULT_OK, authResultIntent)
                    finish()
                    return true
                }
            }
        }
        return false
    }

    companion object {
        /** The result's extra holding the authorization code. */
        const val RESULT_DATA_AUTH_CODE = "code"
    }
}
