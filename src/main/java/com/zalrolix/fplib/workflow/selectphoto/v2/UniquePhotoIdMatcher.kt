/*
 * A predicate that returns true only when the given id equals the stored id, using UniquePhotoId's
 * equals.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

class UniquePhotoIdMatcher(private val uniquePhotoId: UniquePhotoId) : (UniquePhotoId) -> Boolean {
    override fun invoke(it: UniquePhotoId): Boolean = uniquePhotoId == it
}
