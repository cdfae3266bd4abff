/*
 * Shows a quality label and a quantity with its unit word, held in a LineHeightSpan. bindData2
 * stores the info and writes both texts. updateQty copies the stored info with a new quantity and
 * rebinds, so it needs bindData2 to have run first.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrolix.easytiles.ww.R
import gi.LineHeightSpan
import kg.SquareItemBinding
import com.alnoro.jallator.AppContext

class QtySquare : ConstraintLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = SquareItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    val binding: SquareItemBinding

    lateinit var info: LineHeightSpan

    @SuppressLint("SetTextI18n")
    fun bindData2(info: LineHeightSpan) {
        this.info = info
        binding.label.text = context.resources.getString(R.string.str_quality)

        // Example: with detail, quantity 1 uses singularText while 0 or 2 use pluralText; without
        // detail, getQuantityString picks the word from pluralRes, giving text such as "2 "
        // followed by that word.
        binding.quantityText.text = "${info.quantity} ${
            info.detail?.let {
                if (info.quantity == 1) {
                    it.singularText
                } else {
                    it.pluralText
                }
            } ?: AppContext.getApplication().resources.getQuantityString(
                info.pluralRes,
                info.quantity
            )
        }"
    }

    fun updateQty(value: Int) {
        // This check turns a missing bind into a clear error instead of
        // UninitializedPropertyAccessException.
        if (!this::info.isInitialized) {
            throw IllegalStateException("please call bindData(info:QtyInfo) before call this function")
        }
        info = info.copy(quantity = value)
        bindData2(info)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.container.isEnabled = enabled
        // Only direct children of the container are toggled, not deeper descendants.
        for (i in 0..<binding.container.childCount) {
            val view = binding.container.getChildAt(i)
            view.isEnabled = enabled
        }
    }
}
