/*
 * Hosts the Dropbox gallery and chooses between a sign-in page and a folder-browsing page,
 * depending on whether a stored credential exists. isSignedIn reads CredentialStore off the main
 * thread. showSecondaryPage pushes a child page for a folder the user opened. Fake folders get a
 * DropboxPhotoFragment and real folders get a DropboxUnifiedFragment, each given the page id and
 * name. The activity-scoped DropboxViewModel is shared with the sign-in and list pages.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.GallerySource
import model.SheetState
import storage.CredentialStore
import viewmodel.DropboxViewModel

class DropboxFragment: BaseGalleryContainerFragment() {
    private val viewModel by activityViewModels<DropboxViewModel>()
    override val source = GallerySource.GALLERY_SOURCE_DROPBOX
    override val signInPageClass = DropboxSignInPage::class.java
    override val mainPageClass = DropboxUnifiedFragment::class.java

    /**
     * Any exception while reading the store counts as signed out, so a failing store leads to the
     * sign-in page instead of a crash.
     */
    override suspend fun isSignedIn(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Make sure the shared view model exists, then check the stored credential
                viewModel
                CredentialStore.instance.getCredential() != null
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun showSecondaryPage(pageId: String, from: Int, params: Bundle?) {
        // Returns before super or any child page is added when the fragment is not attached.
        if (!isAdded) {
            return
        }

        super.showSecondaryPage(pageId, from, params)
        notifyDisplayState(SheetState.STATE_HALF)

        // This flag is set by DropboxUnifiedFragment.onItemSelected; a missing bundle or key means
        // a real folder.
        val isFakeFolder = params?.getBoolean("isFakeFolder", false) ?: false
        if (isFakeFolder) {
            val fragment = DropboxPhotoFragment().apply {
                arguments = bundleOf(
                    "param_page_id" to pageId
                ).also {
                    it.putString("param_page_name", params?.getString("param_page_name"))
                }
            }
            addFragment(fragment, "DropboxPhotoFragment")

        } else {
            val fragment = DropboxUnifiedFragment().apply {
                arguments = bundleOf(
                    "param_page_id" to pageId
                ).also {
                    it.putString("param_page_name", params?.getString("param_page_name"))
                }
            }
            // The tag includes the page id, for example "DropboxUnifiedFragment-/camera", so each
            // real folder page gets its own tag, while fake-folder pages all share one fixed tag.
            addFragment(fragment, "DropboxUnifiedFragment-$pageId")
        }
    }
}
