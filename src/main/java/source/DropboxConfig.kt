package source

/** Where the Dropbox pages start: the API lists the root folder under the empty path. */
object DropboxConfig {
    const val ROOT_ID = ""
}
