/*
 * Converts dp values to pixels with the application's display density, reads strings and the
 * theme's primary color, and suspends until a tagged fragment is added.
 */
package util

import android.content.Context
import android.util.TypedValue
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alnoro.jallator.AppContext
import kotlinx.coroutines.delay

/** Resource and unit helpers over the running application. */
object ResourceHelper {
    /**
     * Truncates rather than rounds: 1.5dp at density 3.0 is 4.5 pixels, returned as 4.
     */
    @JvmStatic
    fun dp2px(dp: Float): Int = getDp(dp).toInt()

    @JvmStatic
    fun getDp(dp: Float): Float = dp * AppContext.getResource().displayMetrics.density

    val Float.dp: Float
        @JvmName("dpValue") get() = getDp(this)

    @JvmStatic
    fun resToString(resId: Int): String = AppContext.getString(resId)

    @JvmStatic
    fun getColorPrimary(context: Context): Int {
        val value = TypedValue()
        // Passing true follows attribute references, so value.data holds the final color rather
        // than a reference.
        context.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
        return value.data
    }

    /** Suspends until the fragment with the tag has been added to the manager. */
    suspend fun awaitFragmentAdded(fm: FragmentManager, tag: String): Fragment {
        while (true) {
            // A fragment that is found but not yet added keeps the loop polling every 20 ms;
            // cancelling the coroutine is the only other way out.
            fm.findFragmentByTag(tag)?.takeIf { it.isAdded }?.let { return it }
            delay(20)
        }
    }
}
