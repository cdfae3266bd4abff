/*
 * Hosts one gallery source's pages in a single child container, showing a main page or a sign-in
 * page depending on what the subclass's suspend sign-in check returns. Those two pages swap with
 * replace transactions, while extra pages are stacked on top with add and the back stack. The
 * container joins several global listener registries, each access guarded by synchronizing on that
 * list: expiry from create to destroy, events from start to stop, and state from resume to pause.
 * When its source fails auth it notifies every expiry listener, clears that provider's credentials
 * and all WebView cookies, then shows an optional toast and the sign-in page.
 */
package com.zalrolix.gallerylib.fragment

import android.content.Context
import android.os.Bundle
import android.webkit.CookieManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import be.FacebookClient
import callbacks.LogoutCallback
import cf.InstagramClient
import com.dropbox.core.android.AuthActivity
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zalrolix.easytiles.ww.R
import de.BackStackScrollCallbacks
import core.ActivityTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lf.AuthErrorCode
import lf.DisplayStateRegistry
import lf.GalleryRouter
import lf.PageStateStore
import lf.SourceEventRegistry
import lf.SourceEventRegistry.SourceEventListener
import lf.SourceExpiryRegistry
import lf.SourceExpiryRegistry.SourceExpiryListener
import lf.SourceStateRegistry
import lf.SourceStateRegistry.ResumeListener
import model.GallerySource
import model.SheetState
import qf.OneDriveSource
import td.DropboxSource
import util.ResourceHelper.awaitFragmentAdded
import util.ResourceHelper.resToString
import ve.GooglePhotosClient

