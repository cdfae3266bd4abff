package com.zalrolix.screens.changelayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Makes the preview pager's page views. */
interface LayoutChangeHandler<H : RecyclerView.ViewHolder> {
    fun onCreateViewHolder(parent: ViewGroup): H
}
