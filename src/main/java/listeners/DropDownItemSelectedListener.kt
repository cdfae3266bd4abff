package listeners

import android.view.View
import android.widget.AdapterView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.BaseFormWidget

/** A choice made in a drop-down field tells the form, at once and as a settled change. */
class DropDownItemSelectedListener(private val widget: BaseFormWidget) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        widget.contentChangeListener?.invoke(widget.formValue, widget)
        widget.contentDebounceChangeListener?.invoke(widget.formValue, widget)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
