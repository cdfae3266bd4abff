/*
 * Tests the form-based designers end to end against a local backend. open() starts the upsell
 * activity for a product, waits until TemplateManager holds the template, then opens it. The
 * name_sign tests type a name and pick a spinner entry, then check the image-preview requests the
 * server receives, the form JSON stored on the DynamicItemManager item, and the activity result
 * after add to cart. The pet_tag test picks icon options, checks that the overlay URL follows them
 * and that the name is required. In every test, add to cart is the button with id title_view.
 */
package com.zalrolix.screens.mydeals.upsell.product.formpcu

import android.app.Activity
import android.content.Intent
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.IconScrollOptions
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.TextFieldView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.TextWithTipsView
import com.zalrolix.screens.views
import com.zalrolix.screens.waitFor
import dynamicitem.DynamicItemManager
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

@RunWith(RobolectricTestRunner::class)
class FormDesignersTest {
    private val server = BackendServer.startForApp()

    @After
    fun tearDown() = server.close()

    private fun open(product: String, template: String): MDUpsellTemplateActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", product)
        val screen = Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, intent).setup().get()
        // Polls TemplateManager so that openTemplate runs only after the server's templates have
        // been loaded into it.
        waitFor { TemplateManager.getInstance().templates.containsKey(template) }
        screen.openTemplate(template)
        return screen
    }

    /**
     * Finds the first view of type T anywhere under the decor view; the reified T lets
     * filterIsInstance check the type at run time.
     */
    private inline fun <reified T> MDUpsellTemplateActivity.widget() = views(window.decorView).filterIsInstance<T>().first()

    @Test
    fun theFormPreviewAsksTheServerForAPreviewOfTheInputOnceAndAddsTheDesign() {
        val screen = open("name_sign", "sign_classic")
        waitFor { views(screen.window.decorView).any { it is TextWithTipsView } }
        val addToCart = screen.findViewById<android.widget.Button>(R.id.title_view)
        screen.widget<TextWithTipsView>().binding.tvContent.setText("Milo")
        // Index 2 is the spinner entry whose background_color the awaited request is expected to
        // carry.
        screen.widget<Spinner>().setSelection(2)
        // Waits for a request that carries both the typed name and the chosen colour, since
        // earlier requests may have been sent for partial input.
        waitFor { server.received.any { it.param("method") == "app.get_image_preview" && it.param("name") == "Milo" && it.param("background_color") == "#FFEB3B" } }
        val asked = server.received.last { it.param("method") == "app.get_image_preview" }
        assertEquals("acc-7", asked.param("accessoryId"))
        assertEquals("name_sign", asked.param("productId"))
        val item = DynamicItemManager.getInstance().getItem("sign_classic")
        // The stored form must hold exactly the typed name and the chosen colour; both sides are
        // rendered through JSONObject before the comparison.
        assertEquals(JSONObject(mapOf("name" to "Milo", "background_color" to "#FFEB3B")).toString(), JSONObject(item.formJson!!).toString())
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<DynamicFormPreviewFragment>().single()
        // the preview's progress goes once the preview of the last input has arrived
        waitFor { views(screen.window.decorView).filterIsInstance<android.widget.ProgressBar>().none { it.isShown } }
        // The count is taken only after the loader is hidden, so no request still in flight can
        // land between the two counts.
        val asks = server.received.count { it.param("method") == "app.get_image_preview" }
        fragment.loadImagePreview()
        assertEquals("the same input is previewed from the cache", asks, server.received.count { it.param("method") == "app.get_image_preview" })
        addToCart.performClick()
        assertTrue(item.ready)
        assertEquals(1, item.previewImages.size)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun theFormPreviewRefusesAnEmptyNameAndAddsTheLastNameTyped() {
        val screen = open("name_sign", "sign_classic")
        waitFor { views(screen.window.decorView).any { it is TextWithTipsView } }
        val addToCart = screen.findViewById<android.widget.Button>(R.id.title_view)
        val item = DynamicItemManager.getInstance().getItem("sign_classic")
        addToCart.performClick()
        assertFalse("the name is required", item.ready)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        // Two names are set in a row, and only the last one must reach the stored form.
        screen.widget<TextWithTipsView>().binding.tvContent.setText("Leo")
        screen.widget<TextWithTipsView>().binding.tvContent.setText("Zoe")
        // Waits for the button to be enabled instead of clicking at once, since enabling follows
        // the typed text asynchronously.
        waitFor { addToCart.isEnabled }
        addToCart.performClick()
        assertEquals("Zoe", JSONObject(item.formJson!!).getString("name"))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun theTagPreviewFollowsTheChosenColoursAndTheNameIsRequired() {
        val screen = open("pet_tag", "tag_bone")
        waitFor { views(screen.window.decorView).any { it is IconScrollOptions } }
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<DynamicPCUViewFormFragment>().single()
        // The lambda reads the overlay URL again on each call, so waitFor sees the change after
        // the picks.
        val overlay = { fragment.mPCUView.viewParams["overlay"]!!.url!! }
        // The message argument is the URL itself, so a failure shows the actual value.
        assertTrue(overlay(), overlay().endsWith("/files/pet.png.d/overlay.png"))
        // Destructures the first two IconScrollOptions in hierarchy order; the final form check
        // expects them to be the background colour and then the text colour.
        val (background, text) = views(screen.window.decorView).filterIsInstance<IconScrollOptions>()
        // The RecyclerView is measured and laid out by hand so that it creates view holders;
        // without a layout, findViewHolderForAdapterPosition returns null.
        fun pick(options: IconScrollOptions, i: Int) = options.optionView.recyclerView.run { measure(0, 0); layout(0, 0, 1000, 300); findViewHolderForAdapterPosition(i)!!.itemView.performClick() }
        pick(background, 0)
        pick(text, 0)
        // Picking position 0 in both lists is expected to give red and white, which show up in the
        // overlay file name.
        waitFor { overlay().endsWith("/files/pet.png.d/overlay_red_white.png") }
        val addToCart = screen.findViewById<android.widget.Button>(R.id.title_view)
        assertFalse("the name is required", addToCart.isEnabled)
        "Rex".forEach { screen.widget<TextFieldView>().editText.append(it.toString()) }
        // The name is typed one character at a time so that each keystroke goes through the
        // field's change handling, and the name alone is enough to enable add to cart.
        assertTrue(addToCart.isEnabled)
        addToCart.performClick()
        val item = DynamicItemManager.getInstance().getItem("tag_bone")
        // Turns the stored form into a map of strings, so the whole content is compared regardless
        // of key order.
        assertEquals(mapOf("background_color" to "red", "text_color" to "white", "pet_name" to "Rex"), JSONObject(item.formJson!!).let { j -> j.keys().asSequence().associateWith { j.getString(it) } })
        assertTrue(item.ready)
    }
}
