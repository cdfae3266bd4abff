/*
 * Shows one option tile from its view binding. bindItem fills the two texts, setSelectedState
 * swaps the outline background and setSubtitleVisible shows or hides the subtitle.
 */
package com.zalrolix.views.pcuview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.UpsellItemInfo
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate
import kg.SquareItemBinding

/** An option shown as a framed square: its title over its price. */
class SquareItemUnit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemUnit(context, attrs) {
    /**
     * The layout is inflated and attached to this view at construction, so the text views exist
     * before any bindItem call.
     */
    val binding = SquareItemBinding.inflate(LayoutInflater.from(context), this, true)

    override fun bindItem(info: UpsellItemInfo, data: DynamicTemplate.TemplateItemData?) {
        this.info = info
        binding.titleText.text = info.title
        binding.subtitleText.text = info.subtitle
    }

    override fun setSelectedState(select: Boolean) {
        checked = select
        binding.itemContainer.setBackgroundResource(if (select) R.drawable.shape_button_stroke_checked else R.drawable.shape_button_stroke_unchecked)
    }

    override fun setSubtitleVisible(visible: Int) {
        // visible takes a View visibility constant such as VISIBLE or GONE.
        binding.subtitleText.visibility = visible
    }
}
