package tracking

import analytics.AnalyticsListener

/** The app's analytics: there is no analytics server here, so events go to a local log. */
object Analytics {
    /** Every event sent, oldest first. */
    @JvmStatic
    val events = mutableListOf<String>()

    /** Hears the app's events; it records them in the local log. */
    @JvmField
    var listener: AnalyticsListener? = AnalyticsListener { event -> synchronized(events) { events.add(event.toString()) } }
}
