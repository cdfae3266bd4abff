/*
 * Builds a DesignerGuidePage by hand inside a running upsell activity for name_sign and checks how
 * it renders the designer_welcome page from TemplateManager. It checks the call-to-action text and
 * tint, the hidden no-thanks link, and a banner text filled in from the backend. The activity is
 * first left to load until its content shows the call-to-action text, so that getPage, read with
 * !!, finds the page instead of throwing. Clicking the call-to-action must then bring up the
 * template list, which the test detects by a template name.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.texts
import com.zalrolix.screens.waitFor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import templates.TemplateManager

@RunWith(RobolectricTestRunner::class)
class DesignerGuidePageTest {
    private val server = BackendServer.startForApp()

    @After
    fun tearDown() = server.close()

    @Test
    fun theGuidePageShowsTheWelcomeCellsCallToActionAndBannerThenLeadsToTheTemplates() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", "name_sign")
        val screen = Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, intent).setup().get()
        waitFor { texts(screen.findViewById(R.id.fl_content)).contains("Start designing") }
        val page = DesignerGuidePage(screen, null)
        screen.findViewById<ViewGroup>(android.R.id.content).addView(page)
        page.show(TemplateManager.getInstance().getPage("designer_welcome")!!)
        // The banner is started in a coroutine, and the test then polls its text instead of
        // assuming it is set when the call returns.
        GlobalScope.launch { page.initLiveBanner(null) }
        waitFor { page.binding.bannerView.binding.bannerInfo.text.isNotEmpty() }
        assertEquals("Start designing", page.binding.ctaButton.text.toString())
        // The tint is compared as an exact ARGB int, and toInt() turns the Long literal into the
        // signed colour value that the tint list returns.
        assertEquals(0xFFFF5722.toInt(), page.binding.ctaButton.backgroundTintList!!.defaultColor)
        // INVISIBLE rather than GONE: the link is hidden but still takes its space in the layout.
        assertEquals(View.INVISIBLE, page.binding.noThanks.visibility)
        assertEquals("Free shipping\nOn orders over \$30", page.binding.bannerView.binding.bannerInfo.text.toString())
        page.binding.ctaButton.performClick()
        waitFor { texts(screen.findViewById(R.id.fl_content)).contains("Classic") }
    }
}
