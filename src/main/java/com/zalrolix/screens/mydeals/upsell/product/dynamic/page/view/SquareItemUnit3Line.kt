/*
 * Renders a square, selectable tile with three text lines: a title, a free-text description and
 * the effective price. bind fills these from a PageItemInfo and, when the global style config has
 * a border colour, builds a selector background that it stores in customBg. applySelection
 * switches between the checked shape and either that background or the default unchecked shape.
 * The form builder argument and subtitle visibility requests have no effect on this tile.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.core.widget.TextViewCompat
import bh.PageItemInfo
import com.zalrolix.easytiles.ww.R
import ii.FormModel
import kg.SquareItem3LineBinding
import pricing.PriceFormatter
import device.DeviceUtils.dp2px
import color.ColorParser.colorWithHexString
import yj.getDrawable
import yj.getSelectorDrawable
import templates.TemplateManager

class SquareItemUnit3Line(context: Context, attrs: AttributeSet?) :
    BaseItemUnit(context, attrs) {
    /**
     * Set only when the style config has a border colour and never reset, so it can carry over
     * from an earlier bind.
     */
    var customBg: Drawable? = null
    val binding = SquareItem3LineBinding.inflate(LayoutInflater.from(context), this, true)

    override fun bind(info: PageItemInfo, mBuilder: FormModel.FormModelBuilder?) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.descriptionText, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP
        )
        this.info = info
        // Falls back to size when title is null or empty; sizeTitle is not consulted here.
        binding.titleText.text = if (!info.title.isNullOrEmpty()) {
            info.title.trim()
        } else {
            info.size.trim()
        }
        binding.descriptionText.text = info.description
        // Always shows the formatted effective price; priceLabel is not used by this tile.
        binding.priceText.text =
            PriceFormatter.getRegionPrice_EffectiveInteger(info.effectivePrice(), true)
        // 动态样式
        TemplateManager.getInstance().getStyleConfig()?.let {
            if (!it.borderColor.isNullOrEmpty()) {
                customBg = getSelectorDrawable(
                    getDrawable(
                        android.R.color.transparent,
                        colorWithHexString(it.borderColor),
                        dp2px(4f),
                        dp2px(1.25f)
                    ),
                    null,
                    getDrawable(
                        resources.getColor(R.color.color_eeeeeeee, null),
                        colorWithHexString(it.borderColor),
                        dp2px(4f),
                        dp2px(1.25f)
                    )
                )
                binding.itemContainer.background = (customBg as StateListDrawable)
            }
        }
    }

    constructor(context: Context) : this(context, null)

    /**
     * This layout has no subtitle view, so visibility requests are dropped.
     */
    override fun setSubtitleVisible(i: Int) {
        // ignore
    }

    override fun applySelection(selected: Boolean) {
        // An unchanged state returns before any background is set.
        if (checked == selected) return
        checked = selected
        if (checked) {
            binding.itemContainer.setBackgroundResource(R.drawable.shape_button_stroke_checked)
        } else {
            customBg?.let {
                binding.itemContainer.background = customBg
            } ?: run {
                binding.itemContainer.setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
            }
        }
    }
}
