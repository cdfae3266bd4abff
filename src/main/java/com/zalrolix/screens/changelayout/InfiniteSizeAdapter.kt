package com.zalrolix.screens.changelayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Pages of [items]; more than [minCount] of them repeat endlessly, each position bound as its real index. */
class InfiniteSizeAdapter<T, H : RecyclerView.ViewHolder>(
    var items: List<T>,
    private val layoutChangeHandler: LayoutChangeHandler<H>,
    private val previewListener: PreviewListener<H>
) : RecyclerView.Adapter<H>() {
    val minCount = 1

    fun realCount() = items.size

    override fun getItemCount() = if (realCount() > minCount) Int.MAX_VALUE else realCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = layoutChangeHandler.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: H, position: Int) =
        previewListener.onBindViewHolder(holder, position % realCount(), realCount() > minCount)
}
