/*
 * Container for the OneDrive gallery source. It supplies the sign-in and main page classes that
 * the base container chooses between, and decides which to show through isSignedIn, which asks the
 * activity-scoped OneDriveViewModel for a signed-in account. Opening a secondary page pushes a
 * child fragment tagged with the page id: a photo fragment for fake folders, otherwise another
 * unified fragment.
 */
package com.zalrolix.gallerylib.onedrive.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import model.GallerySource
import model.SheetState
import viewmodel.OneDriveViewModel

class OneDriveFragment: BaseGalleryContainerFragment(null) {
    
    private val viewModel: OneDriveViewModel by activityViewModels()
    
    override val source: GallerySource
        get() = GallerySource.GALLERY_SOURCE_ONEDRIVE
    
    override val signInPageClass: Class<out BaseFragment>
        get() = OneDriveSignInPage::class.java
    
    override val mainPageClass: Class<out BaseFragment>
        get() = OneDriveUnifiedFragment::class.java
    
    override suspend fun isSignedIn(): Boolean {
         // Signed in means getSignedInAccount returned non-null; requireActivity throws if the
         // fragment is not attached.
         return viewModel.getSignedInAccount(requireActivity()) != null
    }

    override fun showSecondaryPage(id: String, itemType: Int, param: Bundle?) {
        // When the fragment is detached, nothing is added.
        if (!isAdded) {
            return
        }
        super.showSecondaryPage(id, itemType, param)
        notifyDisplayState(SheetState.STATE_HALF)
        // A null param or a missing flag counts as false and takes the unified branch.
        if (param?.getBoolean("isFakeFolder", false) == true) {
            // The id in the tag gives each opened folder its own fragment tag.
            addFragment(OneDrivePhotoFragment().apply { arguments = bundleOf("param_page_id" to id).apply {
                putString("param_page_name", param?.getString("param_page_name"))
            } }, "OneDrivePhotoFragment-$id")
        } else {
            addFragment(OneDriveUnifiedFragment().apply { arguments = bundleOf("param_page_id" to id).apply {
                putString("param_page_name", param?.getString("param_page_name"))
            } }, "OneDriveUnifiedFragment-$id")
        }
    }
}
