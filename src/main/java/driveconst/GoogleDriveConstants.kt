package driveconst

/** Where the Google Drive pages start: the Drive API's alias of the root folder. */
object GoogleDriveConstants {
    const val ROOT_ID = "root"
}
