/*
 * Opens the upsell activity for name_sign and checks the welcome screen it shows by itself: the
 * call-to-action text and tint, the hidden no-thanks link and the banner text from the backend. It
 * then checks that the call-to-action leads to the template list. Waiting on the banner text
 * covers both the inflation of the screen and the backend's answer.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.texts
import com.zalrolix.screens.waitFor
import com.zalrolix.views.BannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DesignerWelcomeFragmentTest {
    private val server = BackendServer.startForApp()

    @After
    fun tearDown() = server.close()

    @Test
    fun theWelcomeShowsItsCallToActionAndLiveBannerThenLeadsToTheTemplates() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", "name_sign")
        val screen = Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, intent).setup().get()
        // The ?. chain makes the poll return false instead of throwing while the banner view or
        // its binding is not there yet.
        waitFor { screen.findViewById<BannerView>(R.id.banner_view)?.binding?.bannerInfo?.text?.isNotEmpty() == true }
        val cta = screen.findViewById<Button>(R.id.cta_button)
        assertEquals("Start designing", cta.text.toString())
        assertEquals(0xFFFF5722.toInt(), cta.backgroundTintList!!.defaultColor)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.no_thanks).visibility)
        assertEquals("Free shipping\nOn orders over \$30", screen.findViewById<BannerView>(R.id.banner_view).binding.bannerInfo.text.toString())
        cta.performClick()
        // The template list fills in asynchronously after the click, so the test waits for a
        // template name in fl_content.
        waitFor { texts(screen.findViewById(R.id.fl_content)).contains("Classic") }
    }
}
