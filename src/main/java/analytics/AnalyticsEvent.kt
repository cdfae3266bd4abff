package analytics

/** An event of the custom message editor (its editor opened or closed). */
class AnalyticsEvent {
    override fun toString() = "custom_message_edit"
}
