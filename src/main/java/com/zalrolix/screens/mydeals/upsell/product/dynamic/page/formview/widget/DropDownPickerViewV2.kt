/*
 * Shows a titled spinner built from params.dropDownDataList and reports the id of the chosen item
 * as the form value. setViewParams shows the items through their toString, selects params.position
 * and installs DropDownItemSelectedListener. A hidden widget reports an empty value and passes
 * isValid.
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
import listeners.DropDownItemSelectedListener

class DropDownPickerViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BaseFormWidget(context, attrs, defStyle) {

    private val binding: DropdownMdBinding = DropdownMdBinding.inflate(LayoutInflater.from(context), this, true)

    override val formValue: String
        get() = if (show) {
            selectedContent
        } else {
            ""
        }

    override fun isValid(): Boolean = !required || formValue.isNotEmpty() || !show

    val titleView: TextView
        get() = binding.pickerTitle

    val subTitleView: TextView
        get() = binding.pickerSubTitle

    /**
     * The spinner position indexes dropDownDataList directly; a null list or a null id falls back
     * to the displayed text. No position counts as a blank choice, so the initial selection alone
     * satisfies a required field.
     */
    val selectedContent: String
        get() {
            return params.dropDownDataList?.let { dataMap ->
                var index = binding.spinner.selectedItemPosition
                dataMap.get(index)?.id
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
        // NOTICE: data and position MUST not be null
        val dataList = params.dropDownDataList
        val selectedIndex = params.position
        // The adapter wraps the same list, so spinner positions and list indices stay aligned for
        // selectedContent.
        binding.spinner.adapter = ArrayAdapter(context, R.layout.md_simple_spinner_dropdown_item, dataList.toTypedArray())
        binding.spinner.setSelection(selectedIndex, true)
        binding.spinner.onItemSelectedListener = DropDownItemSelectedListener(this)
    }
}
