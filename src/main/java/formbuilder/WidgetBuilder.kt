/*
 * Turns a form definition in JSON into a vertical stack of form widgets. WidgetBuilder.build reads
 * the "widgets" array from the builder's JSON and passes each entry to WidgetFactory.create. That
 * method picks a widget class by the entry's "type" and hands it the entry as its parameters.
 * Entries of an unknown type are left out and do not stop the form being built.
 */
package formbuilder

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.BaseFormWidget
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.CoverSelectorView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.DatePickerView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.DropDownPickerView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.DropDownPickerViewV2
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.FormContainerView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.IconScrollOptions
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.PhotoEditorView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.TextFieldView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.TextWithErrorTipsView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.TextWithTipsView
import ii.FormModel
import org.json.JSONObject

/** Makes a form's widgets: one per field of the builder's "widgets", by its "type". */
object WidgetFactory {
    /** Where the widgets are made, the form's settings, and a prefix for their keys. */
    class WidgetFactoryArgs(val fragment: Fragment, val builder: FormModel.FormModelBuilder, val keyPrefix: String)

    fun create(args: WidgetFactoryArgs, field: JSONObject): BaseFormWidget? {
        /**
         * requireContext throws when the fragment is not attached, so create must run while it is.
         */
        val ctx = args.fragment.requireContext()
        val widget = when (field.optString("type")) {
            "text" -> TextFieldView(ctx)
            "text_tips" -> TextWithTipsView(ctx, null)
            "text_error_tips" -> TextWithErrorTipsView(ctx, null)
            "dropdown" -> DropDownPickerView(ctx)
            "dropdown_v2" -> DropDownPickerViewV2(ctx)
            "date" -> DatePickerView(ctx)
            "icons" -> IconScrollOptions(ctx, null)
            "cover" -> CoverSelectorView(ctx)
            "photo" -> PhotoEditorView(ctx)
            else -> return null
        }
        /**
         * Parsing a copy keeps the prefixed key out of the builder's own JSON; with prefix "p_"
         * and key "name" the widget sees "p_name", while an empty prefix passes the entry itself.
         */
        val params = if (args.keyPrefix.isNotEmpty()) JSONObject(field.toString()).put("key", args.keyPrefix + field.optString("key")) else field
        widget.setViewParams(FormModel.FormParams(params))
        return widget
    }
}

/** Builds a form from the factory's arguments. */
class WidgetBuilder(private val args: WidgetFactory.WidgetFactoryArgs, private val mode: Int) {
    /** The form (a FormContainerView, id form_container) for [parent], its widgets in the order given. */
    fun build(parent: ViewGroup): View {
        val form = FormContainerView(parent.context).apply {
            id = R.id.form_container
            orientation = android.widget.LinearLayout.VERTICAL
        }
        // With no JSON or no "widgets" array the loop runs zero times and the form comes back
        // empty.
        val fields = args.builder.json?.optJSONArray("widgets")
        for (i in 0 until (fields?.length() ?: 0)) {
            // The !! cannot throw here, because a null array gives no iterations.
            WidgetFactory.create(args, fields!!.getJSONObject(i))?.let { form.addView(it) }
        }
        return form
    }
}
