/*
 * Gives a photo fragment's RecyclerView an 8-span grid in which each item's width in spans is
 * chosen from its view type in the adapter returned by getAdapter2. The layout manager is built
 * once in the initializer, and the final getLayoutManager2 returns that same instance. Switching
 * decorationEnabled on adds a GridItemDecoration.
 */
package com.zalrolix.gallerylib.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fplib.workflow.selectphoto.common.GridItemDecoration
import core.ActivityTracker
import util.ResourceHelper

abstract class BaseDriveFragment<NXT, RES> : BasePhotoFragment<NXT, RES>() {

    val gridLayoutManager: GridLayoutManager

    var decorationEnabled: Boolean = false
        set(value) {
            if (value) {
                // Only a change from false to true adds a decoration, so assigning true twice does
                // not stack two.
                if (!decorationEnabled) {
                    recyclerView.addItemDecoration(
                        GridItemDecoration(ResourceHelper.getDp(8F).toInt(), false)
                    )
                }
            }
            field = value
        }

    override fun onResume() {
        super.onResume()
        // Puts the span count back to 8 on every resume; the full-row view types read it through
        // spanCount.
        gridLayoutManager.spanCount = 8
    }

    init {
        gridLayoutManager = GridLayoutManager(ActivityTracker.context, 8).apply {
            spanSizeLookup = (object : GridLayoutManager.SpanSizeLookup() {
                // view types 0 and 1 fill the whole row, type 3 takes 4 spans, all others 2
                override fun getSpanSize(itemPos: Int): Int {
                    return when (getAdapter2().getItemViewType(itemPos)) {
                        0 -> spanCount
                        1 -> spanCount
                        // With 8 spans, type 3 fills half a row and other types a quarter, so four
                        // of them fit per row.
                        3 -> 4
                        else -> 2
                    }
                }
            })
        }
    }

    final override fun getLayoutManager2(): RecyclerView.LayoutManager {
        return gridLayoutManager
    }

}
