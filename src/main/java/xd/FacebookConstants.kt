package xd

/** What the Facebook source asks the Facebook login for: the user's photos. */
object FacebookConstants {
    val READ_PERMISSIONS = listOf("public_profile", "user_photos")
}
