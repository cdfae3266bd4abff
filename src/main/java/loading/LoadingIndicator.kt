/*
 * Adds and removes overlay views on a fragment's root view, finding them again by tag so that
 * repeated calls neither stack duplicates nor fail when nothing is shown. It also keeps at most
 * one progress dialog per activity. The spinner and the empty hint are independent and may show
 * together.
 */
package loading

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalrolix.easytiles.ww.R
import androidx.fragment.app.Fragment

/** A spinner over a fragment's view while its content loads. */
object LoadingIndicator {
    private const val TAG = "loading_indicator"

    @JvmStatic
    fun showLoading(fragment: Fragment, show: Boolean) {
        // A fragment without a view, or whose root is not a ViewGroup, gets nothing.
        val root = fragment.view as? ViewGroup ?: return
        val existing = root.findViewWithTag<ProgressBar>(TAG)
        if (!show) {
            existing?.let { root.removeView(it) }
        } else if (existing == null) {
            root.addView(ProgressBar(root.context).apply { tag = TAG },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    /** A hint over the fragment's view that its list is empty. */
    @JvmStatic
    fun showEmpty(fragment: Fragment, show: Boolean) {
        val root = fragment.view as? ViewGroup ?: return
        val existing = root.findViewWithTag<TextView>(EMPTY_TAG)
        if (!show) {
            existing?.let { root.removeView(it) }
        } else if (existing == null) {
            root.addView(TextView(root.context).apply { tag = EMPTY_TAG; setText(R.string.g_no_photos) },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    private const val EMPTY_TAG = "empty_indicator"

    /**
     * Weak keys mean the map does not keep a finished activity reachable.
     */
    private val dialogs = java.util.WeakHashMap<android.app.Activity, android.app.ProgressDialog>()

    /** A progress dialog over the screen until dismissProgress; one per screen. */
    @JvmStatic
    fun showLoadingDialog(title: String?, message: String?, cancelable: Boolean, activity: android.app.Activity) {
        // A second call while a dialog is showing leaves that dialog and its title untouched.
        if (dialogs[activity]?.isShowing == true) return
        dialogs[activity] = android.app.ProgressDialog.show(activity, title, message, true, cancelable)
    }

    @JvmStatic
    fun dismissProgress(activity: android.app.Activity) {
        // Removes the entry and dismisses its dialog; with no entry, this does nothing.
        dialogs.remove(activity)?.dismiss()
    }
}

/**
 * Kotlin shorthands for the same calls.
 */
fun Fragment.showLoading(show: Boolean) = LoadingIndicator.showLoading(this, show)

fun Fragment.showEmpty(show: Boolean) = LoadingIndicator.showEmpty(this, show)
