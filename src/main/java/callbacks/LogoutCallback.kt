package callbacks

/** Hears that a OneDrive sign-out finished; nothing waits for it. */
class LogoutCallback {
    fun onLogoutComplete() {}
}
