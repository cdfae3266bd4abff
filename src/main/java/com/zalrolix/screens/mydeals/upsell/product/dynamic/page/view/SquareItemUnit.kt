/*
 * Renders one square, selectable product tile that shows a title and a price line inside a
 * container whose background follows selection. bind fills the texts from a PageItemInfo and reads
 * an optional title line limit from the builder's JSON. When the global style config has a border
 * colour, bind also builds a selector background and keeps it in customBg. applySelection then
 * switches between the checked shape and either customBg or the default unchecked shape, so bind
 * must run first for the custom border to come back on deselect.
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
import kg.SquareItemBinding
import pricing.PriceFormatter
import device.DeviceUtils.dp2px
import color.ColorParser.colorWithHexString
import yj.getDrawable
import yj.getSelectorDrawable
import templates.TemplateManager

class SquareItemUnit(context: Context, attrs: AttributeSet?) :
    BaseItemUnit(context, attrs) {
    /**
     * Border selector built by bind and put back by applySelection on deselect; it is only ever
     * assigned, never cleared, so a value from an earlier bind stays when a later item has no
     * border colour.
     */
    var customBg: Drawable? = null
    val binding = SquareItemBinding.inflate(LayoutInflater.from(context), this, true)

    override fun bind(info: PageItemInfo, mBuilder: FormModel.FormModelBuilder?) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.subtitleText, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.titleText, 8, 16, 1, TypedValue.COMPLEX_UNIT_SP
        )
        this.info = info
        // Falls back from title to sizeTitle to size; for example, an empty title with sizeTitle "
        // 5 GB " shows "5 GB".
        binding.titleText.text = when {
            !info.title.isNullOrEmpty() ->
                info.title.trim()
            !info.sizeTitle.isNullOrEmpty() ->
                info.sizeTitle.trim()
            else ->
                info.size.trim()
        }
        // A missing builder, JSON or key gives 0, and any value of 0 or less leaves the layout's
        // own maxLines in place.
        val maxLine = mBuilder?.json?.optInt("main_title_max_line_android", 0) ?: 0
        if (maxLine > 0) {
            binding.titleText.maxLines = maxLine
        }
        val config = TemplateManager.getInstance().getStyleConfig()
        config?.let {
            // The label replaces the price only when the config enables labels and the item has
            // one; without a config the price is always shown.
            binding.subtitleText.text = if (it.showPriceLabel && !info.priceLabel.isNullOrEmpty()) {
                info.priceLabel
            } else {
                PriceFormatter.getRegionPrice_EffectiveInteger(info.effectivePrice(), true)
            }
        } ?: run {
            binding.subtitleText.text =
                PriceFormatter.getRegionPrice_EffectiveInteger(info.effectivePrice(), true)
        }
        binding.subtitleText.visibility = info.subtitleVisibility
        // 动态样式
        config?.let {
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

    override fun setSubtitleVisible(i: Int) {
        binding.subtitleText.visibility = i
    }

    override fun applySelection(selected: Boolean) {
        // Returning on an unchanged state means a first call that matches checked's initial value
        // does nothing.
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
