/*
 * Presents the Google Drive sign-in screen and runs the sign-in flow. It hands the title, button
 * text, description and icon to BaseSignInFragment. onSignIn builds GoogleSignInOptions from the
 * DriveScopeProvider scopes, asking for email and an offline server auth code for the configured
 * client id, and starts the sign-in intent through signInLauncher. The launcher's callback
 * extracts the server auth code and passes it to onSignInResult, which calls
 * GooglePhotosClient.signIn. On success it tells the parent GoogleDriveFragment to show its main
 * page; on failure it reports the error. onResume restyles the button and can trigger sign-in
 * automatically on the first resume.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import auth.DriveScopeProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import core.ActivityTracker
import databinding.SignInBinding
import kotlinx.coroutines.launch
import model.GallerySource
import loading.LoadingIndicator
import util.ResourceHelper
import ve.GooglePhotosClient
import viewmodel.GoogleDriveViewModel

class GoogleDriveSignInPage : BaseSignInFragment() {

    private val viewModel: GoogleDriveViewModel by activityViewModels()

    private val gallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE
    /**
     * These strings are resolved once, when the fragment instance is constructed.
     */
    private val titleText = ResourceHelper.resToString(R.string.g_google_drive_signin_title)
    private val signInButtonText = ResourceHelper.resToString(R.string.g_google_drive_signin_button)
    private val description = buildSignInHint(titleText)
    private val iconResId = R.drawable.g_ic_gallery_googledrive

    override fun getButtonText(): String = signInButtonText

    override fun getDescription(): String = description

    override fun getTitle(): String = titleText

    override fun getPageInfo(): GallerySource = gallerySource

    override fun getIconResId(): Int = iconResId

    override fun onSignIn() {
        val config = ActivityTracker.galleryConfig
        val googleConfig =
            requireNotNull(config.googleConfig) {"Add googleConfig param in GalleryLib.init()"}
        val driveUsageScopes = DriveScopeProvider.getScopes()
        // With no scopes, nothing is launched and no failure is reported.
        if (driveUsageScopes.isNotEmpty()) {
            val builder =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(driveUsageScopes[0], *driveUsageScopes)
                .requestEmail()
                .requestServerAuthCode(googleConfig.clientId, true)
            signInLauncher.launch(GoogleSignIn.getClient(requireActivity(), builder.build()).signInIntent)
        }
    }

    private fun onSignInResult(authCode: String?) {
        lifecycleScope.launch {
            // Signs in through the shared view model
            val googleAccount: GoogleAccount? = viewModel.run {
                // The launcher callback always passes a non-null string, because failures become
                // an empty string through orEmpty, so this assertion does not throw on that path.
                val code = authCode!!
                GooglePhotosClient.instance.signIn(code)
            }
            // The loading indicator is hidden before branching, so it clears for both success and
            // failure.
            LoadingIndicator.showLoading(this@GoogleDriveSignInPage, false)
            if (null != googleAccount) {
                (parentFragment as? GoogleDriveFragment)?.showMainPage()
            } else {
                notifySignInFailure(RuntimeException("Google sign in failed"))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val viewBinding = viewBinding as SignInBinding?
        viewBinding?.tvButtonSignin?.let {
            it.setBackgroundResource(R.drawable.g_btn_google_signin_light_normal)
            it.setTextColor(requireContext().getColor(R.color.g_google_btn_color))
        }
        if (!alreadyResumed) {
            // A missing arguments bundle or missing flag means no auto sign-in. The alreadyResumed
            // check keeps it to the first resume.
            if (arguments?.getBoolean("param_auto_signin") ?: false) {
                onSignIn()
            }
        }
    }

    companion object {
        private const val requestCode = 0
    }

    /**
     * Registered in a property initializer, so registration happens during construction, before
     * the fragment starts, as the Activity Result API requires.
     */
    private val signInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // An unsuccessful task or a null account yields null, which orEmpty turns into an
            // empty string.
            onSignInResult(GoogleSignIn.getSignedInAccountFromIntent(it.data).let { task -> if (task.isSuccessful) task.result?.serverAuthCode else null }.orEmpty())
        }
}
