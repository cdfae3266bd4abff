/*
 * Maps file suffixes and file names to one of a fixed set of image MIME types by comparing against
 * each type's subtype.
 */
package com.zalrolix.fplib.workflow.selectphoto.common

object MimeTypeUtil {

    const val MIME_TYPE_PNG: String = "image/png"
    const val MIME_TYPE_JPEG: String = "image/jpeg"
    const val MIME_TYPE_JPG: String = "image/jpg"
    const val MIME_TYPE_HEIC: String = "image/heic"
    const val MIME_TYPE_HEIF: String = "image/heif"
    const val MIME_TYPE_WEBP: String = "image/webp"

    /**
     * mutableSetOf keeps insertion order, so lookups return the first match in this order.
     * Anything added to the set at runtime also becomes matchable.
     */
    val mimeTypes: MutableSet<String> = mutableSetOf(
        MIME_TYPE_PNG,
        MIME_TYPE_JPEG,
        MIME_TYPE_JPG,
        MIME_TYPE_HEIC,
        MIME_TYPE_HEIF,
        MIME_TYPE_WEBP
    )

    @JvmStatic
    fun getMimeType(suffix: String): String? {
        // Matches the subtype exactly, ignoring case, so "JPG" gives "image/jpg". An unknown
        // suffix gives null.
        return mimeTypes.find { it.split("/")[1].equals(suffix, ignoreCase = true) }
    }

    @JvmStatic
    fun getMimeTypeByName(name: String): String? {
        // Matches on the end of the name only, so "IMG_1.HEIC" gives "image/heic". A name ending
        // in no listed subtype gives null.
        return mimeTypes.find { name.endsWith(it.split("/")[1], ignoreCase = true) }
    }
}
