/*
 * Robolectric tests of three upsell menu views, built straight on a themed context with no
 * activity: the shape colour palette, the sentiment list and the retro switches. Each test
 * attaches a listener that records what it receives into a list, drives the view, and compares the
 * list with the calls expected.
 */
package com.zalrolix.screens.mydeals.upsell.menu

import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.menu.captionmenu.MDSentimentListView
import com.zalrolix.screens.mydeals.upsell.menu.captionmenu.RetroMenuListener
import com.zalrolix.screens.mydeals.upsell.menu.captionmenu.WDRetroMenuSubView
import com.zalrolix.screens.mydeals.upsell.menu.shapemenu.MDShapeColorMenuSubView
import gi.SentimentItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CaptionAndShapeMenusTest {
    /**
     * Wrapping the application context in AppTheme gives the views the theme attributes they
     * inflate with.
     */
    private val ctx = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)

    @Test
    fun theShapeColourMenuMarksThePresetColourAndReportsTheOneTapped() {
        val menu = MDShapeColorMenuSubView(ctx)
        val picked = mutableListOf<Int>()
        menu.setOnShapeChangeListener { picked += it }
        // The assertions below expect the ring for this preset to show the palette dot 0xFF1F1337
        // and to sit centred on it.
        menu.setDefColor(0xDE000000.toInt())
        val ring = menu.palette.getTouchCircleViews()[0]
        val dark = menu.palette.findDotCoordinate(0xFF1F1337.toInt())!!
        assertEquals(0xFF1F1337.toInt(), ring.innerColor)
        // The ring's centre is its translationX plus half its width, checked against the dot's x
        // within 1 px.
        assertEquals(dark.x, ring.translationX + ring.layoutParams.width / 2f, 1f)
        val red = menu.palette.findDotCoordinate(0xFFD32F2F.toInt())!!
        // A lone ACTION_UP 2 px right of and 2 px above red's centre still picks red; obtain's
        // arguments are downTime, eventTime, action, x, y and metaState.
        menu.palette.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, red.x + 2, red.y - 2, 0))
        // Exactly one callback is expected, carrying the tapped colour.
        assertEquals(listOf(0xFFD32F2F.toInt()), picked)
    }

    @Test
    fun aTappedSentimentIsHandedOnWithItsPosition() {
        val list = MDSentimentListView(ctx)
        val heard = mutableListOf<String>()
        list.selectListener = MDSentimentListView.SelectListener { pos, item -> heard += "$pos ${item.text}" }
        list.setData(listOf(SentimentItem("Happy Birthday!"), SentimentItem("Thinking of you")))
        val rv = list.binding.recyclerView
        // measure(0, 0) passes UNSPECIFIED specs; the 600x600 layout makes the RecyclerView create
        // holders, and without it findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 600, 600)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Worked case: a click on position 1 reports "1 Thinking of you" and leaves selectPosition
        // at 1.
        assertEquals(listOf("1 Thinking of you"), heard)
        assertEquals(1, list.selectPosition)
    }

    @Test
    fun theRetroSwitchesReportTheirStatesToTheCaption() {
        val menu = WDRetroMenuSubView(ctx)
        val heard = mutableListOf<String>()
        menu.setRetroMenuListener(object : RetroMenuListener {
            override fun prepare() { heard += "prepare" }
            override fun onRetroChanged(location: Boolean, date: Boolean, applyAll: Boolean) { heard += "$location $date $applyAll" }
        })
        // Each switch change reports all three states at once; location stays false throughout.
        menu.retroSwitcherDate.isChecked = true
        menu.retroSwitcherApplyAll.isChecked = true
        // prepare is expected only once, before the first change, and not again before the second.
        assertEquals(listOf("prepare", "false true false", "false true true"), heard)
    }
}
