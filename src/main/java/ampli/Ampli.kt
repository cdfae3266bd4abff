package ampli

import tracking.Analytics

/** The app's typed analytics events (Ampli); with no analytics server here they go to the local log. */
open class Event(val eventType: String)

class UpgradeTileSizeViewedEvent : Event("Upgrade Tile Size Viewed")

class Ampli {
    fun track(event: Event) = Analytics.logger.log(event.eventType, null)
}

object AmpliProvider {
    private val ampli = Ampli()

    @JvmStatic
    fun getAmpli() = ampli
}
