/*
 * Tests the option rows of the product page without a server: the size squares and quantity label
 * of SizeAndQuantityView, and the circle colour swatches of ItemLayout. Views are built with a
 * ContextThemeWrapper around AppTheme so that themed attributes resolve. Items are PageItemInfo
 * objects parsed from inline JSON. Each test checks what is shown, then that setChecked reports
 * the picked item both to the listener and through checkedItem.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.view.ContextThemeWrapper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import bh.PageItemInfo
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.mask.view.WDCircleColorButton
import gi.LineHeightSpan
import ii.FormModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import templates.TemplateManager
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OptionViewsTest {
    private val ctx = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    private fun item(json: String) = PageItemInfo(JSONObject(json))

    @Test
    fun sizeRowShowsTitlesAndPricesAndReportsTheChosenSize() {
        // Pins the default locale so the expected price and quantity strings do not depend on the
        // machine that runs the test.
        Locale.setDefault(Locale.US)
        // With show_price_label on, the second item's price_label is expected as its subtitle in
        // place of a price.
        TemplateManager.getInstance().load(JSONObject("""{"style_config":{"show_price_label":true}}"""))
        val view = SizeAndQuantityView(ctx, null)
        // The first item supplies its title through size and the second through title; a price of
        // 12 is expected as "$12", with no decimals.
        val items = listOf(item("""{"size":"8x8","price":12}"""), item("""{"title":"10x10","price":20,"sale_price":15.5,"price_label":"Best value"}"""))
        // The second argument is built from 3, which the quantity label then shows as "3 items";
        // updateQty(1) later switches it to the singular.
        view.init(items, LineHeightSpan(3))
        val row = view.binding.size
        val first = row.getChildAt(0) as SquareItemUnit
        assertEquals("8x8", first.binding.titleText.text.toString())
        assertEquals("$12", first.binding.subtitleText.text.toString())
        assertEquals("Best value", (row.getChildAt(1) as SquareItemUnit).binding.subtitleText.text.toString())
        assertEquals("3 items", view.binding.qty.binding.quantityText.text.toString())
        val picked = mutableListOf<PageItemInfo?>()
        row.selectChangedListener = ItemLayout.SelectChangedListener { picked += it }
        row.setChecked(1)
        // single() also proves that one setChecked call fired the listener exactly once.
        assertSame(items[1], picked.single())
        assertSame(items[1], row.checkedItem)
        view.binding.qty.updateQty(1)
        assertEquals("1 item", view.binding.qty.binding.quantityText.text.toString())
    }

    @Test
    fun colourSwatchesStayAfterRebindAndReportTheCheckedColour() {
        val row = ItemLayout(ctx, null)
        val colours = listOf(item("""{"color":"#FF0000"}"""), item("""{"color":"#00FF00"}"""))
        row.bindItems(colours, FormModel.FormModelBuilder(JSONObject("""{"item_unit_type":"circle_color"}""")))
        val unit = row.getChildAt(1) as CircleColorItemUnit
        // Binding the same item to the unit again must keep the WDCircleColorButton as its first
        // child and leave the unit visible.
        unit.bind(colours[1], null)
        assertTrue(unit.getChildAt(0) is WDCircleColorButton)
        row.setChecked(1)
        assertTrue(unit.button.isSelected)
        assertSame(colours[1], row.checkedItem)
        assertEquals(View.VISIBLE, unit.visibility)
    }
}
