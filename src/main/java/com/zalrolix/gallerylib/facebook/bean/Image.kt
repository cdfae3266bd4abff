/*
 * Describes one image rendition; width is required, while height and source may be null.
 */
package com.zalrolix.gallerylib.facebook.bean

data class Image(val height: Int?, val width: Int, val source: String?) {
    override fun toString(): String {
        return "Image(height=$height, width=$width, source=$source)"
    }
}
