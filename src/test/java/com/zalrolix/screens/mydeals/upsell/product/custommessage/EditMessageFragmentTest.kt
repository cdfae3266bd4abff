/*
 * Robolectric tests of the message editor for a mug product. openEditor runs the designer host
 * with "message_mug" and waits for its template-selection fragment. It then swaps a
 * hand-configured EditMessageFragment into fl_content and waits for the edit session and the
 * colour palette. The tests type, clear and colour a message, pick a pre-written message, and pick
 * a handwriting font. saveByBack then presses Back and the unsaved-changes dialog's Save, after
 * which the saved caption is read back from DynamicItemManager. tearDown closes the server and
 * removes only the "mug_message" item.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.select.template.MDSelectTemplateFragment
import com.zalrolix.screens.waitFor
import dynamicitem.DynamicItemManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import templates.TemplateManager

@RunWith(RobolectricTestRunner::class)
class EditMessageFragmentTest {
    /**
     * One server per test instance, and so per test; tearDown closes it.
     */
    private val server = BackendServer.startForApp()

    @After
    fun tearDown() {
        server.close()
        // Only this product's item is removed; any other items stay in the singleton.
        DynamicItemManager.getInstance().items.remove("mug_message")
    }

    /** The mug's designer, with the editor opened on its message slot the way a designer page would. */
    private fun openEditor(): Pair<MDUpsellTemplateActivity, EditMessageFragment> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MDUpsellTemplateActivity::class.java).putExtra("product_code", "message_mug")
        val screen = Robolectric.buildActivity(MDUpsellTemplateActivity::class.java, intent).setup().get()
        // The template-selection fragment showing up is the sign that the host has finished
        // loading.
        waitFor { screen.supportFragmentManager.fragments.any { it is MDSelectTemplateFragment } }
        // The fields are set before commitNow, which runs the fragment's lifecycle synchronously.
        val editor = EditMessageFragment().apply {
            dynamicItem = DynamicItemManager.getInstance().getItem("mug_message")
            templateId = "mug_message"
            editSlotName = "message"
        }
        screen.supportFragmentManager.beginTransaction().replace(R.id.fl_content, editor).commitNow()
        // The edit session and the colour page's palette come in after looper work; the tests
        // below use both.
        waitFor { editor.editSession != null && editor.customizerMenu.pagerAdapter.colorFragment?.palette != null }
        return screen to editor
    }

    /**
     * The caption view of the "message" slot in the editor's PCUView, which is what the tests read
     * as the preview.
     */
    private fun EditMessageFragment.preview() = pcuView.getCaptionMap().getValue("message").getCaptionView()

    /** Back, then the unsaved-changes dialog's Save. */
    private fun saveByBack(screen: MDUpsellTemplateActivity) {
        // Back goes through the dispatcher; the next line expects an AlertDialog and presses its
        // positive button as Save.
        screen.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { screen.isFinishing }
        // Save is expected to finish the host with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun theEditorTakesATypedMessageAndAColourAndHandsThemBackOnSave() {
        val (screen, editor) = openEditor()
        editor.editText.setText("Hi")
        // The preview follows the typed text with no idling.
        assertEquals("Hi", editor.preview().text.toString())
        // Clear empties the message: the preview shows the placeholder, in gray
        ((editor.customizerMenu.doneTabLayout.getChildAt(0) as LinearLayout).getChildAt(0)).performClick()
        assertEquals("", editor.editText.text.toString())
        // Worked case: with the text empty, the preview shows the hint string in clorDarkGray, and
        // typing text again switches it to color_3d.
        assertEquals(screen.getString(R.string.TXT_INPUT_MUG_CAPTION_HINT), editor.preview().text.toString())
        assertEquals(screen.getColor(R.color.clorDarkGray), editor.preview().currentTextColor)
        editor.editText.setText("Happy 40th, Dad!")
        assertEquals(screen.getColor(R.color.color_3d), editor.preview().currentTextColor)
        val palette = editor.customizerMenu.pagerAdapter.colorFragment!!.palette
        val red = palette.findDotCoordinate(0xFFD32F2F.toInt())!!
        val now = SystemClock.uptimeMillis()
        // An ACTION_UP at red's dot centre picks red, the same touch the palette test uses.
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, red.x, red.y, 0))
        saveByBack(screen)
        val caption = DynamicItemManager.getInstance().findItem("mug_message")!!.caption!!
        assertEquals("Happy 40th, Dad!", caption.text)
        // The colour is stored as "#D32F2F", the 0xFFD32F2F dot without its alpha byte.
        assertEquals("#D32F2F", caption.colorHex)
        assertTrue(caption.hasUserText())
    }

    @Test
    fun aPreWrittenMessagePickedGoesIntoTheMessage() {
        val (screen, editor) = openEditor()
        // "Suggest for Me" opens the pre-written page
        ((editor.customizerMenu.preWrittenTabLayout.getChildAt(0) as LinearLayout).getChildAt(1)).performClick()
        val page = editor.customizerMenu.pagerAdapter.preWrittenFragment!!
        val options = page.requireView().findViewById<RecyclerView>(R.id.textOptionRecyclerView)
        // Measuring and laying out the list makes it create the view holders the next lookup
        // needs.
        options.measure(0, 0)
        options.layout(0, 0, 2000, 300)
        options.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val message = "Another year older, another year wiser."
        assertEquals(message, editor.editText.text.toString())
        assertEquals(message, editor.preview().text.toString())
        saveByBack(screen)
        val caption = DynamicItemManager.getInstance().findItem("mug_message")!!.caption!!
        assertEquals(message, caption.text)
        // Besides the text, the caption's JSON records which pre-written option was used: category
        // 1, option 12.
        assertEquals(1, caption.json.getInt("txt_category_id"))
        assertEquals(12, caption.json.getInt("txt_option_id"))
    }

    @Test
    fun aHandwritingFontDropsTheCharactersItCannotWriteOnceTheUserAgrees() {
        val (_, editor) = openEditor()
        // Worked case: "Café ‘ok’" holds an é and curly quotes; the handwriting font drops the é
        // and turns the curly quotes into straight ones, leaving "Caf 'ok'".
        editor.editText.setText("Caf\u00e9 \u2018ok\u2019")
        // Page 2 of the customizer pager is the one holding the handwriting font list.
        editor.customizerMenu.viewPager.currentItem = 2
        val fonts = editor.customizerMenu.pagerAdapter.rsFontFragment!!.requireView() as RecyclerView
        fonts.measure(0, 0)
        fonts.layout(0, 0, 1000, 1000)
        // "No Script" comes first, then the product's handwriting font
        fonts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        // The warning text must be the realscript_unsupported_char string.
        assertEquals(editor.getString(R.string.realscript_unsupported_char), warning.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the work queued by the dialog's confirm run before the text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Caf 'ok'", editor.editText.text.toString())
        val handwriting = editor.pcuView.getCaptionMap().getValue("message").getRsTextView()!!
        assertEquals("Caf 'ok'", handwriting.getRSInputParam().text)
        // The session's caption font now carries the chosen font's id.
        assertEquals("rs-12", editor.editSession.captionState.font.rsFontId)
    }
}
