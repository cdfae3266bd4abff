package com.zalrolix.calendar.workflow.pages.changelayout

import com.zalrolix.calendar.mode.PhotoSourceProvider

/** Orders layouts by their weight, highest first; a layout without one weighs 0. */
class CategoryPageId(private val weights: Map<String, Float>) : Comparator<PhotoSourceProvider> {
    override fun compare(a: PhotoSourceProvider, b: PhotoSourceProvider): Int =
            (weights[b.getLayoutId()] ?: 0f).compareTo(weights[a.getLayoutId()] ?: 0f)
}
