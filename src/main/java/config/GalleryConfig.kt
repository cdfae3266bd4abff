package config

/** How the gallery library is set up for this app. */
object GalleryConfig {
    var groupSelectEnabled = true
    var reserveBottomSpace = true
    var alwaysShowSourceBar = false
    /** MediaStore query options of the device source. */
    var localOptions: Map<String, Any> = emptyMap()
    var googleConfig: GoogleConfig? = null
    var dropboxConfig: DropboxConfig? = null
    var instagramConfig: InstagramConfig? = null

    /** forceUserRebind asks a Drive user to sign in again for the Drive scope. */
    class GoogleConfig(val clientId: String, val clientSecret: String = "", val forceUserRebind: Boolean = false)

    /** clientId names the app to Dropbox (its user agent). */
    class DropboxConfig(val appKey: String, val clientId: String)

    class InstagramConfig(val clientId: String, val clientSecret: String?, val redirectUrl: String, val useCustomTabs: Boolean? = null)
}
