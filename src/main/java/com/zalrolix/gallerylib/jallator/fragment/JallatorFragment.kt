/*
 * Hosts the Jallator gallery and switches between a sign-in page and an album list, with an album
 * detail page added on top when an album is picked. Sign-in state is read from
 * SignInRegistry.token. From onStart to onStop the fragment sits in SignInRegistry.listeners, so a
 * session change calls sessionChanged and swaps pages. JallatorMainPage calls showSecondaryPage to
 * open an album.
 */
package com.zalrolix.gallerylib.jallator.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.GallerySource
import model.SheetState
import signin.SignInRegistry

internal class JallatorFragment : BaseGalleryContainerFragment(null), SignInRegistry.SignInListener {
    override val source: GallerySource
        get() = GallerySource.GALLERY_SOURCE_JALLATOR

    override val signInPageClass: Class<out BaseFragment>
        get() = JallatorSignInPage::class.java

    override val mainPageClass: Class<out BaseFragment>
        get() = JallatorMainPage::class.java

    override suspend fun isSignedIn(): Boolean {
        return withContext(Dispatchers.IO) {
            // A null token and an empty token both count as signed out.
            !SignInRegistry.token.isNullOrEmpty()
        }
    }

    override fun sessionChanged(session: String?) {
        // The swap runs in a coroutine launched on this fragment; a null or empty session leads
        // back to the sign-in page.
        launch {
            if (!session.isNullOrEmpty()) {
                showMainPage()
            } else {
                showSignInPage()
            }
        }
    }

    override fun showSecondaryPage(albumId: String, type: Int, args: Bundle?) {
        // Stops before any fragment transaction when the fragment is not attached.
        if (!isAdded) return
        super.showSecondaryPage(albumId, type, args)
        notifyDisplayState(SheetState.STATE_HALF)
        val fragment: Fragment = JallatorSecondPage()
        // The detail page reads the album id and display name from these two keys; with null args
        // the name is stored as null.
        val fragmentArgs = bundleOf("param_page_id" to albumId)
        fragmentArgs.putString("param_page_name", args?.getString("param_page_name"))
        fragment.arguments = fragmentArgs
        addFragment(fragment, "JallatorSecondPage")
    }

    override fun onStart() {
        super.onStart()
        // Both add and remove lock the shared list, so they can't interleave with other code that
        // holds the same lock.
        synchronized(SignInRegistry.listeners) {
            SignInRegistry.listeners.add(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Matches the add in onStart, so a stopped fragment gets no session callbacks.
        synchronized(SignInRegistry.listeners) {
            SignInRegistry.listeners.remove(this)
        }
    }
}
