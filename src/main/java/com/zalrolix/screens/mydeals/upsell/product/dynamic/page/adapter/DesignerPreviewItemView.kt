/*
 * Renders a single preview cell. It inflates its DesignerPreviewBinding into itself, builds a
 * title color state list from the optional form color, and sizes itself from
 * PreviewSizing.itemWidth plus 24dp for the title. DesignerPreview sets current after each bind,
 * and it must be assigned before it is read.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import colorparser.colorWithHexString
import colorstate.createColorStateList
import colorstate.resourceToColor
import com.zalrolix.easytiles.ww.R
import databinding.DesignerPreviewBinding
import device.DeviceUtils
import dynamicitem.PreviewBean
import preview.PreviewSizing
import templatemodel.FormModel

class DesignerPreviewItemView(context: Context, uiParam: FormModel.FormModelBuilder?) : ConstraintLayout(context) {
    lateinit var current: PreviewBean

    /**
     * Declared before init, so the binding already exists when init runs.
     */
    val binding: DesignerPreviewBinding = DesignerPreviewBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val supportBGChange = !uiParam?.color.isNullOrEmpty()
        // When the form supplies a color, it is parsed from hex; otherwise colorPrimary is used,
        // paired with a gray second color.
        val defaultColor = R.color.colorPrimary.resourceToColor().takeUnless { supportBGChange }
        colorStateList = createColorStateList(
            defaultColor ?: colorWithHexString(uiParam?.color),
            R.color.btn_default_holo_gray_color.resourceToColor()
        )

        layoutParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            width = PreviewSizing.itemWidth
            height = PreviewSizing.itemWidth + DeviceUtils.dp2px(24f)
        }
    }

    fun setChecked(Checked: Boolean) {
        // Toggles the same enabled flag that DesignerPreview sets from the bean's disabled value.
        binding.itemBackground.isEnabled = Checked
    }


    /**
     * A lateinit property has no initializer, so the value assigned in init is kept even though
     * this declaration comes later.
     */
    lateinit var colorStateList: ColorStateList



}
