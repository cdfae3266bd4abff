/*
 * Shows one selectable option as an image with an optional subtitle. Image URLs and the subtitle
 * come from the item's elementAddition JSON. bindItem must run first: it stores that JSON and
 * reads the border-hide flag from the template data. setSelectedState then switches between the
 * selected and normal image and background, and the border-hide color always wins over the
 * background.
 */
package com.zalrolix.views.pcuview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.core.widget.TextViewCompat
import com.zalrolix.common.image.ImageCacheManager
import com.zalrolix.mydeaslib.R
import com.zalrolix.mydeaslib.databinding.SquareImageItemBinding
import com.zalrolix.screens.mydeals.upsell.UpsellItemInfo
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate
import org.json.JSONObject

/**
 * Description: create image for list.
 */
class ImageItemUnit(context: Context, attrs: AttributeSet?) :
    BaseItemUnit(context, attrs) {
    constructor(context: Context) : this(context, null)

    val binding: SquareImageItemBinding = SquareImageItemBinding.inflate(LayoutInflater.from(context),
        this, true)
    /**
     * Replaced only when the bound info carries a non-null value, so a later bind without one
     * keeps the earlier JSON.
     */
    var elementAddition: JSONObject? = null
    private var borderHide = false

    fun setBorderHide(borderHide: Boolean) {
        this.borderHide = borderHide
    }

    override fun bindItem(info: UpsellItemInfo, data: DynamicTemplate.TemplateItemData?) {
        // Lets the subtitle shrink from 20sp down to 8sp in 1sp steps so it fits inside the unit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(binding.subtitle, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP)
        this.info = info
        if (info.elementAddition != null) {
            elementAddition = info.elementAddition
        }
        if (null != data) {
            val addition = data.addition
            if (null != addition) {
                // optBoolean gives false when the key is missing, which turns the hidden border
                // off again.
                borderHide = addition.optBoolean("is_border_hide")
            }
        }

        ImageCacheManager.getInstance().loadImage(elementAddition?.optString("image_url"), binding.image)
        val subtitle: String? = elementAddition?.optString("subtitle")
        // optString gives an empty string for a missing key, so an item with no subtitle key hides
        // the label.
        if (subtitle == null || subtitle.isEmpty()) {
            binding.subtitle.visibility = GONE
        } else {
            binding.subtitle.visibility = VISIBLE
            binding.subtitle.text = subtitle
        }
        if (borderHide) {
            binding.root.setBackgroundResource(R.color.item_unit_border_hide_bg)
        }
    }

    override fun setSelectedState(select: Boolean) {
        // Repeated calls with the same state do nothing, which avoids reloading the image on every
        // click in the parent layout.
        if (checked == select) {
            return
        }
        checked = select
        if (select) {
            ImageCacheManager.getInstance().loadImage(elementAddition?.optString("selected_image_url"), binding.image)
            binding.root.setBackgroundResource(R.drawable.item_unit_selected_bg)
        } else {
            ImageCacheManager.getInstance().loadImage(elementAddition?.optString("image_url"), binding.image)
            binding.root.setBackgroundResource(R.drawable.item_unit_unselected_bg)
        }
        // Applied after the selection background, so units with a hidden border keep the same
        // plain color in both states.
        if (borderHide) {
            binding.root.setBackgroundResource(R.color.item_unit_border_hide_bg)
        }
    }

    override fun setSubtitleVisible(visible: Int) {
        binding.subtitle.visibility = visible
    }


}
