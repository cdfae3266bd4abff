/*
 * Suspends while PhotoConverter reads the photo's EXIF data, and adds no other work.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import photoutils.PhotoConverter

suspend fun notifyPhotoSelected(photo: Photo) {
    PhotoConverter.readExif(photo)
}
