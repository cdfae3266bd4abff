/*
 * Converts a photo into a GalleryBean by delegating entirely to PhotoConverter.toGalleryBean, with
 * no logic of its own.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import model.GalleryBean
import photoutils.PhotoConverter

fun photoGalleryBean(photo: Photo): GalleryBean {
    return PhotoConverter.toGalleryBean(photo)
}
