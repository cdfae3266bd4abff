/*
 * Holds one optional listener and forwards five kinds of sign-in change to it, one method per
 * kind; while no listener is set, a call does nothing and yields null.
 */
package gallerysync

import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.UserInfo

/** Tells the app's own photo sources of sign-ins made in the gallery. */
object GalleryAccountSync {
    interface GalleryAccountChangeListener {
        fun oneDriveAccountChanged(isConnected: Boolean)
        fun instagramAccountChanged(token: String)
        fun dropboxAccountChanged()
        fun googleAccountChanged(account: GoogleAccount)
        fun googleUserInfoChanged(userInfo: UserInfo)
    }

    @JvmStatic
    var listener: GalleryAccountChangeListener? = null

    fun oneDriveAccountChanged(isConnected: Boolean) = listener?.oneDriveAccountChanged(isConnected)
    fun instagramAccountChanged(token: String) = listener?.instagramAccountChanged(token)
    fun dropboxAccountChanged() = listener?.dropboxAccountChanged()
    fun googleAccountChanged(account: GoogleAccount) = listener?.googleAccountChanged(account)
    fun googleUserInfoChanged(userInfo: UserInfo) = listener?.googleUserInfoChanged(userInfo)
}
