/*
 * Frame for a photo slot preview that shows an empty placeholder when there is no URL and the
 * loaded image otherwise.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import ig.display
import kg.SelectPhotoEditorBinding

class SelectPhotoEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    val KEY_PO_HAS_SHOW = "po_has_show"

    var binding: SelectPhotoEditorBinding =
        SelectPhotoEditorBinding.inflate(LayoutInflater.from(context), this, true)

    var slotName: String? = null

    companion object {
        /**
         * Lives in the companion object, so one value is shared by every instance in the process.
         */
        var hasShownFlag = false
    }

    fun showPreview(url: String?) {
        // TextUtils.isEmpty is true for both null and "", so either takes the placeholder branch.
        // The preview is shrunk to 85% there and restored to full size when an image is shown. The
        // empty branch leaves editLabel as it was.
        if (TextUtils.isEmpty(url)) {
            binding.imageContainer.visibility = View.INVISIBLE
            binding.emptyLabel.visibility = View.VISIBLE
            binding.ivPreview.scaleX = 0.85f
            binding.ivPreview.scaleY = 0.85f
            binding.emptyIcon.visibility = View.VISIBLE
        } else {
            binding.imageContainer.visibility = View.VISIBLE
            binding.editLabel.visibility = View.INVISIBLE
            binding.emptyLabel.visibility = View.INVISIBLE
            binding.ivPreview.scaleX = 1f
            binding.ivPreview.scaleY = 1f
            binding.emptyIcon.visibility = View.INVISIBLE
            display(binding.ivPreview, url, null)
        }
    }
}
