package uf

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Hears which page a snapping list settled on. */
interface OnPageSelectedListener {
    fun onPageSelected(position: Int)
}

/** Reports the snapped page once scrolling stops, when it differs from the last one reported. */
class PageSnapScrollListener(private val snapHelper: SnapHelper, private val listener: OnPageSelectedListener) :
    RecyclerView.OnScrollListener() {
    private var lastPosition = RecyclerView.NO_POSITION

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val layoutManager = recyclerView.layoutManager ?: return
        val view = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(view)
        if (position != lastPosition) {
            lastPosition = position
            listener.onPageSelected(position)
        }
    }
}
