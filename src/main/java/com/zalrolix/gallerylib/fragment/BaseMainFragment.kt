/*
 * Root-level paging page that lays its items out in a two-column grid, with item spacing always
 * enabled.
 */
package com.zalrolix.gallerylib.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.ActivityTracker
import model.GalleryBean
import model.PageType

abstract class BaseMainFragment<T : GalleryBean, NXT, RES>() :
    BaseGalleryContentPagingFragment<T, NXT, RES>() {

    override fun getPageType() = PageType.PAGE_ROOT

    /**
     * Created once for each fragment instance from the tracked context, and the same instance is
     * returned on every call.
     */
    private val gridLayoutManager = GridLayoutManager(ActivityTracker.context, 2)

    final override fun getLayoutManager2(): RecyclerView.LayoutManager = gridLayoutManager

    private val gridEnabled = true

    final override fun showItemSpacing() = gridEnabled

}
