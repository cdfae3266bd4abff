/*
 * Checks that a Google Photos item uploaded by link is fetched from a renewed link once its first
 * link has expired. Setup points GooglePhotosClient at a BackendServer, resets TaskManager and
 * signs in. Each test fetches the item's download link with batchGet, then expires the server's
 * links. It then queues the upload either directly through DownloadTaskManager or through a cart
 * sync. awaitUpload polls TaskManager's database until the task ends, and the test compares the
 * URL the server last received, and the stored bytes, with the server's v2 file.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import api.ApiClientHolder
import backend.BackendServer
import backend.CloudService
import backend.UploadApi
import cart.CartManager
import com.alnoro.jallator.AppContext
import com.alnoro.jallator.Cart
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.taskmanager.TaskManagerTest
import config.GalleryConfig
import dd.DownloadTaskManager
import dd.UploadPhoto
import kotlinx.coroutines.runBlocking
import nj.TaskInfo
import oj.TaskManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sync.CartSync
import ve.GooglePhotosClient
import java.nio.file.Files
import java.util.concurrent.CompletableFuture

/** A cloud photo goes up by its link: an expired Google Photos link is renewed before the upload. */
@RunWith(RobolectricTestRunner::class)
class RemoteUrlManagerTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.startForApp()
        // Runs before any task is queued in this test.
        TaskManagerTest.resetTaskManager()
        GooglePhotosClient.instance.photosBaseUrl = server.baseUrl() + "/googlephotos/"
        GooglePhotosClient.instance.tokenBaseUrl = server.baseUrl() + "/google/"
        GalleryConfig.googleConfig = GalleryConfig.GoogleConfig("easytiles-web", "secret")
        // Signing in here is needed before beachLink, whose batchGet uses the account; runBlocking
        // makes setup wait for it.
        runBlocking { GooglePhotosClient.instance.signIn("google-code-pat") }
    }

    @After
    fun stop() {
        // uploadPhotos is shared, so it is cleared; otherwise the cart test's lookup by photoID
        // could find a task from an earlier test.
        DownloadTaskManager.uploadPhotos.clear()
        server.close()
    }

    @Test
    fun anExpiredGoogleLinkIsRenewedBeforeUpload() {
        // Fetched before expireUrls, so this is the old link the upload is given.
        val link = beachLink()
        CloudService.expireUrls(server)
        val reply = upload(link)
        // The server's last request must carry the v2 file's link with =d appended, not the link
        // that was passed in.
        assertEquals(server.fileUrl("google-beach-v2.png") + "=d", server.received.last().param("url"))
        // The reply names the stored file; its bytes must equal what the server serves as the v2
        // file.
        assertArrayEquals(server.servedFiles["google-beach-v2.png"], Files.readAllBytes(UploadApi.folder(server).resolve(reply.getJSONObject("file").getString("name"))))
    }

    @Test
    fun aPickedGooglePhotoWithAnExpiredLinkUploadsByAFreshLinkThroughTheCart() {
        val link = beachLink()
        CloudService.expireUrls(server)
        // A cart is created first, since the photo is added to its current project.
        CartManager.getInstance().createCart()
        // Both the path and the first argument hold the old link; Source.Picasa is what the picker
        // gives Google Photos items.
        CartManager.getInstance().currentProject.addPhoto(link, null, null, Photo().apply { id = "gp-beach"; from = Source.Picasa; path = link }, false)
        CartSync.uploadCart(AppContext.getApplication())
        // The task id only exists once the cart sync has added the photo to uploadPhotos; until
        // then the lambda gives null and awaitUpload keeps polling.
        val reply = awaitUpload { DownloadTaskManager.uploadPhotos.firstOrNull { it.photoID == "gp-beach" }?.taskId }
        assertEquals(server.fileUrl("google-beach-v2.png") + "=d", server.received.last().param("url"))
        // The upload request must also carry the current cart's id as cartID.
        assertEquals(Cart.getInstance().cartId, server.received.last().param("cartID"))
        assertArrayEquals(server.servedFiles["google-beach-v2.png"], Files.readAllBytes(UploadApi.folder(server).resolve(reply.getJSONObject("file").getString("name"))))
    }

    /**
     * The item's downloadPath from a batchGet for gp-beach; each !! fails the test if that part of
     * the reply is missing.
     */
    private fun beachLink() = runBlocking { GooglePhotosClient.instance.batchGet(listOf("gp-beach")) }!!.mediaItemResults!![0].mediaItem!!.downloadPath!!

    private fun upload(link: String): JSONObject {
        // photoID gp-beach and Source.Picasa match the item that batchGet returned, and the link
        // goes in as given.
        val photo = UploadPhoto("normal", "cart-1", "item-1", "gp-beach", link, null, null, null, Source.Picasa, 0L, ApiClientHolder.SourceType.OldAPI_Normal)
        DownloadTaskManager.addTask(AppContext.getApplication(), photo)
        return awaitUpload { photo.taskId }
    }

    /**
     * Polls up to 400 rounds with a 50 ms sleep, about 20 s plus work. Each round idles the main
     * looper, then reads the task spec on TaskManager's task executor and blocks on the future, so
     * the read runs on the same executor as the task work.
     */
    private fun awaitUpload(taskId: () -> String?): JSONObject {
        val tm = TaskManager.getInstance(AppContext.getApplication())
        repeat(400) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            val id = taskId()
            val spec = if (id == null) null else CompletableFuture.supplyAsync({ tm.database.taskSpecDao().getTaskSpec(id) }, tm.executors.taskExecutor()).get()
            // Any state at or past SUCCEEDED ends the wait; the assert then requires success
            // itself, so any other final state fails the test.
            if (spec != null && spec.state >= TaskInfo.SUCCEEDED) {
                assertEquals(TaskInfo.SUCCEEDED, spec.state)
                // The task's output keeps the server's reply as a JSON string under "result".
                return JSONObject(spec.output.getString("result"))
            }
            Thread.sleep(50)
        }
        throw AssertionError("upload did not finish")
    }
}
