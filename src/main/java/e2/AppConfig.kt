package e2

object AppConfig {
    /** True when the app lets users upload to the gallery; album headers then always show. */
    var isUploadEnabled = false
}
