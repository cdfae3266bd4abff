package auth

import com.google.android.gms.common.api.Scope

/** What the Google Photos source asks the Google sign-in for: reading the photo library. */
object GoogleApiAuthenticator {
    fun getAuthScopes(): Array<Scope> = arrayOf(Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
}

/** What the Google Drive source asks the Google sign-in for: reading the files. */
object DriveScopeProvider {
    fun getScopes(): Array<Scope> = arrayOf(Scope("https://www.googleapis.com/auth/drive.readonly"))
}