abstract class BaseGalleryContainerFragment : BaseFragment, SourceEventListener, ResumeListener,
    SourceExpiryListener {
    abstract val source: GallerySource
    abstract val mainPageClass: Class<out BaseFragment>
    abstract val signInPageClass: Class<out BaseFragment>?
    abstract suspend fun isSignedIn(): Boolean

    /**
     * The one child container every page goes into; onResume reads whatever fragment sits here to
     * pick the display state.
     */
    val containerId = R.id.fl_container

    constructor() : super(R.layout.g_fragment_gallery_container)

    constructor(resourceId: Int?) : super(resourceId ?: R.layout.g_fragment_gallery_container)

    override fun init() {
        // A coroutine is needed because isSignedIn suspends; its answer picks which base page is
        // shown first.
        launch {
            if (isSignedIn()) {
                showMainPage()
            } else {
                showSignInPage()
            }
        }
    }

    /**
     * Relies on showMainPage tagging the page with the class's simple name, so both must keep the
     * same tag.
     */
    suspend fun awaitMainPageAdded() {
        awaitFragmentAdded(childFragmentManager, mainPageClass.simpleName)
    }

    open fun showMainPage() {
        if (isAdded.not())
            return
        // The tag lookup makes repeated calls a no-op while the main page exists, so no second
        // instance is created.
        if (childFragmentManager.findFragmentByTag(mainPageClass.simpleName) != null)
            return
        // newInstance needs a public no-argument constructor; any failure is printed and the
        // display state is still sent below.
        try {
            // replace: the sign-in page under it goes (it would be drawn through the main page)
            childFragmentManager.beginTransaction().apply {
                replace(
                    containerId,
                    mainPageClass.newInstance(),
                    mainPageClass.simpleName
                )
                commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        notifyDisplayState(SheetState.STATE_HALF)
    }

    open fun showSecondaryPage(
        id: String,
        requestCode: Int,
        extras: Bundle?
    ) {
        GalleryRouter.openSecondaryPage(source, id, extras, requestCode)
    }

    /**
     * A request code of -1 is the same value addFragment treats as "none", since it only acts on
     * codes of zero or more.
     */
    fun showSecondaryPage(id: String, extras: Bundle? = null) = showSecondaryPage(id, -1, extras)

    fun showSignInPage(autoSignIn: Boolean = false) {
        // Subclasses with no sign-in page return null here, which makes every sign-in request do
        // nothing.
        val pageClass = signInPageClass ?: return
        if (isAdded.not())
            return
        // Pops every named entry (null name, inclusive), so pages stacked by addFragment go before
        // the sign-in page replaces the base page.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        if (childFragmentManager.findFragmentByTag(pageClass.simpleName) != null)
            return
        try {
            childFragmentManager.beginTransaction().apply {
                // The autoSignIn flag reaches the page only through the "param_auto_signin"
                // argument.
                val fragment = pageClass.newInstance().also {
                    it.arguments = Bundle().also { bundle ->
                        bundle.putBoolean("param_auto_signin", autoSignIn)
                    }
                }
                // replace: a main page signed out of goes
                replace(
                    containerId,
                    fragment,
                    pageClass.simpleName
                )
                commit()
            }
        } catch (e: Exception) {
        }
        notifyDisplayState(SheetState.STATE_FULL)
    }

    /**
     * The page is added over the current one and pushed under TAG, so Back pops it with the
     * fade_in and slide_out pair.
     */
    fun addFragment(fragment: Fragment, TAG: String, requestCode: Int = -1) {
        try {
            childFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_in,
                    R.anim.fade_out,
                    R.anim.fade_in,
                    R.anim.slide_out
                )

                add(
                    containerId,
                    fragment,
                    TAG
                )
                addToBackStack(TAG)
                commit()
            }
            // Only codes of zero or more get a BackStackScrollCallbacks tied to this container;
            // false means nested children are not watched.
            if (requestCode >= 0) {
                childFragmentManager.registerFragmentLifecycleCallbacks(
                    BackStackScrollCallbacks(
                        TAG,
                        requestCode,
                        this
                    ), false
                )
            }
        } catch (e: Exception) {
        }
    }

    fun notifyDisplayState(state: SheetState) {
        // Broadcasts made while not resumed are dropped, but onResume resends the state for
        // whichever page is in the container.
        if (this.isResumed.not())
            return
        synchronized(DisplayStateRegistry.listeners) {
            DisplayStateRegistry.listeners.forEach { it.displayStateChanged(state) }
        }
    }

    /**
     * The final lifecycle overrides keep subclasses from changing when this container joins or
     * leaves the registries.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        synchronized(SourceExpiryRegistry.listeners) {
            SourceExpiryRegistry.listeners.add(this)
        }
        // Registered for the container's whole life and removed in onDestroy, matching the expiry
        // registration.
        childFragmentManager.registerFragmentLifecycleCallbacks(fragmentResumeListener, false)
    }

    final override fun onDestroy() {
        super.onDestroy()
        synchronized(SourceExpiryRegistry.listeners) {
            SourceExpiryRegistry.listeners.remove(this)
        }
        childFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentResumeListener)
    }

    final override fun onPause() {
        super.onPause()
        synchronized(SourceStateRegistry.listeners) {
            SourceStateRegistry.listeners.remove(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val fragment = childFragmentManager.findFragmentById(containerId)
        // Exact class equality: any fragment in the container other than the sign-in page class,
        // or an empty container, gives the half state.
        if (fragment != null && fragment::class.java == signInPageClass) {
            notifyDisplayState(SheetState.STATE_FULL)
        } else
            notifyDisplayState(SheetState.STATE_HALF)
        synchronized(SourceStateRegistry.listeners) {
            SourceStateRegistry.listeners.add(this)
        }
    }

    override fun onStart() {
        super.onStart()
        synchronized(SourceEventRegistry.listeners) {
            SourceEventRegistry.listeners.add(this)
        }
    }

    override fun onStop() {
        super.onStop()
        synchronized(SourceEventRegistry.listeners) {
            SourceEventRegistry.listeners.remove(this)
        }
    }

    /**
     * Pops each back stack entry synchronously until none remain; the base page was added by
     * replace without a back stack entry, so it stays.
     */
    final override fun onSourceDisconnected(source: GallerySource) {
        if (this.source != source)
            return
        try {
            while (childFragmentManager.backStackEntryCount >= 1)
                childFragmentManager.popBackStackImmediate()
        } catch (e: Exception) {
        }
    }

    final override fun onSourceAuthFailed(
        source: GallerySource,
        code: AuthErrorCode,
        message: String?
    ) {
        if (source != this.source) {
            return
        }
        synchronized(SourceExpiryRegistry.listeners) {
            // This container joined the expiry list in onCreate, so it receives its own broadcast
            // too, as does every other container of the same source.
            SourceExpiryRegistry.listeners.forEach { it.onSourceExpired(this.source) }
        }
        when (this.source) {
            GallerySource.GALLERY_SOURCE_FACEBOOK -> {
                FacebookClient.instance
                try {
                    LoginManager.getInstance().logOut()
                } catch (e: Exception) {
                }
            }
            GallerySource.GALLERY_SOURCE_INSTAGRAM -> {
                val instagram = InstagramClient.instance
                try {
                    instagram.credentialStore.clear()
                } catch (e: Exception) {
                }
            }
            GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS,
            GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE -> {
                val google = GooglePhotosClient.instance
                try {
                    google.credentialStore.clear()
                    // Google sign-out only happens when a Google config exists; credentials are
                    // cleared either way.
                    val googleOptions = ActivityTracker.galleryConfig.googleConfig
                    if (googleOptions != null) {
                        val gso =
                            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(googleOptions.clientId)
                                .requestEmail()
                                .build()
                        val googleSignInClient =
                            GoogleSignIn.getClient(ActivityTracker.context, gso)
                        googleSignInClient?.signOut()
                    }
                } catch (e: Exception) {
                }
            }
            GallerySource.GALLERY_SOURCE_DROPBOX -> {
                val dropbox = DropboxSource.instance
                // Revocation runs on IO without being awaited, so the stored credentials are
                // cleared immediately, whatever the revoke's outcome.
                AuthActivity.result = null
                GlobalScope.launch(Dispatchers.IO) {
                    dropbox.revokeToken()
                }
                dropbox.credentialStore.clear()
            }
            GallerySource.GALLERY_SOURCE_ONEDRIVE -> {
                val oneDrive = OneDriveSource.instance
                try {
                    val session = oneDrive.session
                    if (session != null) {
                        // With a live session the logout goes through the auth client; the stored
                        // credentials and the session are cleared in both branches below.
                        session.authClient()?.logout(LogoutCallback())
                    } else {
                        // Without a session, drop the stored refresh token directly
                        ActivityTracker.context.getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE)
                            .edit()
                            .remove("refresh_token")
                            .commit()
                    }
                    oneDrive.credentialStore.clear()
                    oneDrive.session = null
                } catch (e: Exception) {
                }
            }
            else -> {
            }
        }
        try {
            // Removes every WebView cookie, not only this source's, with no completion callback;
            // flush writes the change to storage.
            CookieManager.getInstance().apply {
                setAcceptCookie(true)
                removeAllCookies(null)
                flush()
            }
        } catch (e: Exception) {
        }
        launch {
            // Example: Google Photos with GOOGLEPHOTO_INSUFFICIENT_SCOPES shows the reconnect
            // string; any other case with a null or empty message shows no toast but still reaches
            // the sign-in page.
            val msg =
                if (source == GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS && code == AuthErrorCode.GOOGLEPHOTO_INSUFFICIENT_SCOPES) {
                    resToString(R.string.g_google_photo_reconnect)
                } else
                    message
            if (msg.isNullOrEmpty().not() && isResumed)
                Toast.makeText(ActivityTracker.context, msg!!, Toast.LENGTH_SHORT).show()
            // The expiry broadcast may already have shown the sign-in page; the tag check in
            // showSignInPage then returns after popping the back stack.
            showSignInPage()
        }
    }

    /**
     * Reached both from the registry and from this container's own auth-failure broadcast;
     * exceptions from the page swap are swallowed.
     */
    final override fun onSourceExpired(source: GallerySource) {
        if (this.source != source)
            return
        try {
            showSignInPage()
        } catch (e: Exception) {

        }
    }


    /**
     * Fires when a fragment of exactly the main page class resumes with no arguments, as the one
     * built by showMainPage does; every page-state listener then clears its secondary info.
     */
    val fragmentResumeListener = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f::class.java == mainPageClass && f.arguments == null) {
                synchronized(PageStateStore.listeners) {
                    PageStateStore.listeners.forEach { it.clearSecondaryInfo() }
                }
            }
        }
    }

}
