/*
 * Sign-in page for the Facebook source. Its texts and icon are resolved when the instance is
 * built. onSignIn starts a Facebook login for READ_PERMISSIONS. The result comes back through
 * onActivityResult, which hands it to callbackManager, which dispatches it to onSuccess, onCancel
 * or onError because onStart registered this page as the callback. In onStart the page also joins
 * SignInListenerRegistry, and onStop undoes both registrations. A login result therefore reaches
 * this page only while it is started.
 */
package com.zalrolix.gallerylib.facebook.fragment

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseSignInFragment
import lf.SignInListener
import lf.SignInListenerRegistry
import model.GallerySource
import util.ResourceHelper
import xd.FacebookConstants

internal class FacebookSignInPage : BaseSignInFragment(), FacebookCallback<LoginResult>, SignInListener {

    private val gallerySource: GallerySource = GallerySource.GALLERY_SOURCE_FACEBOOK

    private val title: String = ResourceHelper.resToString(R.string.g_facebook_signin_title)

    private val buttonText: String = ResourceHelper.resToString(R.string.g_facebook_signin_button)

    /**
     * Properties are initialized in declaration order, so title is already set when it is passed
     * here. Moving this line above title would pass null.
     */
    private val description: String = buildSignInHint(title)

    private val iconRes = R.drawable.g_ic_gallery_facebook

    /**
     * Created on first use, and one instance per page, so registerCallback and onActivityResult
     * use the same manager.
     */
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun getPageInfo(): GallerySource = gallerySource

    override fun getTitle(): String = title

    override fun getButtonText(): String = buttonText

    override fun getDescription(): String = description

    override fun getIconResId(): Int = iconRes

    override fun onSignIn() {
        LoginManager.getInstance().logInWithReadPermissions(
            requireActivity(),
            FacebookConstants.READ_PERMISSIONS
        )
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the login result would never reach onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(result: LoginResult) {
        // With no current token, the method returns without reporting success or failure.
        val accessToken = AccessToken.getCurrentAccessToken() ?: return
        // Every requested permission must be granted. If READ_PERMISSIONS holds two and the user
        // granted one, containsAll is false and a failure is reported.
        if (!accessToken.permissions.containsAll(
            FacebookConstants.READ_PERMISSIONS)
        ) {
            notifySignInFailure(FacebookException("ERROR: missing user_photos permissions"))
            return
        }
        (parentFragment as? FacebookFragment)?.showMainPage()
    }

    override fun onCancel() {
        // A cancelled login is reported as a failure.
        notifySignInFailure(RuntimeException("Facebook sign in canceled"))
    }

    override fun onError(error: FacebookException) {
        notifySignInFailure(error)
    }

    override fun onStart() = super.onStart().also {
        LoginManager.getInstance().registerCallback(
            callbackManager,
            this
        )
        // The shared listener list is guarded by its own lock
        synchronized(SignInListenerRegistry.listeners) {
            SignInListenerRegistry.listeners.add(this)
        }
    }

    override fun onStop() = super.onStop().also {
        LoginManager.getInstance().unregisterCallback(callbackManager)
        // The listener is removed under the same lock that onStart uses to add it.
        synchronized(SignInListenerRegistry.listeners) {
            SignInListenerRegistry.listeners.remove(this)
        }
    }

}
