/*
 * Shows a horizontal row of option cards for one SeriesViewData, with an llSubCategory container
 * below for a nested row. The fragment calls setRecyclerViewAdapter before setting data or reading
 * adapter, since both are lateinit.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bi.SeriesViewData
import com.zalrolix.fplib.workflow.selectphoto.common.LinearItemDecoration
import kg.ItemPcuCategoryBinding
import device.DeviceUtils
import lg.CategoryViewHolder
import options.BaseOptionAdapter

class SeriesPcuCategoryView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    val binding: ItemPcuCategoryBinding = ItemPcuCategoryBinding.inflate(LayoutInflater.from(context), this, true)
    val recyclerView: RecyclerView = binding.rvItems

    /**
     * Index of the entry last tapped in this row; -3 matches no adapter position and not indexOf's
     * -1, so the fragment's first comparison always differs.
     */
    var selectedPosition = -3

    lateinit var adapter: BaseOptionAdapter<CategoryViewHolder, SeriesViewData>
    lateinit var data: SeriesViewData

    /**
     * Attaches the adapter with a horizontal layout and 16 dp spacing between cards.
     */
    fun setRecyclerViewAdapter(adapter: BaseOptionAdapter<CategoryViewHolder, SeriesViewData>) {
        this.adapter = adapter
        recyclerView.addItemDecoration(LinearItemDecoration(DeviceUtils.dp2px(16f), 0, 1))
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        // Sizes each card on bind. On a 1080 px screen at density 3, 16 dp is 48 px, so the width
        // is 1080 / 2.8 − 48 ≈ 337 px after truncation, and the height is 95 dp.
        adapter.onBindViewHolderExt = { holder: CategoryViewHolder, _: Int ->
            val item = holder.itemView
            val lp = item.layoutParams
            val width = DeviceUtils.getScreenWidth(context)
            lp.width = (width / 2.8 - DeviceUtils.dp2px(16f)).toInt() // 一次显示2.8个
            lp.height = DeviceUtils.dp2px(95f)
            item.layoutParams = lp
        }
    }

}
