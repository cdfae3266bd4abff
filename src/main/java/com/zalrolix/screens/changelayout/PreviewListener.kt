package com.zalrolix.screens.changelayout

import androidx.recyclerview.widget.RecyclerView

/** Fills a preview pager page with the item at [position] (the first item is the cover). */
interface PreviewListener<H : RecyclerView.ViewHolder> {
    fun onBindViewHolder(holder: H, position: Int, isCover: Boolean)
}
