/*
 * Adds spacing to the items of a RecyclerView driven by a LinearLayoutManager. Along the scroll
 * axis, each item at or past the from position gets a leading gap. Every item always gets the
 * cross-axis gap. The optional block then gets the final say on outRect.
 */
package com.zalrolix.fplib.workflow.selectphoto.common

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearItemDecoration(
    private val spaceX: Int,
    private val spaceY: Int,
    val from: Int,
    val block: ((Rect, View, RecyclerView, RecyclerView.State) -> Unit)? = null
) : RecyclerView.ItemDecoration() {

    /**
     * Uses one gap for both axes and spaces every item along the scroll axis.
     */
    constructor(space: Int) : this(space, space, 0)
    constructor(space: Int, from: Int) : this(space, space, from)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val layoutManager: LinearLayoutManager = parent.layoutManager as LinearLayoutManager
        // Uses the layout position rather than the adapter position, so the from threshold is
        // counted in the order items are laid out.
        val position = parent.getChildLayoutPosition(view)
        when (layoutManager.orientation) {
            LinearLayoutManager.HORIZONTAL -> {
                // In a horizontal list, items before from get no left gap, but they still get
                // spaceY on top.
                if (position < from) {
                    outRect.left = 0
                } else {
                    outRect.left = spaceX
                }
                outRect.top = spaceY
            }
            LinearLayoutManager.VERTICAL -> {
                // In a vertical list, items before from get no top gap, but they still get spaceX
                // on the left.
                if (position < from) {
                    outRect.top = 0
                } else {
                    outRect.top = spaceY
                }
                outRect.left = spaceX
            }
        }
        block?.invoke(outRect, view, parent, state)
    }
}
