/*
 * Holds one optional listener and passes Dropbox and Google sign-in changes on to it; while no
 * listener is set, each call does nothing and yields null.
 */
package fpsync

/** Tells the gallery of sign-ins made in the app's own photo sources. */
object FpAccountSync {
    interface AccountChangeListener {
        fun oneDriveAccountChanged(isConnected: Boolean)
        fun instagramAccountChanged(token: String?)
        fun dropboxAccountChanged()
        fun googleAccountChanged(accessToken: String?, refreshToken: String?, expireIn: Long?)
    }

    /**
     * A single slot: assigning a new listener replaces the previous one, so only one receiver
     * hears these calls.
     */
    @JvmStatic
    var listener: AccountChangeListener? = null

    @JvmStatic
    fun dropboxAccountChanged() = listener?.dropboxAccountChanged()

    @JvmStatic
    fun googleAccountChanged(accessToken: String?, refreshToken: String?, expireIn: Long?) =
        listener?.googleAccountChanged(accessToken, refreshToken, expireIn)
}
