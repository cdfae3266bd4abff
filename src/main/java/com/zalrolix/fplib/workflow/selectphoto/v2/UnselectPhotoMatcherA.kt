/*
 * Predicate matching a UniquePhotoId that equals, by its equals method, the one captured at
 * construction.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

internal class UnselectPhotoMatcherA(private val uniquePhotoId: UniquePhotoId) : (UniquePhotoId) -> Boolean {
    override fun invoke(it: UniquePhotoId): Boolean {
        return uniquePhotoId == it
    }
}
