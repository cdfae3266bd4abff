package session

/** The signed-in user (an email, null when signed out) and whether offers are available to them. */
class SessionManager private constructor() {
    var user: String? = null
    var isPcuAvailable = true

    fun currentUser() = user

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
