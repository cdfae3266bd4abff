/*
 * Sign-in page for OneDrive. Its texts are resolved once, at construction. onSignIn shows loading,
 * awaits viewModel.signIn and hides loading. On a null result it reports a failure; otherwise it
 * asks a parent OneDriveFragment to show its main page. onResume starts sign-in by itself when the
 * param_auto_signin argument is true.
 */
package com.zalrolix.gallerylib.onedrive.fragment

import androidx.fragment.app.activityViewModels
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import kotlinx.coroutines.launch
import model.GallerySource
import util.ResourceHelper.resToString
import loading.showLoading
import viewmodel.OneDriveViewModel

class OneDriveSignInPage: BaseSignInFragment() {
    
    private val viewModel by activityViewModels<OneDriveViewModel>()

    override fun getPageInfo(): GallerySource = GallerySource.GALLERY_SOURCE_ONEDRIVE

    private val title: String = resToString(R.string.g_onedrive_signin_title)

    /**
     * This depends on title, so title must be declared above it; in any other order title would
     * still be null here.
     */
    private val description: String = buildSignInHint(title)

    private val buttonText: String = resToString(R.string.g_onedrive_signin_button)

    override fun getTitle() = title
    override fun getDescription() = description
    override fun getButtonText() = buttonText
    
    override fun getIconResId(): Int = R.drawable.g_ic_gallery_onedrive
    
    override fun onSignIn() {
        showLoading(true)
        launch {
            // If the page was detached before the coroutine ran, nothing more happens.
            val activity = activity ?: return@launch
            val result = viewModel.signIn(activity)
            showLoading(false)
            if (result == null) {
                notifySignInFailure(RuntimeException("One Drive sign in failed"))
                return@launch
            }
            val oneParentFragment = parentFragment
            // Only a OneDriveFragment parent is navigated; with any other parent, success changes
            // nothing more.
            if (oneParentFragment is OneDriveFragment) {
                oneParentFragment.showMainPage()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto sign-in needs both alreadyResumed false and the argument true; missing arguments
        // disable it.
        if (!alreadyResumed && arguments?.getBoolean("param_auto_signin") == true) {
            onSignIn()
        }
    }
}
