package recycler

import android.view.View

/** Hears taps on a list's items. */
abstract class OnItemClickListener<T>(val tag: Int) {
    abstract fun onItemClick(view: View, position: Int, item: T)
}
