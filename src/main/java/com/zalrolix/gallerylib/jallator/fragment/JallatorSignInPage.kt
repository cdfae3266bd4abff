/*
 * Sign-in screen for Jallator. It gives BaseSignInFragment its source, title, description, icon
 * and button text, and starts sign-in through each registered provider. The strings are read from
 * resources when the fragment is created. On resume it asks the parent JallatorFragment whether a
 * token exists and, if so, moves to the main page.
 */
package com.zalrolix.gallerylib.jallator.fragment

import androidx.lifecycle.lifecycleScope
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import kotlinx.coroutines.launch
import model.GallerySource
import signin.SignInProviders
import util.ResourceHelper

internal class JallatorSignInPage : BaseSignInFragment() {
    override fun getPageInfo(): GallerySource {
        return source
    }

    override fun getTitle(): String {
        return titleText
    }

    override fun getDescription(): String {
        return subtitleText
    }

    override fun getIconResId(): Int {
        return iconRes
    }

    private val source: GallerySource = GallerySource.GALLERY_SOURCE_JALLATOR

    private val titleText: String = ResourceHelper.resToString(R.string.g_jallator_signin_title)

    private val buttonText: String = ResourceHelper.resToString(R.string.g_jallator_signin_button)

    override fun getButtonText() = buttonText

    /**
     * Has to stay below titleText. Properties are set in declaration order, so moving it up would
     * read the title before it is set.
     */
    private val subtitleText: String = BaseSignInFragment.buildSignInHint(titleText)

    private val iconRes: Int = R.drawable.g_ic_gallery_jallator

    private suspend fun getSignInStatus(): Boolean {
        // Without a JallatorFragment parent, the user counts as signed out.
        val parent = parentFragment as? JallatorFragment ?: return false
        return parent.isSignedIn()
    }

    override fun onSignIn() {
        val activity = requireActivity()
        // Every registered provider is asked to sign in with the activity; with no providers the
        // button does nothing.
        for (provider in SignInProviders.providers) {
            provider.signIn(activity)
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // No check is made while alreadyResumed is false.
            if (!alreadyResumed) return@launch
            val signedIn: Boolean = getSignInStatus()
            // The safe cast makes this a no-op when the parent is not a JallatorFragment.
            if (signedIn) {
                (parentFragment as? JallatorFragment)?.showMainPage()
            }
        }
    }
}
