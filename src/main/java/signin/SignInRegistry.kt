package signin

import android.app.Activity
import com.alnoro.jallator.AppContext

/** The app's own sign-in as the gallery sees it: its session token, and who hears it change. */
object SignInRegistry {
    interface SignInListener {
        fun sessionChanged(session: String?)
    }

    val token: String? get() = AppContext.getSessionKey()?.takeIf { it.isNotEmpty() }

    val listeners = mutableListOf<SignInListener>()

    fun sessionChanged(session: String?) = synchronized(listeners) { listeners.toList() }.forEach { it.sessionChanged(session) }
}

/** What the app offers to sign its user in (its own sign-in screens); the gallery's sign-in page asks each. */
object SignInProviders {
    interface SignInProvider {
        fun signIn(activity: Activity)
    }

    val providers = mutableListOf<SignInProvider>()
}
