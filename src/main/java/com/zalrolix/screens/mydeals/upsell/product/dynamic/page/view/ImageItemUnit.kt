/*
 * Shows one selectable option as an image with an optional subtitle, driven by the JSON object
 * from the item's extraJSON. bind reads the image URL, subtitle and shape from that object and the
 * border flag from the form JSON. applySelection later swaps between the normal and selected image
 * and stroke. Both methods read the elementAddition and borderHide that bind stores, so bind must
 * run first.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.TextViewCompat

import bh.PageItemInfo
import com.zalrolix.easytiles.ww.R
import ig.ImageLoader
import ii.FormModel
import kg.ImageItemBinding
import org.json.JSONObject

class ImageItemUnit : BaseItemUnit {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    val binding: ImageItemBinding =
        ImageItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Kept from the last bind that had a non-null extraJSON; a null extraJSON leaves the earlier
     * object in place.
     */
    var elementAddition: JSONObject? = null

    var borderHide = false

    override fun bind(itemInfo: PageItemInfo, viewParam: FormModel.FormModelBuilder?) {
        // The subtitle text shrinks to fit, from 20 sp down to 8 sp in 1 sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.subtitle,
            8,
            20,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        this.info = itemInfo
        itemInfo.extraJSON?.let {
            elementAddition = it
        }
        viewParam?.json?.let {
            // optBoolean yields false when the key is absent; without form JSON the earlier value
            // stays.
            borderHide = it.optBoolean("is_border_hide")
        }
        val imageLoader = ImageLoader.getInstance()
        val elementAddition = elementAddition
        imageLoader.load(binding.image, elementAddition?.optString("image_url"))
        val subtitle = elementAddition?.optString("subtitle")
        // optString gives an empty string for a missing key, so a missing shape never matches
        // "circle" below and a missing subtitle hides the label.
        itemInfo.imageShape = elementAddition?.optString("image_shape")
        if (subtitle.isNullOrEmpty()) {
            binding.subtitle.visibility = View.GONE
        } else {
            binding.subtitle.visibility = View.VISIBLE
            binding.subtitle.text = subtitle
        }
        if (borderHide) {
            binding.frame.setBackgroundResource(R.color.transparent)
        }
        // Posted to run later on the UI thread; outline clipping is turned on only for the
        // "circle" shape and off for any other.
        post { binding.image.clipToOutline = itemInfo.imageShape == "circle" }
    }

    override fun applySelection(checked: Boolean) {
        // Returns early when the state is unchanged, so the image is not reloaded for nothing.
        if (this.checked == checked) {
            return
        }
        this.checked = checked
        if (checked) {
            ImageLoader.getInstance()
                .load(binding.image, elementAddition?.optString("selected_image_url"))
            binding.frame.setBackgroundResource(R.drawable.shape_button_stroke_checked)
        } else {
            ImageLoader.getInstance()
                .load(binding.image, elementAddition?.optString("image_url"))
            binding.frame.setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
        }
        // Runs after the stroke is set, so a hidden border overrides both the checked and the
        // unchecked stroke.
        if (borderHide) {
            binding.frame.setBackgroundResource(R.color.transparent)
        }
    }

    override fun setSubtitleVisible(visible: Int){
        binding.subtitle.visibility = visible
    }
}
