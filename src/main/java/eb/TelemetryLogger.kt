package eb

import tracking.Analytics

/** Telemetry events held back until a flush sends them to the analytics log. */
class TelemetryLogger private constructor() {
    private val pending = ArrayList<String>()

    fun add(event: String) = synchronized(pending) { pending += event }

    fun hasPending() = synchronized(pending) { pending.isNotEmpty() }

    fun flush() = synchronized(pending) {
        pending.forEach { Analytics.logger.log(it, null) }
        pending.clear()
    }

    companion object {
        private val instance = TelemetryLogger()

        @JvmStatic
        fun getInstance() = instance
    }
}
