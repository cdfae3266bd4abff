/*
 * Combines a size picker (ItemLayout) and a quantity square in one view, showing either or both.
 * init takes the mode from the form JSON, or from which data is present. It binds the parts that
 * mode needs and registers a global layout listener that sets the other part's visibility. Calling
 * init again removes the previous listener first, so only one is active.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import bh.PageItemInfo
import gi.LineHeightSpan

import ii.FormModel
import kg.SizeAndQuantityBinding

class SizeAndQuantityView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var qtySquare: QtySquare

    private lateinit var itemLayout: ItemLayout

    var globalLayoutChangeListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    val binding: SizeAndQuantityBinding =
        SizeAndQuantityBinding.inflate(LayoutInflater.from(context), this, true)

    var viewParam: FormModel.FormModelBuilder? = null

    /**
     * Replaced only when init gets a non-null list; otherwise the previous list stays.
     */
    var itemList: List<PageItemInfo> = arrayListOf()

    var mode = Mode.QTY

    enum class Mode {
        ITEM_QTY, QTY, ITEM
    }

    fun init(itemList: List<PageItemInfo>?, info: LineHeightSpan?, viewParam: FormModel.FormModelBuilder? = null) {
        this.viewParam = viewParam
        itemList?.let { this.itemList = it }

        // A missing key gives an empty string, so the derived branch runs. Example: no mode, three
        // items and an info give ITEM_QTY; "size" gives ITEM; any non-empty value other than
        // "size" or "qty" gives ITEM_QTY.
        val style = this.viewParam?.json?.optString("mode")
        // Without an explicit mode, derive it from the data that is present.
        mode = if (style.isNullOrEmpty()) {
            if (this.itemList.isNotEmpty() && info != null) {
                Mode.ITEM_QTY
            } else if (this.itemList.isNotEmpty()) {
                Mode.ITEM
            } else {
                Mode.QTY
            }
        } else {
            if (style == "size") {
                Mode.ITEM
            } else if (style == "qty") {
                Mode.QTY
            } else {
                Mode.ITEM_QTY
            }
        }
        // Each listener stays registered until the next init, so it reapplies its visibility on
        // every layout pass; removing the old one keeps listeners from stacking.
        globalLayoutChangeListener?.let { binding.container.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        when (mode) {
            Mode.ITEM_QTY -> {
                // ITEM_QTY and QTY need a non-null info; a null one throws NullPointerException,
                // which includes the default QTY case with an empty list and no info.
                info!!
                updateItemLayout()
                qtySquare = binding.qty
                qtySquare.bindData2(info)
                globalLayoutChangeListener = ViewTreeObserver.OnGlobalLayoutListener { binding.qty.visibility = VISIBLE }
                binding.container.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutChangeListener)

            }

            Mode.QTY -> {
                qtySquare = binding.qty
                qtySquare.bindData2(info!!)
                globalLayoutChangeListener = ViewTreeObserver.OnGlobalLayoutListener { binding.size.visibility = GONE; binding.sizeLabel.visibility = GONE }
                binding.container.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutChangeListener)
            }

            Mode.ITEM -> {
                updateItemLayout()
                globalLayoutChangeListener = ViewTreeObserver.OnGlobalLayoutListener { binding.qty.visibility = GONE }
                binding.container.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutChangeListener)
            }
        }
    }

    private fun updateItemLayout() {
        itemLayout = binding.size
        // An empty list hides both the picker and its label, even in a mode that asked for items.
        if (this.itemList.isEmpty()) {
            itemLayout.visibility = View.GONE
            binding.sizeLabel.visibility = View.GONE
        } else {
            itemLayout.visibility = VISIBLE
            binding.sizeLabel.visibility = VISIBLE
            itemLayout.setEnable(true)
            itemLayout.bindItems(itemList, viewParam)
        }
    }
}
