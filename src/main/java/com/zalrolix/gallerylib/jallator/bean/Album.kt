/*
 * Adapts a nullable album record to GalleryBean, filling in defaults for missing fields, and
 * reports a non-image entry with no download path.
 */
package com.zalrolix.gallerylib.jallator.bean

import model.GalleryBean
import model.GallerySource

data class Album(val album_id:String?,
                 val count:Int?,
                 val cover: Cover?,
                 val name:String?,
                 val thumbnail:String? = null,) : GalleryBean() {
    override val galleryId: String
        get() = album_id ?: defaultId
    override val galleryName: String
        get() = name ?: ""
    override val iconThumbnailPath: String
        get() = thumbnail ?: cover?.sizes?.s?.url ?: cover?.url ?: ""
    override val sourceType: GallerySource
        get() = GallerySource.GALLERY_SOURCE_JALLATOR
    override val downloadPath: String
        get() = ""
    override fun isImageType() = false
}
