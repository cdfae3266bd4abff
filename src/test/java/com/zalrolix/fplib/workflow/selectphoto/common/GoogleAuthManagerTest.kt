/*
 * Tests GoogleAuthManager's sign-in against a BackendServer started for each test, with the
 * manager's user-info URL built from that server's baseUrl. Each test calls exchangeAuthCode with
 * a listener, then pumps the main looper until a login callback records an outcome, and checks the
 * manager's static sign-in state. The first test also backdates the saved token date in shared
 * preferences. That shows isTokenFresh turning false and ensureAccessToken replacing the token.
 */
package com.zalrolix.fplib.workflow.selectphoto.common

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The photo library's Google sign-in: the server trades the sign-in's code for tokens, which are kept and refreshed. */
@RunWith(RobolectricTestRunner::class)
class GoogleAuthManagerTest {
    private lateinit var server: BackendServer
    /**
     * Null until a login callback runs, then true for success and false for failure; waitFor polls
     * for it to become non-null.
     */
    private var outcome: Boolean? = null
    private val listener = object : PhotoSourceListener {
        override fun onLoginSuccess() { outcome = true }
        override fun onLoginFailed() { outcome = false }
        override fun onPhotoLoaded(album: Album, photo: Photo, mode: Int) {}
        override fun onAlbumLoaded(album: Album) {}
        override fun onLoadFailed() {}
        override fun onAlbumAdded(album: Album, child: Album) {}
        override fun onPhotoAdded(album: Album, photo: Photo) {}
    }

    @Before
    fun start() {
        server = BackendServer.startForApp()
        // Built from this test's server, so it is set only after startForApp has returned.
        GoogleAuthManager.userInfoUrl = server.baseUrl() + "/google/oauth2/v1/userinfo"
    }

    @After
    fun stop() = server.close()

    @Test
    fun signsInWithTheCodeAndRefreshesAStaleToken() {
        val manager = GoogleAuthManager.getInstance()
        // exchangeAuthCode returns before the outcome is known; the result only arrives through
        // the listener, hence the waitFor that follows.
        manager.exchangeAuthCode("google-code-pat", listener)
        waitFor { outcome != null }
        assertEquals(true, outcome)
        assertTrue(GoogleAuthManager.getSignStatus())
        assertEquals("pat@example.com", GoogleAuthManager.getUserEmail())
        assertEquals("g-access-pat", manager.accessToken)
        assertTrue(manager.isTokenFresh)

        // saved two hours ago, the one-hour token is stale: the server gives a new one
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("google_account_pref", 0).edit()
            .putString("token_date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() - 7_200_000))).commit()
        // token_date is now minus 7,200,000 ms, which is two hours back. commit() writes
        // synchronously, so the manager reads the backdated value here.
        assertFalse(manager.isTokenFresh)
        // Called on the test thread and expected to return true once a token other than the first
        // one is in place and fresh again.
        assertTrue(manager.ensureAccessToken())
        assertNotEquals("g-access-pat", manager.accessToken)
        assertTrue(manager.isTokenFresh)
    }

    @Test
    fun aCodeTheServerRefusesFailsTheSignIn() {
        GoogleAuthManager.getInstance().exchangeAuthCode("not-a-code", listener)
        waitFor { outcome != null }
        assertEquals(false, outcome)
        assertFalse(GoogleAuthManager.getSignStatus())
    }

    /**
     * Polls up to 200 times. Each round advances the paused main looper by 50 ms and runs what is
     * due, then sleeps 10 ms of real time so background work can finish. That is at most 10 s of
     * looper time and about 2 s of sleeping before it throws.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
