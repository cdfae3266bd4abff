/*
 * Acts as the Google Drive gallery container, naming the Drive source, the unified folder page as
 * main page and the Drive sign-in page to the base container. isSignedIn decides which of those
 * two pages applies by checking, on the IO dispatcher, whether the last signed-in Google account
 * granted the Drive read-only scope. When the gallery config sets forceUserRebind,
 * GooglePhotosClient must also report a signed-in user. showSecondaryPage half-expands the sheet
 * and pushes a new photo page or folder page for the given id.
 */
package com.zalrolix.gallerylib.googledrive.fragment

import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.Scope
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import core.ActivityTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.GallerySource
import model.SheetState
import oe.DriveClient
import ve.GooglePhotosClient

class GoogleDriveFragment : BaseGalleryContainerFragment(null) {

    override val source: GallerySource
        get() = GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE

    override val mainPageClass: Class<out BaseFragment>
        get() = GoogleDriveUnifiedFragment::class.java

    override val signInPageClass: Class<out BaseFragment>
        get() = GoogleDriveSignInPage::class.java

    /**
     * Any exception while reading the account counts as signed out. Example: forceUserRebind is
     * true and the scope is granted, but isUserSignIn is false, so the result is false.
     */
    override suspend fun isSignedIn(): Boolean {
        return withContext(Dispatchers.IO) {
            // Makes sure the shared Drive repository is created
            DriveClient.getInstance()
            try {
                val account = GoogleSignIn.getLastSignedInAccount(ActivityTracker.context)
                // A null account or null scope set yields false rather than throwing.
                val driveAuthorized = account?.grantedScopes?.contains(Scope("https://www.googleapis.com/auth/drive.readonly")) ?: false
                return@withContext if (ActivityTracker.galleryConfig.googleConfig?.forceUserRebind == true) {
                    driveAuthorized && GooglePhotosClient.instance.isUserSignIn
                } else {
                    driveAuthorized
                }
            } catch (_: Exception) {
                false
            }
        }
    }

    override fun showSecondaryPage(id: String, jumpAnimationResId: Int, params: Bundle?) {
        // Returns before touching the base class or the sheet when the fragment is detached.
        if (!isAdded) {
            return
        }
        super.showSecondaryPage(id, jumpAnimationResId, params)

        notifyDisplayState(SheetState.STATE_HALF)

        // A missing params bundle or missing flag counts as false, so the unified folder page is
        // the default.
        val isFakeFolder = params?.getBoolean("isFakeFolder", false) ?: false
        if (isFakeFolder) {
            GoogleDrivePhotoFragment().apply {
                arguments = Bundle().apply {
                    putString("param_page_id", id)
                    putString("param_page_name", params?.getString("param_page_name"))
                }
            }.also { addFragment(it, "GoogleDrivePhotoFragment-$id") }
        } else {
            GoogleDriveUnifiedFragment().apply {
                arguments = Bundle().apply {
                    putString("param_page_id", id)
                    putString("param_page_name", params?.getString("param_page_name"))
                }
            }.also { addFragment(it, "GoogleDriveUnifiedFragment-$id") }
        }
    }
}
