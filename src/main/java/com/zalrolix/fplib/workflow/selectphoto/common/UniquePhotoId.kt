package com.zalrolix.fplib.workflow.selectphoto.common

import java.io.Serializable

/** Identity of a photo across sources: equal ids mean the same photo. */
data class UniquePhotoId(val source: Source, val photoId: String?, val thumbnail: String?, val path: String?) : Serializable {
    fun isEmpty() = photoId.isNullOrEmpty() && path.isNullOrEmpty()
}
