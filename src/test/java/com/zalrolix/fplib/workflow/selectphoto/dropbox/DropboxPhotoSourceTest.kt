/*
 * Tests DropboxPhotoSource against a BackendServer: it lists folders as albums, lists one folder's
 * photos, and answers a repeat from what it kept. Setup routes DropboxSource's HTTP through an
 * OkHttp interceptor to the server and clears the client holder. The test signs in by leaving a
 * result on AuthActivity and calling saveAccessToken, then lists the root and one folder. The
 * listener records each loaded item with its album id, each finished album id, and the names
 * replayed through onAlbumAdded and onPhotoAdded. A second pass must come entirely from replay,
 * with the server's request count unchanged.
 */
package com.zalrolix.fplib.workflow.selectphoto.dropbox

import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.dropbox.core.DbxHost
import com.dropbox.core.android.AuthActivity
import com.dropbox.core.http.OkHttp3Requestor
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.PhotoSourceListener
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import td.DropboxSource
import java.time.Duration

/** The photo library's Dropbox source: folders as albums, their photos, and what it keeps of them. */
@RunWith(RobolectricTestRunner::class)
class DropboxPhotoSourceTest {
    private lateinit var server: BackendServer
    /**
     * Pairs of album id and item; folders from the root listing come through here as Album
     * objects, photos from a folder listing with that folder's id.
     */
    private val loaded = mutableListOf<Pair<String?, Photo>>()
    /**
     * Names passed to onAlbumAdded and onPhotoAdded, which the second pass uses to report what the
     * source already holds.
     */
    private val replayed = mutableListOf<String?>()
    /**
     * Ids of albums whose loading finished, plus "failed" for onLoadFailed, so a failure shows up
     * in waitFor's timeout message.
     */
    private val finished = mutableListOf<String?>()
    private val listener = object : PhotoSourceListener {
        override fun onLoginSuccess() {}
        override fun onLoginFailed() {}
        override fun onPhotoLoaded(album: Album, photo: Photo, mode: Int) { loaded += album.id to photo }
        override fun onAlbumLoaded(album: Album) { finished += album.id }
        override fun onLoadFailed() { finished += "failed" }
        override fun onAlbumAdded(album: Album, child: Album) { replayed += child.name }
        override fun onPhotoAdded(album: Album, photo: Photo) { replayed += photo.name }
    }

    @Before
    fun start() {
        server = BackendServer.startForApp()
        // None of these hosts is contacted, because the interceptor below rewrites every request's
        // URL.
        DropboxSource.instance.host = DbxHost("api.dropbox.test", "content.dropbox.test", "www.dropbox.test", "notify.dropbox.test")
        // Keeps only the port from the server's baseUrl; scheme and host are fixed here, and the
        // path comes from each request.
        val backend = HttpUrl.Builder().scheme("http").host("127.0.0.1").port(java.net.URI(server.baseUrl()).port)
        DropboxSource.instance.requestor = OkHttp3Requestor(OkHttpClient.Builder().addInterceptor {
            it.proceed(it.request().newBuilder().url(backend.encodedPath(it.request().url.encodedPath).build()).build())
        }.build())
        // Runs after host and requestor are set, so a client made from here on is made with them.
        DropboxPhotoSource.ClientHolder.uninit()
    }

    @After
    fun stop() = server.close()

    @Test
    fun listsFoldersThenAFoldersPhotosAndReplaysThem() {
        val source = DropboxPhotoSource(listener)
        assertFalse(source.isSignedIn)
        // Dropbox's sign-in answers with the account's token
        AuthActivity.result = Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "dbx-token-pat").putExtra("UID", "12345")
        // Reads the Intent left on AuthActivity.result; the token is in ACCESS_SECRET, with
        // "oauth2:" in ACCESS_TOKEN as the Dropbox SDK expects.
        source.saveAccessToken()
        assertTrue(source.isSignedIn)
        source.listAll = false

        val root = source.rootAlbum
        // false here means the listing was started and its results will come through the listener,
        // so the test waits for "/" to finish.
        assertFalse(source.getPhotos(root, false))
        waitFor { finished.contains("/") }
        val albums = loaded.map { it.second }.filterIsInstance<Album>()
        // Folders arrive in the server's order; albums[0], Summer 2021, is the folder listed next.
        assertEquals(listOf("Summer 2021", "Family"), albums.map { it.name })

        assertFalse(source.getPhotos(albums[0], false))
        waitFor { finished.contains(albums[0].id) }
        val photos = loaded.filter { it.first == albums[0].id }.map { it.second }
        assertEquals(listOf("beach.jpg", "dunes.jpg"), photos.map { it.name })
        assertEquals(Source.Dropbox, photos[0].from)
        assertEquals("https://db.tt/summer 2021/beach.jpg", photos[0].path)
        // The folder's count is set by its own listing: two photos gives 2.
        assertEquals(2, albums[0].count)

        // the second time, both come from what the source keeps, with no new listing
        val requests = server.received.size
        // Both calls return true and report through onAlbumAdded and onPhotoAdded before
        // returning, so replayed can be checked with no waitFor.
        assertTrue(source.getPhotos(root, false))
        assertTrue(source.getPhotos(albums[0], false))
        assertEquals(listOf("Summer 2021", "Family", "beach.jpg", "dunes.jpg"), replayed)
        assertEquals(requests, server.received.size)
    }

    /**
     * Same polling as in the other tests: 200 rounds of 50 ms looper time and a 10 ms sleep, with
     * a timeout message that shows what was loaded and finished.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $loaded $finished")
    }
}
