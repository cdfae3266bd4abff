/*
 * The Instagram sign-in page supplies its title, button text, description and icon to the shared
 * sign-in base fragment, and it runs the authorization flow. onSignIn starts AuthActivity through
 * a result launcher. A RESULT_OK reply that carries a non-empty auth code passes that code to
 * signInCoroutine, and every other outcome goes to signInCancelCoroutine. Both coroutines run in
 * the view lifecycle scope, so they are canceled when the view is destroyed.
 */
package com.zalrolix.gallerylib.instagram.fragment

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import com.zalrolix.gallerylib.instagram.activity.AuthActivity
import kotlinx.coroutines.launch
import model.GallerySource
import util.ResourceHelper
import viewmodel.InstagramViewModel

class InstagramSignInPage : BaseSignInFragment() {

    /**
     * The view model is scoped to the activity, so it is shared with other fragments of the same
     * activity; it is internal so that signInCoroutine can reach it.
     */
    internal val viewModel: InstagramViewModel by activityViewModels()

    private val source = GallerySource.GALLERY_SOURCE_INSTAGRAM

    private val signInTitle = ResourceHelper.resToString(R.string.g_instagram_signin_title)

    private val signInButtonText = ResourceHelper.resToString(R.string.g_instagram_signin_button)

    /**
     * The description is built once, at construction, from the title string.
     */
    private val signInDescription = buildSignInHint(signInTitle)

    private val iconRes = R.drawable.g_ic_gallery_instagram

    override fun getPageInfo(): GallerySource {
        return source
    }

    override fun getTitle(): String {
        return signInTitle
    }

    override fun getButtonText(): String {
        return signInButtonText
    }

    override fun getDescription(): String {
        return signInDescription
    }

    override fun getIconResId(): Int {
        return iconRes
    }

    override fun onSignIn() {
        signInLauncher.launch(Intent(requireContext(), AuthActivity::class.java))
    }

    /**
     * Registration is a property initializer, so it happens during construction, before the
     * fragment is created, as the Activity Result API requires.
     */
    private val signInLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            result.data?.let {
                val code = it.getStringExtra(AuthActivity.RESULT_DATA_AUTH_CODE)
                // A missing or empty code is treated the same as a cancel.
                if (!code.isNullOrEmpty()) {
                    viewLifecycleOwner.lifecycleScope.launch {
                        signInCoroutine(this@InstagramSignInPage, code)
                    }
                } else {
                    viewLifecycleOwner.lifecycleScope.launch {
                        signInCancelCoroutine(this@InstagramSignInPage)
                    }
                }
            }
        } else {
            viewLifecycleOwner.lifecycleScope.launch {
                signInCancelCoroutine(this@InstagramSignInPage)
            }
        }
    }
}
