/*
 * Tests JallaTorGalleryProvider, which lists the signed-in user's albums and an album's photos
 * from a BackendServer through an IGalleryReceiver. Setup keeps a session key in AppPreferences,
 * which didLogin then reports on. The receiver records each album, each photo and the id of each
 * album whose listing finished. The first enumAlbums answers later through the receiver, and a
 * repeat answers from the cache. enumPhotos gives ids, taken times and sizes, and with noPNG set
 * the Family album's photos arrive as nulls.
 */
package com.zalrolix.fplib.workflow.selectphoto.jallator

import android.os.Looper
import backend.BackendServer
import com.alnoro.jallator.tools.AppPreferences
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.IGalleryReceiver
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/** The user's own photo albums, listed from the app's server for the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class JallaTorGalleryProviderTest {
    private lateinit var server: BackendServer
    private val albums = mutableListOf<Album?>()
    private val photos = mutableListOf<Photo?>()
    /**
     * Ids passed to finishGotAlbum: "root" when the album listing ends, and an album's own id when
     * its photo listing ends.
     */
    private val finished = mutableListOf<String?>()
    private val receiver = object : IGalleryReceiver {
        override fun gotAlbum(album: Album?) { albums += album }
        override fun gotPhoto(album: Album, photo: Photo?) { photos += photo }
        override fun finishGotAlbum(album: Album) { finished += album.id }
        override fun refreshGrid() {}
    }

    @Before
    fun start() {
        server = BackendServer.startForApp()
        // didLogin, asserted first in the test, goes by this key; it is put before any provider is
        // made.
        AppPreferences.instance().putString("session_key", "k-pat")
    }

    @After
    fun stop() = server.close()

    @Test
    fun listsTheAlbumsThenAnAlbumsPhotos() {
        val provider = JallaTorGalleryProvider(receiver)
        assertTrue(provider.didLogin())
        // false means the listing is under way; albums come through gotAlbum, and
        // finishGotAlbum("root") marks the end.
        assertEquals(false, provider.enumAlbums())
        waitFor { finished == listOf("root") }
        // Each album carries the photo count from the listing: 2 for Summer 2021 and 1 for Family.
        assertEquals(listOf("Summer 2021" to 2, "Family" to 1), albums.map { it!!.name to it.count })
        // the second time comes from the cache
        assertEquals(true, provider.enumAlbums())

        provider.enumPhotos(albums[0], false)
        // Counts entries already in the list from the album listings, and waits until it reaches
        // three.
        waitFor { finished.size == 3 }
        assertEquals(listOf("own-beach", "own-dunes"), photos.map { it!!.id })
        // The expected value is parsed with the JVM's default locale and time zone, so the check
        // compares milliseconds since the epoch in that same zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse("2021-07-04 10:00")!!.time, photos[0]!!.takenTime)
        // Width and height come from the listing, 1200 by 1600 for the second photo.
        assertEquals(1200 to 1600, photos[1]!!.width to photos[1]!!.height)
    }

    @Test
    fun pngsAreLeftOutWhenThePickerTakesNone() {
        val provider = JallaTorGalleryProvider(receiver).apply { noPNG = true }
        // Built by hand with only id and count, so this test needs no album listing before
        // enumPhotos.
        val family = Album().apply { id = "family"; count = 1 }
        provider.enumPhotos(family, true)
        waitFor { finished.contains("family") }
        // Two reports for this album, both null, once noPNG is set.
        assertEquals(listOf<Photo?>(null, null), photos)
    }

    /**
     * Polls 200 rounds of 50 ms looper time and a 10 ms sleep; the timeout message shows albums,
     * photos and finished ids.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $albums $photos $finished")
    }
}
