/*
 * Drives the scrollable book designer for story_book against a local backend. Until a name is
 * typed, the pager shows the template's two sample images. After a full preview request for the
 * name, it shows the server's pages, with an empty entry for the cover, and add to cart stores the
 * name and finishes with RESULT_OK. The pager is looked up again by type on every check. The
 * second test replaces the preview handler with one whose answer names only a cover, and checks
 * that the loader still hides.
 */
package com.zalrolix.screens.mydeals.upsell.product.pcu

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.ProgressBar
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.changelayout.ChangeLayoutPreviewView
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.TextFieldView
import com.zalrolix.screens.views
import com.zalrolix.screens.waitFor
import dynamicitem.DynamicItemManager
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import templates.TemplateManager
import yi.ISeeMeViewHolder

@RunWith(RobolectricTestRunner::class)
class DynamicScrollableFragmentTest {
    private val server = BackendServer.startForApp()

    @After
    fun tearDown() {
        server.close()
        // Resets the global RxJava error handler, and null restores the default, so a handler
        // installed while the activity ran does not carry over into later tests.
        RxJavaPlugins.setErrorHandler(null)
    }

    @Test
    fun theBookShowsSamplesThenTheServersPagesForTheNameAndAddsTheDesign() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", "story_book")
        val screen = Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, intent).setup().get()
        waitFor { TemplateManager.getInstance().templates.containsKey("book_hero") }
        screen.openTemplate("book_hero")
        val pager = { views(screen.window.decorView).filterIsInstance<ChangeLayoutPreviewView<*, *>>().singleOrNull() }
        waitFor { pager() != null }
        assertEquals("samples until the design has a name", listOf(server.fileUrl("book_sample_1.png"), server.fileUrl("book_sample_2.png")), pager()!!.data)
        val addToCart = screen.findViewById<Button>(R.id.title_view)
        assertFalse("the name is required", addToCart.isEnabled)
        "Mia".forEach { views(screen.window.decorView).filterIsInstance<TextFieldView>().single().editText.append(it.toString()) }
        assertTrue(addToCart.isEnabled)
        // An empty first entry is the cover, so it marks the switch from the samples to the
        // server's pages.
        waitFor { pager()!!.data.firstOrNull() == "" }
        // Only the full request (partial=false) is checked, since partial previews may also be
        // sent while the name is typed.
        val asked = server.received.last { it.param("method") == "app.get_iseeme_preview" && it.param("partial") == "false" }
        assertEquals("Mia", asked.param("child_name"))
        assertEquals("book_soft", asked.param("sku"))
        // the cover, the spreads of the book's 6 pages (6 / 2 + 1 entries of show_page), the back cover
        assertEquals(listOf("", "1", "2", "3", "4", "back"), pager()!!.data)
        // Takes the view holder of the pager's first child, which is the cover, and polls its
        // shadowImage until a bitmap is set.
        val cover = pager()!!.binding.rvPager.let { rv -> (rv.getChildViewHolder(rv.getChildAt(0)) as ISeeMeViewHolder).shadowImage }
        waitFor { (cover.drawable as? BitmapDrawable)?.bitmap != null }
        // Pixel (5, 5) lies inside the 40-pixel-free region of the image, and its exact ARGB value
        // is compared.
        assertEquals("the server's cover, in the book's colour", 0xFFFFE0B2.toInt(), (cover.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        addToCart.performClick()
        val item = DynamicItemManager.getInstance().getItem("book_hero")
        assertEquals("Mia", JSONObject(item.formJson!!).getString("child_name"))
        assertTrue(item.ready)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aPreviewWithOnlyACoverToShowStillHidesTheLoader() {
        // the server's preview names a cover only: nothing inside or open to download
        server.handle("app.get_iseeme_preview") { r -> """{"result":true,"data":{"${r.param("sku")}":{"cover":{"url":"${server.fileUrl("book_sample_1.png")}"}}}}""" }
        // The handler is replaced before the activity starts, so the very first full preview
        // already gets the cover-only answer.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", "story_book")
        val screen = Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, intent).setup().get()
        waitFor { TemplateManager.getInstance().templates.containsKey("book_hero") }
        screen.openTemplate("book_hero")
        waitFor { views(screen.window.decorView).any { it is ChangeLayoutPreviewView<*, *> } }
        views(screen.window.decorView).filterIsInstance<TextFieldView>().single().editText.append("Mia")
        waitFor { server.received.any { it.param("method") == "app.get_iseeme_preview" && it.param("partial") == "false" } }

        // single() also checks that there is exactly one ProgressBar in the hierarchy.
        val loader = views(screen.window.decorView).filterIsInstance<ProgressBar>().single()
        waitFor { !loader.isShown }
    }
}
