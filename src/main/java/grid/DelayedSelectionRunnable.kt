package grid

import androidx.recyclerview.widget.GridLayoutManager

/** Re-enables the grid cells a pinch disabled, once the pinch is over. */
class DelayedSelectionRunnable(private val first: Int, private val last: Int, private val layoutManager: GridLayoutManager) : Runnable {
    override fun run() {
        for (position in first..last) layoutManager.findViewByPosition(position)?.isEnabled = true
    }
}
