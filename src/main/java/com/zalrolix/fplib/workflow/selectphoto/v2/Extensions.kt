/*
 * Converts between gallery beans and UniquePhotoId values in both directions, passing the source
 * type through PhotoConverter each way.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

import photoutils.PhotoConverter

import model.GalleryBean
import model.GallerySource

fun GalleryBean.toUniquePhotoId(): UniquePhotoId {
    return UniquePhotoId(
        PhotoConverter.toSource(this.sourceType),
        this.galleryId,
        this.iconThumbnailPath,
        this.downloadPath
    )
}

fun UniquePhotoId.toGalleryBean(): GalleryBean =
    object : GalleryBean() {
        override val downloadPath: String?
            get() = this@toGalleryBean.path
        override val galleryId: String
            get() = this@toGalleryBean.photoId ?: ""
        override val iconThumbnailPath: String?
            get() = this@toGalleryBean.thumbnail
        // The rebuilt bean always reports an image type, whatever the original bean was.
        override fun isImageType() = true
        override val sourceType: GallerySource
            get() = PhotoConverter.toSOURCE(this@toGalleryBean.source)
    }
