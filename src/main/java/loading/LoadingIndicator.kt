package loading

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment

/** A spinner over a fragment's view while its content loads. */
object LoadingIndicator {
    private const val TAG = "loading_indicator"

    @JvmStatic
    fun showLoading(fragment: Fragment, show: Boolean) {
        val root = fragment.view as? ViewGroup ?: return
        val existing = root.findViewWithTag<ProgressBar>(TAG)
        if (!show) {
            existing?.let { root.removeView(it) }
        } else if (existing == null) {
            root.addView(ProgressBar(root.context).apply { tag = TAG },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }
}
