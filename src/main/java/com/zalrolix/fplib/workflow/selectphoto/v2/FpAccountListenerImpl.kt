/*
 * Forwards account changes reported through FpAccountSync into the gallery library's per-provider
 * stores. Each callback logs, then writes that provider's new state with false as the second
 * argument. Google is the only provider whose update is merged: the stored account is read first,
 * so fields the callback doesn't supply are carried over. accountRemoved is not part of the
 * listener interface and only logs.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.util.Log
import com.dropbox.core.android.Auth
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.instagram.bean.InstagramAccount
import fpsync.FpAccountSync.AccountChangeListener
import storage.CredentialStore
import ve.GooglePhotosClient
import cf.InstagramClient
import qf.OneDriveSource

class FpAccountListenerImpl : AccountChangeListener {
    override fun oneDriveAccountChanged(isConnected: Boolean) {
        Log.i("SelectPhoto", "fb to gallery onedrive")
        // Connected saves the fixed string "onedrive_user_token"; disconnected saves an empty
        // string.
        OneDriveSource.instance
            .saveToken(if (isConnected) "onedrive_user_token" else "", false)
    }

    override fun instagramAccountChanged(token: String?) {
        Log.i("SelectPhoto", "fb to gallery instagram")
        // The token may be null and is stored as given; expiration_time is set to the current
        // time, not to a future expiry.
        val account = InstagramAccount(access_token = token, expiration_time = System.currentTimeMillis())
        InstagramClient.instance.store(account, false)
    }

    override fun dropboxAccountChanged() {
        // Nothing happens, not even the log, when no Dropbox credential is available.
        Auth.getDbxCredential()?.let {
            Log.i("SelectPhoto", "fb to gallery dropbox")
            CredentialStore.instance.saveCredential(it, false)
        }
    }

    override fun googleAccountChanged(accessToken: String?, refreshToken: String?, expireIn: Long?) {
        Log.i("SelectPhoto", "fb to gallery google")
        var account = GooglePhotosClient.instance.getAccount()
        // An all-null placeholder lets the copy below read stored fields without null checks, so
        // they simply come out null.
        if (account == null) account = GoogleAccount(null, null, null, null, null, null)
        // Both tokens are always replaced, even with null; expires_in keeps the stored value when
        // none is given; scope, token_type and id_token come from the stored account.
        val new = GoogleAccount(
            access_token = accessToken,
            refresh_token = refreshToken,
            expires_in = expireIn ?: account.expires_in,
            scope = account.scope,
            token_type = account.token_type,
            id_token = account.id_token
        )
        // expireIn is in seconds and is turned into an absolute time in milliseconds, e.g. 3600
        // gives now + 3,600,000. When it is null, expire_time is not set here.
        if (expireIn != null) {
            new.expire_time = System.currentTimeMillis() + (expireIn * 1000L)
        }
        Log.i("SelectPhoto", "account: expires_in=${account.expires_in}")
        Log.i("SelectPhoto", "new: expires_in=${new.expires_in}")
        GooglePhotosClient.instance.saveAccount(new, false)
    }

    fun accountRemoved(source: Source) {
        when (source) {
            // Only the Picasa and GoogleDrive sources are handled, and only with a log line; every
            // other source is ignored.
            Source.Picasa, Source.GoogleDrive -> {
                Log.i("SelectPhoto", "fb to gallery accountRemoved google")
            }
            else -> {
            }
        }
    }
}
