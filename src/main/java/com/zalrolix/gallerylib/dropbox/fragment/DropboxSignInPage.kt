/*
 * Sign-in page for Dropbox, built from fixed title, description, icon and button texts. onSignIn
 * starts the Dropbox OAuth PKCE flow. When the user comes back, onResume reads the resulting
 * credential, saves it to CredentialStore and asks the parent DropboxFragment to show its main
 * page. The page can also start sign-in by itself when its arguments request it.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import androidx.fragment.app.activityViewModels
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.android.Auth
import com.dropbox.core.http.OkHttp3Requestor
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import core.ActivityTracker
import model.GallerySource
import storage.CredentialStore
import util.ResourceHelper
import viewmodel.DropboxViewModel

class DropboxSignInPage : BaseSignInFragment() {
    private val viewModel by activityViewModels<DropboxViewModel>()
    private val gallerySource = GallerySource.GALLERY_SOURCE_DROPBOX

    private val titleText = ResourceHelper.resToString(R.string.g_dropbox_signin_title)
    private val buttonText = ResourceHelper.resToString(R.string.g_dropbox_signin_button)
    private val descriptionText = buildSignInHint(titleText)
    private val iconRes = R.drawable.g_ic_gallery_dropbox

    override fun getTitle() = titleText
    override fun getDescription() = descriptionText
    override fun getPageInfo() = gallerySource
    override fun getIconResId() = iconRes
    override fun getButtonText() = buttonText

    override fun onSignIn() {
        // Sign-in cannot go ahead without host configuration, so this throws instead of silently
        // doing nothing.
        val config = ActivityTracker.galleryConfig.dropboxConfig
            ?: throw IllegalArgumentException("Add dropboxConfig param in GalleryLib.init()")
        // Requests are identified by the configured clientId, sent through OkHttp, and
        // automatically retried up to 3 times.
        val galleryConfig = DbxRequestConfig.newBuilder(config.clientId)
            .withHttpRequestor(OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
            .withAutoRetryEnabled(3)
            .build()

        // Only read scopes are requested: account info, file metadata and file content.
        val scopes = listOf(
            "account_info.read",
            "files.metadata.read",
            "files.content.read"
        )
        // PKCE needs only the app key, not a secret; the credential it produces is picked up later
        // in onResume through Auth.getDbxCredential.
        Auth.startOAuth2PKCE(requireContext(), config.appKey, galleryConfig, scopes)
    }

    override fun onResume() {
        super.onResume()
        // After the user finishes signing in with Dropbox, collect credential
        viewModel
        // A stored credential wins; otherwise the one from a just-finished OAuth flow is saved, so
        // that DropboxFragment.isSignedIn finds it later.
        val credential = CredentialStore.instance.getCredential() ?: Auth.getDbxCredential()?.also {
            CredentialStore.instance.storeCredentialLocally(it)
        }
        if (credential != null) {
            // Already signed in
            val containerPage = parentFragment as? DropboxFragment
            containerPage?.showMainPage()

        } else if (!alreadyResumed) {
            if (arguments?.getBoolean("param_auto_signin") == true) {
                // Start sign-in automatically when requested
                onSignIn()
            }
        }
    }
}
