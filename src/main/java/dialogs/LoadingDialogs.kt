/*
 * Keeps at most one spinning progress dialog per activity; a finishing activity gets none.
 */
package dialogs

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/** One progress dialog per activity. */
object LoadingDialogs {
    private val dialogs = WeakHashMap<Activity, ProgressDialog>()

    @JvmStatic
    fun showLoadingDialog(title: String?, message: String?, cancelable: Boolean, activity: Activity) {
        if (activity.isFinishing) return
        // Dismissing first means a second show replaces the earlier dialog instead of stacking on
        // it.
        dismissProgress(activity)
        dialogs[activity] = ProgressDialog.show(activity, title, message, true, cancelable)
    }

    @JvmStatic
    fun dismissProgress(activity: Activity) {
        dialogs.remove(activity)?.dismiss()
    }
}
