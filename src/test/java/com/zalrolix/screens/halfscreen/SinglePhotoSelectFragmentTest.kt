/*
 * Robolectric tests of the half-screen single-photo flow. The helper loads the templates through
 * the designer host and sets the design to "solo_matted". It writes a 400x300 JPEG into the cache
 * and opens SelectPhotoChangeLayoutActivity with layout_type "single_photo". It then feeds that
 * photo to the gallery's requestSelect, as a tap would, and waits until the preview draws both the
 * photo and the frame overlay. Finally it presses Done and checks RESULT_OK and that the design's
 * primary photo points at the cart entry. The tests then read the "editInfo" extra from the
 * result: a normal upload yields the file's MD5 as server id, a file URL and zero rotation, while
 * a refused upload yields no extra.
 */
package com.zalrolix.screens.halfscreen

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import backend.UploadApi
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoBottomView
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView
import com.zalrolix.screens.changelayout.SelectPhotoChangeLayoutActivity
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo
import com.zalrolix.screens.views
import com.zalrolix.screens.waitFor
import com.zalrolix.taskmanager.TaskManagerTest
import com.zalrolix.views.pcuview.PCUView
import dynamicitem.DynamicItemManager
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import photoutils.PhotoConverter
import templates.TemplateManager
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class SinglePhotoSelectFragmentTest {
    /**
     * One server per test instance, and so per test; tearDown closes it.
     */
    private val server = BackendServer.startForApp()
    private var picker: SelectPhotoBottomView? = null

    @Before
    fun setUp() {
        TaskManagerTest.resetTaskManager() // one per process: this test's own, over its app
    }

    @After
    fun tearDown() {
        picker?.dimissSelectPhoto() // off the EventBus
        SelectPhotoMainFragment.internalSelectPhotoUpdater = null // what the finished screen's onDestroy does on a device
        server.close()
        MDCart.getInstance().clear()
        DynamicItemManager.getInstance().items.clear()
    }

    /**
     * Both tests write the same cache path, so each run overwrites the previous file.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val file = File(app.cacheDir, "dog.jpg")

    /** Opens the half-screen photo screen on the design as its host does, picks [file] in its gallery and presses Done. */
    private fun pickThePhotoAndPressDone(): Activity {
        // the product's templates, as its designer host loads them from the server
        val host = Intent(app, MDUpsellTemplateActivity::class.java).putExtra("product_code", "photo_frame")
        Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, host).setup()
        waitFor { TemplateManager.getInstance().templates.containsKey("frame_collage") }
        // The item's layout is set directly so that it matches the layoutId in the bundle below.
        DynamicItemManager.getInstance().getItem("frame_collage").layoutId = "solo_matted"
        // An ARGB_8888 bitmap compressed as JPEG at quality 90; the first test hashes the bytes
        // actually written, so the exact encoder output does not matter.
        file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        val intent = Intent(app, SelectPhotoChangeLayoutActivity::class.java)
            .putExtra("data", bundleOf("templateId" to "frame_collage", "layoutId" to "solo_matted", "layout_type" to "single_photo"))
        // visible() attaches the window, so the gallery and preview views are laid out and can be
        // found.
        val screen = Robolectric.buildActivity(SelectPhotoChangeLayoutActivity::class.java, intent).setup().visible().get()
        // single() demands exactly one SinglePhotoSelectFragment; its picker is kept for tearDown.
        picker = screen.supportFragmentManager.fragments.filterIsInstance<SinglePhotoSelectFragment>().single().picker
        // a tap on a photo of the device in the half-screen gallery
        val photo = Photo().apply { id = "dog"; path = file.path; from = Source.Local }
        // The Photo is converted to the gallery's bean type and handed to requestSelect, standing
        // in for a tap.
        views(screen.window.decorView).filterIsInstance<BaseSelectPhotoView>().single().requestSelect(PhotoConverter.toGalleryBean(photo))

        // the design's one slot shows the photo, under the template's frame from the server
        val preview = { views(screen.window.decorView).filterIsInstance<PCUView>() }
        // The slot's photo and the frame overlay each need a drawable, and both come in after
        // looper work, so the test polls until both are set.
        waitFor { preview().any { it.findPhotoView("a")?.imageTouchView?.drawable != null && it.findViewById<ImageView>(R.id.overlay_view)?.drawable != null } }
        views(screen.window.decorView).single { it.id == R.id.tv_done }.performClick() // the gallery's Done
        // The screen is not finishing right after the click, so the test polls rather than
        // asserting at once.
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The cart entry "dog" must be the one the design's primary photo refers to by cartItemId.
        assertEquals("the design takes the photo", MDCart.getInstance().findPhoto("dog")!!.id,
            DynamicItemManager.getInstance().getItem("frame_collage").primaryPhoto()!!.cartItemId)
        return screen
    }

    @Test
    fun thePhotoPickedIsUploadedAndItsServerIdAndPlacementGoBackToTheCaller() {
        val screen = pickThePhotoAndPressDone()

        // The class-taking getParcelableExtra is the typed overload; the !! fails the test when
        // the extra is absent.
        val edit = shadowOf(screen).resultIntent.getParcelableExtra("editInfo", ISMPhotoEditInfo::class.java)!!
        // Each of the 16 digest bytes becomes two lowercase hex digits through "%02x", giving a
        // 32-character string.
        val md5 = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals("the server's id of the upload", md5, edit.photoId)
        assertEquals("file://" + file.path, edit.photoUrl)
        // A delta of 0.0 demands exactly zero.
        assertEquals("not turned", 0.0, JSONObject(edit.editInfo).getDouble("geometry_a"), 0.0)
    }

    @Test
    fun anUploadTheServerRefusesGivesTheCallerNoEditInfo() {
        // The refusal is set before the flow, so the upload made during Done fails; the helper
        // still asserts RESULT_OK, so a refused upload still finishes the screen with OK.
        UploadApi.setRefusing(server, true)

        val screen = pickThePhotoAndPressDone()

        assertNull(shadowOf(screen).resultIntent.getParcelableExtra("editInfo", ISMPhotoEditInfo::class.java))
    }
}
