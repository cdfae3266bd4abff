/*
 * Robolectric tests of the form widgets: a FormContainerView holding TextFieldView and
 * DropDownPickerView children, each set up from JSON through FormModel.FormParams. The first test
 * types into a filtered text field and checks the filtering, the form data, the validity and the
 * debounced change callback. The second test checks that a field with dependents stays hidden
 * until the field it depends on holds an enabling value, and that a hidden required field does not
 * block validity.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zalrolix.easytiles.ww.R
import ii.FormModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FormWidgetsTest {
    private val ctx = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    /**
     * Builds widget params from a JSON string.
     */
    private fun params(json: String) = FormModel.FormParams(JSONObject(json))

    @Test
    fun typedTextIsFilteredAndTheFormSettlesTwoSecondsLater() {
        val form = FormContainerView(ctx)
        val code = TextFieldView(ctx).apply { setViewParams(params("""{"key":"code","title":"Code","required":true,"regex":"[A-Za-z0-9]","max_length":5,"case_sensitivity":"upper"}""")) }
        form.addView(code)
        // The form is set as an activity's content so it is attached to a window, with the main
        // looper driving its debounce.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply { setTheme(R.style.AppTheme) }.setContentView(form)
        val settled = mutableListOf<Any?>()
        form.setContentDebounceChangeListener { value, _ -> settled += value }
        // The required code field is still empty, so the form starts out invalid.
        assertFalse(form.areAllValid())
        "ab-1c9x".forEach { code.editText.append(it.toString()) }
        assertEquals("AB1C9", code.editText.text.toString())
        assertEquals(mapOf("code" to "AB1C9"), form.getFormData())
        assertTrue(form.areAllValid())
        // 2100 ms of looper time passes the two-second debounce, so the settled value has been
        // reported by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals("AB1C9", settled.last())
    }

    @Test
    fun aFieldShowsOnlyWhileTheFieldItDependsOnHasAnEnablingValue() {
        val form = FormContainerView(ctx)
        val kind = KindField()
        val size = DropDownPickerView(ctx).apply {
            // "size" depends on "kind" and is enabled only while kind is "tee"; default_selection
            // 0 is the "Pick" entry.
            setViewParams(params("""{"key":"size","title":"Size","required":true,"data":["Pick","S","M"],"default_selection":0,"dependents":[{"key":"kind","enable_values":["tee"]}]}"""))
        }
        form.addView(kind.view)
        form.addView(size)
        // The test calls updateEnableStates after each change to make the form recompute
        // visibility.
        form.updateEnableStates()
        assertEquals(View.GONE, size.visibility)
        assertTrue("a hidden required field does not block", form.areAllValid())
        // A hidden field reports an empty string in the form data.
        assertEquals("", form.getFormData()["size"])
        kind.view.editText.setText("tee")
        form.updateEnableStates()
        assertEquals(View.VISIBLE, size.visibility)
        // Once shown, the required field is invalid while it still sits on the default entry.
        assertFalse("the default entry is no choice", form.areAllValid())
    }

    /**
     * A wrapper around a plain text field keyed "kind", which the dropdown's dependents refer to.
     */
    private inner class KindField {
        val view = TextFieldView(ctx).apply { setViewParams(params("""{"key":"kind","title":"Kind"}""")) }
    }
}
