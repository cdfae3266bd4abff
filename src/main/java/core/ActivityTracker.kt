/*
 * Records the resumed activity through a lifecycle callback and hands out the application context
 * and the gallery settings.
 */
package core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alnoro.jallator.AppContext
import config.GalleryConfig

/** The application context, the activity in front, and the gallery's settings. */
object ActivityTracker {
    @JvmStatic
    val context: Context get() = AppContext.getApplication()

    @JvmStatic
    var currentActivity: Activity? = null
        private set

    @JvmStatic
    val galleryConfig: GalleryConfig get() = GalleryConfig

    /**
     * Runs on the object's first use, so an activity already resumed before then is not seen until
     * it resumes again.
     */
    init {
        AppContext.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                // Clears only when the pausing activity is the one held, so a late pause from an
                // earlier screen cannot wipe out the newer one.
                if (currentActivity === activity) currentActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
