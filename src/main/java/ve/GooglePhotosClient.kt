package ve

import storage.CredentialStore

/** The Google Photos and Drive sources' client and their sign-in token. */
class GooglePhotosClient private constructor() {
    val credentialStore = CredentialStore("google")

    companion object {
        @JvmStatic
        val instance = GooglePhotosClient()
    }
}
