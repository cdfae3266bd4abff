package display

import android.app.Activity
import androidx.window.layout.WindowMetricsCalculator
import core.ActivityTracker

/** The size thumbnails are loaded at: a quarter of the window width, square. */
interface SizeConfig {
    fun width(): Int
    fun height(): Int = width()
}

class ActivitySizeConfig(private val activity: Activity) : SizeConfig {
    private val side by lazy { WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).bounds.width() / 4 }
    override fun width() = side
}

class DefaultSizeConfig : SizeConfig {
    override fun width() = ActivityTracker.context.resources.displayMetrics.widthPixels / 4
}
