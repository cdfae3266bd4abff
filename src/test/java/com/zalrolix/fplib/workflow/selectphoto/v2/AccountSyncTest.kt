/*
 * Checks that sign-ins made through the gallery library reach the app's own photo sources. For
 * Dropbox, DropboxSignInPage is added to a resumed FragmentActivity and picks up a result left on
 * AuthActivity, after which DropboxPhotoSource reports signed in. For Google,
 * GooglePhotosClient.signIn must leave its tokens in the google_account_pref file and
 * GoogleAuthManager signed in. stop clears the static Dropbox result and Google config along with
 * the server.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.dropbox.core.android.AuthActivity
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxPhotoSource
import com.zalrolix.gallerylib.dropbox.fragment.DropboxSignInPage
import config.GalleryConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ve.GooglePhotosClient

/** A sign-in made in the gallery reaches the app's own photo sources. */
@RunWith(RobolectricTestRunner::class)
class AccountSyncTest {
    /**
     * Started when JUnit creates the instance, which it does once per test, and closed in stop.
     */
    private val server = BackendServer.startForApp()

    @After
    fun stop() {
        // These are static, so they are reset here, or a later test would start with this test's
        // sign-in and config.
        AuthActivity.result = null
        GalleryConfig.googleConfig = null
        server.close()
    }

    @Test
    fun gallerySignInsReachTheAppsOwnSources() {
        assertFalse(DropboxPhotoSource.getSignStatus())
        // Dropbox's sign-in answers with the account's token; the gallery's sign-in page picks it up when it comes back
        AuthActivity.result = Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "dbx-token-pat")
            .putExtra("UID", "12345").putExtra("CONSUMER_KEY", "easytiles")
        // setup() takes the activity through create, start and resume, and commitNow adds the page
        // at once, so its sign-in check has run before the next assert.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, DropboxSignInPage()).commitNow()
        assertTrue(DropboxPhotoSource.getSignStatus())

        // The token exchange goes to the test server, and googleConfig must be set before signIn
        // runs.
        GooglePhotosClient.instance.tokenBaseUrl = server.baseUrl() + "/google/"
        GalleryConfig.googleConfig = GalleryConfig.GoogleConfig("easytiles-web", "secret")
        // signIn suspends, so runBlocking waits for it; the !! fails the test if it returns no
        // account.
        val account = runBlocking { GooglePhotosClient.instance.signIn("google-code-pat") }!!
        // Mode 0 is Context.MODE_PRIVATE; the tokens must have been written to this file for the
        // app's side to see them.
        val kept = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("google_account_pref", 0)
        assertEquals(account.access_token, kept.getString("access_token", null))
        assertEquals(account.refresh_token, kept.getString("refresh_token", null))
        // the account's user info comes with it: the app's Google source counts as signed in
        assertTrue(com.zalrolix.fplib.workflow.selectphoto.common.GoogleAuthManager.getSignStatus())
    }
}
