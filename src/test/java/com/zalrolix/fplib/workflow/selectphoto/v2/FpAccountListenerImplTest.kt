/*
 * Checks the other direction: FpAccountSync.googleAccountChanged, given an access token, a refresh
 * token and a lifetime, must leave GooglePhotosClient signed in with an account that holds those
 * three values.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import fpsync.FpAccountSync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ve.GooglePhotosClient

/** A sign-in made in the app's own photo sources reaches the gallery's stores. */
@RunWith(RobolectricTestRunner::class)
class FpAccountListenerImplTest {

    @Test
    fun aGoogleSignInTheAppReportsIsKeptInTheGallerysStore() {
        assertFalse(GooglePhotosClient.instance.isSignedIn())
        // 3600L must come back unchanged as expires_in, as the last assert checks.
        FpAccountSync.googleAccountChanged("app-access", "app-refresh", 3600L)
        assertTrue(GooglePhotosClient.instance.isSignedIn())
        val account = GooglePhotosClient.instance.getAccount()!!
        assertEquals("app-access", account.access_token)
        assertEquals("app-refresh", account.refresh_token)
        assertEquals(3600L, account.expires_in)
    }
}
