package gallerysync

import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount

/** Tells the app's own photo sources of sign-ins made in the gallery. */
object GalleryAccountSync {
    interface GalleryAccountChangeListener {
        fun oneDriveAccountChanged(isConnected: Boolean)
        fun instagramAccountChanged(token: String)
        fun dropboxAccountChanged()
        fun googleAccountChanged(account: GoogleAccount)
    }

    @JvmStatic
    var listener: GalleryAccountChangeListener? = null

    fun oneDriveAccountChanged(isConnected: Boolean) = listener?.oneDriveAccountChanged(isConnected)
    fun instagramAccountChanged(token: String) = listener?.instagramAccountChanged(token)
    fun dropboxAccountChanged() = listener?.dropboxAccountChanged()
    fun googleAccountChanged(account: GoogleAccount) = listener?.googleAccountChanged(account)
}
