package lf

import model.GallerySource
import model.SheetState

/** Hears the activity results the gallery's host hands on (a sign-in that answers through one, as Facebook's). */
interface SignInListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?)
}

object SignInListenerRegistry {
    val listeners = mutableListOf<SignInListener>()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) =
        synchronized(listeners) { listeners.toList() }.forEach { it.onActivityResult(requestCode, resultCode, data) }
}

/** Hears of sign-in failures of a source. */
object TaskQuery {
    interface Listener {
        fun onSignInFailure(source: GallerySource, e: Exception?) {}
    }

    val listeners = mutableListOf<Listener>()
}

/** Pages that hide the photo eye while a tutorial popup shows. */
object TutorialPopup {
    interface Listener {
        fun animatedHidePhotoEye() {}
        fun animatedShowPhotoEye() {}
        fun onScrollOffsetChanged(offset: Int) {}
    }

    val listeners = mutableListOf<Listener>()
    fun register(listener: Listener) = synchronized(listeners) { listeners.add(listener) }
    fun unregister(listener: Listener) = synchronized(listeners) { listeners.remove(listener) }
}

object ScrollListenerRegistry {
    interface Listener {
        fun onScrollOffsetChanged(dy: Int) {}
    }

    val listeners = mutableListOf<Listener>()
}

/** Pages that can open the source's default album. */
object DefaultAlbumRegistry {
    interface Listener {
        fun enterDefaultAlbum()
    }

    val listeners = mutableListOf<Listener>()
}

/** Hears how far the gallery sheet should open. */
object DisplayStateRegistry {
    interface Listener {
        fun displayStateChanged(state: SheetState)
    }

    val listeners = mutableListOf<Listener>()
}

object SourceEventRegistry {
    interface SourceEventListener {
        fun onSourceDisconnected(source: GallerySource)
        fun onSourceAuthFailed(source: GallerySource, code: AuthErrorCode, message: String?)
    }

    val listeners = mutableListOf<SourceEventListener>()

    /** The source's token was refused (401/400): its containers sign it out and show its sign-in page. */
    @JvmStatic
    fun tokenRefused(source: GallerySource) = android.os.Handler(android.os.Looper.getMainLooper()).post {
        synchronized(listeners) { listeners.toList() }.forEach { it.onSourceAuthFailed(source, AuthErrorCode.TOKEN_REFUSED, null) }
    }
}

object SourceExpiryRegistry {
    interface SourceExpiryListener {
        fun onSourceExpired(source: GallerySource)
    }

    val listeners = mutableListOf<SourceExpiryListener>()
}

/** Source containers while resumed. */
object SourceStateRegistry {
    interface ResumeListener

    val listeners = mutableListOf<ResumeListener>()
}

enum class AuthErrorCode { GOOGLEPHOTO_INSUFFICIENT_SCOPES, TOKEN_REFUSED }

/** Asks the open preview to close. */
object PreviewCloseBus {
    interface Listener {
        fun onCloseRequested()
    }

    private val listeners = mutableListOf<Listener>()
    fun addListener(listener: Listener) = synchronized(listeners) { listeners.add(listener) }
    fun removeListener(listener: Listener) = synchronized(listeners) { listeners.remove(listener) }
}
