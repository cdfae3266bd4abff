package com.zalrolix.screens.changelayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Creates the page holders of a [ChangeLayoutPreviewView]. */
interface LayoutChangeHandler<H : RecyclerView.ViewHolder> {
    fun onCreateViewHolder(parent: ViewGroup): H
}

/** Binds a page of a [ChangeLayoutPreviewView]; [paged] is true while the pages repeat endlessly. */
interface PreviewListener<H : RecyclerView.ViewHolder> {
    fun onBindViewHolder(holder: H, position: Int, paged: Boolean)
}
