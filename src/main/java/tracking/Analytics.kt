package tracking

import analytics.AnalyticsListener
import com.alnoro.wrenda.commonlibrary.tools.Logger
import org.json.JSONObject

/** The app's analytics: there is no analytics server here, so events go to a local log. */
object Analytics {
    fun interface EventLogger {
        fun log(name: String, props: JSONObject?)
    }

    /** Every event sent, oldest first. */
    @JvmStatic
    val events = mutableListOf<String>()

    /** Hears the app's events; it records them in the local log. */
    @JvmField
    var listener: AnalyticsListener? = AnalyticsListener { event -> synchronized(events) { events.add(event.toString()) } }

    /** Named events with their properties; recorded in the local log. */
    @JvmField
    var logger: EventLogger = EventLogger { name, props ->
        synchronized(events) { events.add(if (props == null) name else "$name $props") }
        Logger.d("Analytics", if (props == null) name else "$name $props")
    }

    @JvmStatic
    fun sendAmplitudeEvent(name: String) = logger.log(name, null)

    /** A screen the user sees. */
    @JvmStatic
    fun sendTaplyticsView(context: android.content.Context?, screen: String) = logger.log("view $screen", null)

    /** An event with its category, label and value. */
    @JvmStatic
    fun sendEvent(context: android.content.Context?, category: String, action: String, label: String?, value: Long?) =
        logger.log("$category: $action", org.json.JSONObject().put("label", label).put("value", value))
}
