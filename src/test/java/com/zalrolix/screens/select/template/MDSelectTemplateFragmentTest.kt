/*
 * Opens the template picker for photo_mug against a local backend and checks that templates are
 * grouped by category. The first category lists one template and clicking the second lists two.
 * Clicking a template selects it in the activity's view model and makes it the current template.
 * The text in fl_content is compared as a whole list, with category names before template names.
 */
package com.zalrolix.screens.select.template

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.texts
import com.zalrolix.screens.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MDSelectTemplateFragmentTest {
    private val server = BackendServer.startForApp()

    @After
    fun tearDown() = server.close()

    @Test
    fun templatesAreListedByCategoryAndPickingOneOpensIt() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", "photo_mug")
        val screen = Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, intent).setup().get()
        // A child count of 1 means that the first category's templates have been laid out.
        waitFor { screen.findViewById<RecyclerView>(R.id.template_recycler)?.childCount == 1 }
        // The most recent request must carry the product code from the intent.
        assertEquals("photo_mug", server.received.last().param("product_code"))
        val categories = screen.findViewById<RecyclerView>(R.id.category_recycler)
        val list = screen.findViewById<RecyclerView>(R.id.template_recycler)
        assertEquals(listOf("Holiday", "Birthday", "Snowy Night"), texts(screen.findViewById(R.id.fl_content)))
        categories.getChildAt(1).performClick()
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Holiday", "Birthday", "Cake Day", "Birthday Stripes"), texts(screen.findViewById(R.id.fl_content)))
        list.getChildAt(0).performClick()
        assertEquals("mug_cake", screen.viewModel.selectedTemplateId.value)
        assertEquals("mug_cake", screen.currentTemplateId)
    }
}
