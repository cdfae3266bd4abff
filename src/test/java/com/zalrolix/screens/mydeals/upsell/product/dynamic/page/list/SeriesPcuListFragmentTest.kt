/*
 * Drives the series list fragment against a local backend through three levels: the series list,
 * one series' items, then one item's options, checking the names and prices shown at each level.
 * The product code is placed in the activity-scoped FlowViewModel before the fragment is added.
 * Each step waits for a text that only the next level shows before asserting, because the pages
 * fill in asynchronously.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.list

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.texts
import com.zalrolix.screens.views
import com.zalrolix.screens.waitFor
import flow.FlowViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeriesPcuListFragmentTest {
    /**
     * A new server starts for each test instance and is closed in tearDown, so tests do not share
     * requests.
     */
    private val server = BackendServer.startForApp()

    @After
    fun tearDown() = server.close()

    @Test
    fun theListShowsTheSeriesAndOpensADetailWithItsItemsAndPrices() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ViewModelProvider(screen).get(FlowViewModel::class.java).productCode = "canvas_series"
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, SeriesPcuListFragment()).commit()
        val root = screen.window.decorView
        waitFor { texts(root).contains("Framed Prints") }
        // A string such as "$29.00" needs no escape in Kotlin, because a template name cannot
        // start with a digit.
        assertTrue(texts(root).containsAll(listOf("Classic Canvas", "$29.00", "$19.50")))

        // row clicks the parent of the first shown TextView whose text matches exactly, so hidden
        // copies left from an earlier level are skipped.
        row(root, "Classic Canvas").performClick()
        waitFor { texts(root).contains("12x12") }
        assertEquals("$29.00", screen.findViewById<TextView>(R.id.tv_price).text.toString())
        assertTrue(texts(root).containsAll(listOf("Size", "8x8", "$39.00")))

        row(root, "12x12").performClick()
        waitFor { texts(root).contains("Black edge") }
        assertEquals("$39.00", screen.findViewById<TextView>(R.id.tv_selection_price).text.toString())
        assertTrue(texts(root).containsAll(listOf("Edge colour", "White edge", "$41.00")))
    }

    /** The shown row whose name is [name]. */
    private fun row(root: View, name: String) =
        views(root).first { it is TextView && it.isShown && it.text.toString() == name }.parent as View
}
