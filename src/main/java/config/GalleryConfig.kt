package config

/** How the gallery library is set up for this app. */
object GalleryConfig {
    var groupSelectEnabled = true
    var reserveBottomSpace = true
    var alwaysShowSourceBar = false
    /** MediaStore query options of the device source. */
    var localOptions: Map<String, Any> = emptyMap()
    var googleSignInConfig: GoogleSignInConfig? = null

    class GoogleSignInConfig(val clientId: String)
}
