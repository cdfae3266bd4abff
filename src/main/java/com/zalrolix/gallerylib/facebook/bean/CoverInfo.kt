/*
 * Holds cover image data: a picture, a source and an optional list of renditions.
 */
package com.zalrolix.gallerylib.facebook.bean

data class CoverInfo(val picture: String?, val source: String?, val images: List<Image>?) {
    override fun toString(): String {
        return "CoverInfo(picture=$picture, source=$source, images=$images)"
    }
}
