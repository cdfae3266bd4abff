/*
 * Carries account changes reported by the gallery library back to this library's own providers,
 * the opposite direction to FpAccountListenerImpl. Each callback logs, then hands the new value to
 * the matching provider. Google accounts and Google user info both go to GoogleAuthManager under
 * the "google_account_pref" name.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.util.Log
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAuthManager as GoogleAPIProvider
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxPhotoSource
import com.zalrolix.fplib.workflow.selectphoto.instagram.InstagramGalleryProvider
import com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.UserInfo
import gallerysync.GalleryAccountSync.GalleryAccountChangeListener

class GalleryAccountListenerImpl : GalleryAccountChangeListener {
    override fun oneDriveAccountChanged(isConnected: Boolean) {
        Log.i("SelectPhoto", "gallery to fp onedrive")
        OneDriveGalleryProvider.saveInfo(isConnected, false)
    }

    override fun instagramAccountChanged(token: String) {
        Log.i("SelectPhoto", "gallery to fp instagram")
        InstagramGalleryProvider.saveToken(token, false)
    }

    override fun dropboxAccountChanged() {
        Log.i("SelectPhoto", "gallery to fp dropbox")
        // The source is built with null only so that saveAccessToken can be called on it.
        DropboxPhotoSource(null).saveAccessToken()
    }

    override fun googleAccountChanged(account: GoogleAccount) {
        Log.i("SelectPhoto", "gallery to fp google")
        // The two nulls fill the third and fourth parameters; a missing expires_in is saved as 0.
        GoogleAPIProvider.saveOAuthInfo(
            "google_account_pref",
            null,
            null,
            account.access_token,
            account.refresh_token,
            account.expires_in ?: 0L
        )
    }

    override fun googleUserInfoChanged(userInfo: UserInfo) {
        Log.i("SelectPhoto", "gallery to fp google user info")
        // Uses the same preference name as the account tokens; the picture is stored by a separate
        // call.
        GoogleAPIProvider.saveUserInfo("google_account_pref", userInfo.id, userInfo.name, userInfo.email)
        GoogleAPIProvider.setUserIcon(userInfo.picture)
    }
}
