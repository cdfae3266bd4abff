/*
 * Shows a titled, horizontally scrolling row of option cards with single selection. A caller must
 * first pass an adapter to setRecyclerViewAdapter, which sets up the list and sizes every card as
 * it is bound. Only then may the caller pass an option group to bindData. onItemSelected then
 * marks only the item at the given position as selected and rebinds the list.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fplib.workflow.selectphoto.common.LinearItemDecoration
import com.alnoro.jallator.AppContext
import kg.ItemPcuCategoryBinding
import device.DeviceUtils.DeviceType
import options.OptionGroup
import options.OptionItem
import options.BaseOptionAdapter
import device.DeviceUtils
import viewholder.ViewHolderBase

/**
 * single selection
 */
class ScrollableOptionView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    val binding = ItemPcuCategoryBinding.inflate(LayoutInflater.from(context), this, true)
    val recyclerView: RecyclerView = binding.rvItems

    lateinit var data: OptionGroup
    /**
     * Set only by setRecyclerViewAdapter. bindData checks it and throws IllegalStateException
     * while it is still unset.
     */
    lateinit var adapter: BaseOptionAdapter<out ViewHolderBase, out OptionItem>
    // nothing selected yet
    var selectedPosition: Int = -3

    fun bindData(data: OptionGroup) {
        if (!::adapter.isInitialized) {
            throw IllegalStateException("please call setRecyclerViewAdapter before call this method")
        }
        this.data = data
        binding.tvTitle.text = data.title
        // The out projection turns the parameter type of setItems into Nothing, so the list has to
        // be cast before the adapter accepts it.
        adapter.setItems(data.items as List<Nothing>)
    }

    fun onItemSelected(
        view: View,
        position: Int,
        item: OptionItem
    ) {
        selectedPosition = position
        // Clears the flag on every other item, so at most one stays selected; notifyDataSetChanged
        // rebinds all rows so they show the change.
        adapter.items.forEachIndexed { index, option ->
            option.selected = index == selectedPosition
        }
        adapter.notifyDataSetChanged()
    }

    fun setRecyclerViewAdapter(adapter: BaseOptionAdapter<out ViewHolderBase, out OptionItem>) {
        this.adapter = adapter
        recyclerView.addItemDecoration(LinearItemDecoration(DeviceUtils.dp2px(8f), 0, 1))
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Runs on each bind and overrides the card's width and height from the current screen
        // width, so cards keep a fixed 4:3 shape.
        adapter.onBindViewHolderExt = { holder, position ->
            val itemView = holder.itemView
            val layoutParams = itemView.layoutParams
            layoutParams.width = if (AppContext.getDeviceType() == DeviceType.PAD_3x4) {
                ((DeviceUtils.getScreenWidth(context) / 4.3) - DeviceUtils.dp2px(16f)).toInt()
            } else {
                ((DeviceUtils.getScreenWidth(context) / 3.3) - DeviceUtils.dp2px(16f)).toInt()
            }
            // size 4:3
            layoutParams.height = (layoutParams.width * 0.75).toInt()
            itemView.layoutParams = layoutParams
        }
    }
}
