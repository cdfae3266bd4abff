/*
 * Fakes an endless pager by reporting many positions and mapping each one back to an item by
 * remainder.
 */
package com.zalrolix.screens.changelayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The preview pager's pages: more than [minCount] items repeat endlessly, fewer are shown once. */
class InfiniteSizeAdapter<T, H : RecyclerView.ViewHolder>(
    var items: List<T>,
    private val creator: LayoutChangeHandler<H>,
    private val binder: PreviewListener<H>
) : RecyclerView.Adapter<H>() {
    val minCount = 1

    fun realCount() = items.size

    /**
     * Three items give 30000 positions; one item, or none, is shown as is.
     */
    override fun getItemCount() = if (realCount() > minCount) realCount() * 10000 else realCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = creator.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: H, position: Int) {
        // Position 7 of three items binds item 1; only index 0 counts as the cover.
        val index = position % realCount()
        binder.onBindViewHolder(holder, index, index == 0)
    }
}
