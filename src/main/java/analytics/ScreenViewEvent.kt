package analytics

/** A screen was shown. */
class ScreenViewEvent {
    override fun toString() = "screen_view"
}
