/*
 * Shows a titled spinner whose choice becomes the widget's form value. setViewParams fills the
 * spinner from params.data, selects params.position and installs DropDownItemSelectedListener.
 * selectedContent then maps the chosen label through params.valueMap when one is given. The entry
 * at params.defaultSelection stands for no choice and yields an empty value, and a hidden widget
 * always reports empty and passes isValid.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalrolix.easytiles.ww.R
import databinding.DropdownMdBinding
import yj.toVisibility
import ii.FormModel
import java.util.Calendar
import listeners.DropDownItemSelectedListener

class DropDownPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseFormWidget(context, attrs, defStyle) {

    private val binding: DropdownMdBinding = DropdownMdBinding.inflate(LayoutInflater.from(context), this, true)
    private var selectedIndex: Int? = null

    override val formValue: String
        get() = if (show) {
            selectedContent
        } else {
            ""
        }

    /**
     * Passes when not required, when something other than the placeholder entry is chosen, or when
     * the widget is hidden.
     */
    override fun isValid(): Boolean = !required || formValue.isNotEmpty() || !show

    val titleView: TextView
        get() = binding.pickerTitle

    val subTitleView: TextView
        get() = binding.pickerSubTitle

    // The default selection counts as no choice
    val selectedContent: String
        get() {
            if (binding.spinner.selectedItemPosition == selectedIndex) {
                return ""
            }

            // If valueMap is null or has no key for the chosen label, the label itself is
            // returned.
            return params.valueMap?.let { valueMap ->
                binding.spinner.selectedItem?.toString()?.let {
                    valueMap[it]
                }
            } ?: run {
                binding.spinner.selectedItem?.toString() ?: ""
            }
        }

    override fun setViewParams(params: FormModel.FormParams) {
        super.setViewParams(params)

        formKey = params.formKey
        titleView.text = params.title
        subTitleView.text = params.subTitle
        subTitleView.visibility = (params.subTitle?.isNotEmpty() == true).toVisibility()
        // This is the placeholder index compared in selectedContent; the local selectedIndex below
        // is a different value, the initial spinner position.
        selectedIndex = params.defaultSelection
        // NOTICE: data and position MUST not be null
        val dataList: List<String> = params.data
        val selectedIndex = params.position
        binding.spinner.adapter = ArrayAdapter(context, R.layout.md_simple_spinner_dropdown_item, dataList.toTypedArray())
        binding.spinner.setSelection(selectedIndex, true)
        binding.spinner.onItemSelectedListener = DropDownItemSelectedListener(this)
    }

    companion object {
        @JvmStatic
        fun generateYearList(range: Int, firstIndexValue: Int): List<String> {
            return (Calendar.getInstance().get(Calendar.YEAR) - range .. Calendar.getInstance().get(Calendar.YEAR))
                .map { it + firstIndexValue}
                .map { it.toString() }
                .reversed()
        }
    }

}
