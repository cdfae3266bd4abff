package analytics

/** Hears the app's analytics events. */
fun interface AnalyticsListener {
    fun onEvent(event: Any)
}
