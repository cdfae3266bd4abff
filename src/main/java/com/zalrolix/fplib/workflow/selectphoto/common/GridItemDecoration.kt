/*
 * Adds spacing around the items of a RecyclerView that uses a GridLayoutManager, for vertical or
 * horizontal grids. Items before fromPosition get no offsets. Items from there on get either a
 * full gap on their leading sides or gaps split across span boundaries. The optional block runs
 * last, so it can adjust or replace the offsets worked out here.
 */
package com.zalrolix.fplib.workflow.selectphoto.common

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * spaceX and spaceY are pixel gaps on the horizontal and vertical axes. addFirst selects full
 * leading gaps over split gaps. block receives the same arguments as getItemOffsets after the
 * built-in offsets are set.
 */
class GridItemDecoration(
    val spaceX: Int,
    val spaceY: Int,
    val addFirst: Boolean,
    val fromPosition: Int,
    val block: ((Rect, View, RecyclerView, RecyclerView.State) -> Unit)? = null
) : RecyclerView.ItemDecoration() {

    /**
     * Uses the same gap on both axes and applies it from adapter position 0.
     */
    constructor(space: Int, addFirst: Boolean) : this(space, space, addFirst, 0)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Both casts throw ClassCastException if the view is not laid out by a GridLayoutManager.
        val layoutParams: GridLayoutManager.LayoutParams =
            view.layoutParams as GridLayoutManager.LayoutParams
        val layoutManager: GridLayoutManager = parent.layoutManager as GridLayoutManager
        val spanCount = layoutManager.spanCount
        val spanIndex = layoutParams.spanIndex
        // A view with no adapter position gives -1, which is below the default fromPosition of 0,
        // so it gets no offsets.
        val position = parent.getChildAdapterPosition(view)
        when (layoutManager.orientation) {
            GridLayoutManager.VERTICAL -> {
                if (position >= fromPosition) {
                    // In this mode every item gets spaceX on the left and spaceY on the top, so
                    // the first column and first row also get an outer gap.
                    if (addFirst) {
                        outRect.left = spaceX
                        outRect.top = spaceY
                    } else {
                        // The gap is split in half across columns, so neighbours sum to spaceX and
                        // the outer edges get none. With spaceX=10 and 3 spans, column 0 gets
                        // right 5, column 1 gets left 5 and right 5, and column 2 gets left 5.
                        // With 1 span, the single column matches index 0 and gets only a right
                        // half.
                        if (spanIndex == 0) {
                            outRect.right = spaceX / 2
                        } else if (spanIndex == spanCount - 1) {
                            outRect.left = spaceX / 2
                        } else {
                            outRect.right = spaceX / 2
                            outRect.left = spaceX / 2
                        }
                        outRect.top = spaceY
                    }
                }
            }
            GridLayoutManager.HORIZONTAL -> {
                if (position >= fromPosition) {
                    if (addFirst) {
                        outRect.left = spaceX
                        outRect.top = spaceY
                    } else {
                        // This mirrors the vertical case on the other axis: rows split spaceY in
                        // halves, and each item takes the full spaceX on its left.
                        if (spanIndex == 0) {
                            outRect.bottom = spaceY / 2
                        } else if (spanIndex == spanCount - 1) {
                            outRect.top = spaceY / 2
                        } else {
                            outRect.bottom = spaceY / 2
                            outRect.top = spaceY / 2
                        }
                        outRect.left = spaceX
                    }
                }
            }
        }
        // This runs even for items below fromPosition, so callers can add offsets there too.
        block?.invoke(outRect, view, parent, state)
    }
}
