/*
 * Supplies the sign-in page's title, button text, derived description, icon and gallery source,
 * and runs the Google sign-in flow. onSignIn builds sign-in options from the authenticator's
 * scopes and the configured client ID, then starts the sign-in screen through a result launcher
 * registered when the fragment is constructed. The callback checks the result, then resolves the
 * account through the repository on the lifecycle scope. On success the parent GooglePhotoFragment
 * switches to its main page; otherwise notifySignInFailure is called.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import auth.GoogleApiAuthenticator
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import core.ActivityTracker
import kotlinx.coroutines.launch
import model.GallerySource
import loading.showLoading
import repository.GooglePhotoRepository
import util.ResourceHelper
import viewmodel.GooglePhotoViewModel

class GooglePhotoSignInPage : BaseSignInFragment() {

    private val viewmodel by activityViewModels<GooglePhotoViewModel>()

    override fun getButtonText(): String = buttonText
    override fun getDescription(): String = description
    override fun getTitle(): String = title
    override fun getPageInfo(): GallerySource = sourceType
    override fun getIconResId(): Int = iconRes

    private val sourceType = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    private val title = ResourceHelper.resToString(R.string.g_google_photo_signin_title)
    private val buttonText = ResourceHelper.resToString(R.string.g_google_photo_signin_button)
    /**
     * Built from title, so this must stay declared after title; property initializers run top to
     * bottom.
     */
    private val description = buildSignInHint(title)

    @DrawableRes
    private val iconRes = R.drawable.g_ic_gallery_googlephoto

    /**
     * A property initializer, so the launcher is registered while the fragment is being
     * constructed, which the Activity Result API requires.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            // Both checks must pass; a cancelled screen or a failed task goes to the failure
            // branch.
            if (result.resultCode == Activity.RESULT_OK && task.isSuccessful) {
                val serverAuthCode = task.result?.serverAuthCode

                lifecycleScope.launch {
                    // exchange the server auth code for the signed-in account
                    val account = GooglePhotoRepository.instance.getLoggedInAccount(serverAuthCode!!)
                    // The loading indicator is cleared before branching, so it is hidden on both
                    // outcomes.
                    showLoading(false)

                    // The safe cast means nothing happens if the parent is not a
                    // GooglePhotoFragment.
                    if (account != null) {
                        (parentFragment as? GooglePhotoFragment)?.showMainPage()
                    } else {
                        notifySignInFailure(RuntimeException("Google sign in failed"))
                    }
                }
            } else {
                notifySignInFailure(RuntimeException("Google sign in failed"))
            }
        }

    override fun onSignIn() {
        // Without a googleConfig the button press throws instead of starting sign-in.
        val googleConfig = ActivityTracker.galleryConfig.googleConfig
            ?: throw IllegalArgumentException("Add googleConfig param in GalleryLib.init()")

        // With an empty scope list nothing is launched and no failure is reported.
        GoogleApiAuthenticator.getAuthScopes().takeIf { it.isNotEmpty() }?.let { scopes ->

            val first = scopes[0]

            // requestScopes takes one scope plus a vararg, and the vararg gets the whole array, so
            // for scopes [A, B] it receives A, A, B; the server auth code is requested with forced
            // refresh-token consent.
            val opt =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(first, *scopes)
                    .requestEmail()
                    .requestServerAuthCode(googleConfig.clientId, true)
                    .build()

            val client = GoogleSignIn.getClient(requireActivity(), opt)
            val intent = client.signInIntent
            googleSignInLauncher.launch(intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, restyling the shared sign-in button in Google's light style;
        // skipped while the binding is null.
        viewBinding?.tvButtonSignin?.apply {
            setBackgroundResource(R.drawable.g_btn_google_signin_light_normal)
            setTextColor(requireContext().getColor(R.color.g_google_btn_color))
        }
    }
}
