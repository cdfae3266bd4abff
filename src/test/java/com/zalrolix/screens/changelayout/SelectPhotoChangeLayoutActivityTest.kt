/*
 * Robolectric tests of the change-layout screen, run against a local backend server. Each test
 * first runs the product's designer host so the "frame_collage" template arrives from that server.
 * It then puts a one-photo design in the "solo_matted" layout into the process-wide cart and
 * item-manager singletons, and opens SelectPhotoChangeLayoutActivity with a "change_layout" data
 * bundle. The tests check which layouts the pager offers, that Done returns RESULT_OK and writes
 * the chosen layout back, and that Back cancels and keeps the layout. They also check that
 * recreating the activity leaves one chooser. The server, the singletons and the picker's EventBus
 * registration outlive a test, so tearDown undoes each of them.
 */
package com.zalrolix.screens.changelayout

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoBottomView
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto
import com.zalrolix.screens.texts
import com.zalrolix.screens.views
import com.zalrolix.screens.waitFor
import com.zalrolix.views.pcuview.PCUView
import dynamicitem.DynamicItemManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import templates.TemplateManager

@RunWith(RobolectricTestRunner::class)
class SelectPhotoChangeLayoutActivityTest {
    /**
     * JUnit builds a fresh instance for every test, so every test starts its own server, and
     * tearDown closes it.
     */
    private val server = BackendServer.startForApp()
    /**
     * Set only once a screen is open, so tearDown uses a safe call and still runs when a test
     * fails before that point.
     */
    private var picker: SelectPhotoBottomView? = null
    /**
     * Kept as a field so the rotation test can call recreate() on the same controller the helper
     * built.
     */
    private lateinit var controller: ActivityController<SelectPhotoChangeLayoutActivity>

    @After
    fun tearDown() {
        picker?.dimissSelectPhoto() // off the EventBus
        SelectPhotoMainFragment.internalSelectPhotoUpdater = null // what the finished screen's onDestroy does on a device
        server.close()
        // The cart and the item manager are process-wide singletons, so clearing them keeps one
        // test's design out of the next.
        MDCart.getInstance().clear()
        DynamicItemManager.getInstance().items.clear()
    }

    /** Opens the change-layout screen on a design of one photo in the matted layout, as its host does. */
    private fun openOnADesignOfOnePhoto(): SelectPhotoChangeLayoutActivity {
        // the product's templates, as its designer host loads them from the server
        val host = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", "photo_frame")
        // The host is built only so that it loads the templates; the test keeps no reference to
        // it.
        Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, host).setup()
        // waitFor idles the main looper in 50 ms steps and throws AssertionError after 300 rounds
        // if the template never arrives.
        waitFor { TemplateManager.getInstance().templates.containsKey("frame_collage") }
        // a design of one photo, in the matted layout
        val photo = MDCart.getInstance().addPhoto("/photos/a.jpg", null, "/photos/a.jpg")
        DynamicItemManager.getInstance().getItem("frame_collage").apply {
            layoutId = "solo_matted"
            photos.add(DynamicPhoto("a", photo.id))
        }

        // The bundle's layoutId matches the item's, so the screen opens on the design's current
        // layout; visible() attaches the window, so texts() finds the shown views.
        val intent = Intent(ApplicationProvider.getApplicationContext(), SelectPhotoChangeLayoutActivity::class.java)
            .putExtra("data", bundleOf("templateId" to "frame_collage", "layoutId" to "solo_matted", "layout_type" to "change_layout"))
        controller = Robolectric.buildActivity(SelectPhotoChangeLayoutActivity::class.java, intent).setup().visible()
        val screen = controller.get()
        // single() fails the test unless exactly one chooser fragment is present.
        picker = screen.supportFragmentManager.fragments.filterIsInstance<BaseChangeLayoutFragment<*, *>>().single().picker
        waitFor { texts(screen.window.decorView).containsAll(listOf("Back", "Done")) } // the bar over the gallery
        return screen
    }

    @Test
    fun theDesignsPhotoCountPicksTheLayoutsShownAndDoneKeepsThePageChosen() {
        val screen = openOnADesignOfOnePhoto()
        val pager = views(screen.window.decorView).filterIsInstance<ChangeLayoutPreviewView<*, *>>().single()
        // Worked case: the design holds one photo, so only the two one-photo layouts are offered,
        // "solo" then "solo_matted".
        assertEquals("the template's one-photo layouts", listOf("solo", "solo_matted"), pager.data.map { (it as DynamicItem).layoutId })
        // currentItem is read only after a PCUView has rendered inside the pager.
        waitFor { views(pager).any { it is PCUView } }
        // "solo_matted" is second in the list, yet the pager starts on it because it is the
        // design's layout.
        assertEquals("the design's layout first", "solo_matted", (pager.currentItem as DynamicItem).layoutId)

        // Position 0 is "solo" per the list above; idling lets the pager settle before Done reads
        // it.
        pager.currentPosition = 0
        shadowOf(android.os.Looper.getMainLooper()).idle()
        views(screen.window.decorView).single { it.id == R.id.tv_done }.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Done wrote the page chosen, "solo", back into the shared item.
        assertEquals("solo", DynamicItemManager.getInstance().getItem("frame_collage").layoutId)
    }

    @Test
    fun backOverTheGalleryCancelsAndKeepsTheDesignsLayout() {
        val screen = openOnADesignOfOnePhoto()

        // No idling follows the click, so the assertions below show that the cancel takes effect
        // at once.
        views(screen.window.decorView).single { it.id == R.id.cl_back }.performClick()

        assertEquals(true, screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        // Cancelling leaves the shared item on its original layout.
        assertEquals("solo_matted", DynamicItemManager.getInstance().getItem("frame_collage").layoutId)
    }

    @Test
    fun afterRotationTheScreenKeepsOneLayoutChooserAndBackStillCancelsIt() {
        openOnADesignOfOnePhoto()

        // recreate() destroys the activity and builds a new one, as a rotation does; get() returns
        // the new instance.
        val screen = controller.recreate().get()
        picker?.dimissSelectPhoto() // the destroyed copy's picker, off the EventBus
        // Counting fragments in the fl_content container checks that only one chooser sits there
        // after the restore.
        val shown = screen.supportFragmentManager.fragments.filter { it.id == R.id.fl_content }
        assertEquals("one layout chooser", 1, shown.size)
        // The new copy's picker replaces the old reference, so tearDown takes the live one off the
        // EventBus.
        picker = (shown.single() as BaseChangeLayoutFragment<*, *>).picker

        // the activity hands back to the chooser's picker, which leaves it to the screen
        screen.onBackPressed()
        assertEquals(true, screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
