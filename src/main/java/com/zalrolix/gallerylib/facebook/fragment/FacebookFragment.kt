/*
 * Hosts the Facebook gallery pages. It tells the base container which source it serves, which
 * class to use as the sign-in page and which as the main page, and it asks the activity-scoped
 * view model whether the user is signed in. When a secondary page is requested, it sets the sheet
 * to half height and pushes a photo fragment built for that page id.
 */
package com.zalrolix.gallerylib.facebook.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import model.GallerySource
import model.SheetState
import viewmodel.FacebookViewModel

internal class FacebookFragment : BaseGalleryContainerFragment(null) {
    /**
     * Scoped to the host activity, so the main and photo pages in the same activity share this
     * view model instance.
     */
    private val viewModel: FacebookViewModel by activityViewModels()
    override val source: GallerySource
        get() = GallerySource.GALLERY_SOURCE_FACEBOOK
    override val signInPageClass: Class<out BaseFragment>
        get() = FacebookSignInPage::class.java
    override val mainPageClass: Class<out BaseFragment>
        get() = FacebookMainPage::class.java

    override suspend fun isSignedIn(): Boolean = viewModel.isSignedIn()

    override fun showSecondaryPage(id: String, level: Int, args: Bundle?) {
        // Does nothing when the fragment is not attached to an activity, so no page is added to a
        // detached container.
        if (!isAdded) return
        super.showSecondaryPage(id, level, args)
        notifyDisplayState(SheetState.STATE_HALF)
        val photoFragmentArgs = Bundle().apply { putString("param_page_id", id) }
        // Copies the name from the caller's bundle; if args is null or has no name, null is stored
        // under this key.
        photoFragmentArgs.putString(
            "param_page_name",
            args?.getString("param_page_name")
        )
        val fragment = FacebookPhotoFragment().apply {
            arguments = photoFragmentArgs
        }
        // The simple class name serves as the fragment tag.
        this.addFragment(fragment, FacebookPhotoFragment::class.java.simpleName)
    }
}
