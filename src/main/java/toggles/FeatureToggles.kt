package toggles

import com.alnoro.jallator.tools.AppPreferences

/** Remote feature switches as last stored; none stored reads as off. */
object FeatureToggles {
    @JvmStatic
    fun getToggleValue(name: String): Boolean = AppPreferences.instance().getBoolean("toggle_$name", false)
}
