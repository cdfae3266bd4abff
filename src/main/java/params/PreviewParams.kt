/*
 * Key strings for passing the preview's source, album, gallery id, UUID and theme id; sender and
 * reader must use the same ones.
 */
package params

/** Extras and arguments of the full-screen preview. */
object PreviewParams {
    const val PARAM_PREVIEW_SOURCE = "param_preview_source"
    const val PARAM_PREVIEW_ALBUM = "param_preview_album"
    const val PARAM_PREVIEW_GALLERY_ID = "param_preview_gallery_id"
    const val PARAM_PREVIEW_UUID = "param_preview_uuid"
    const val PARAM_PREVIEW_THEME_ID = "param_preview_theme_id"
}
