/*
 * Matches any UniquePhotoId equal to the captured one, for use where a (UniquePhotoId) -> Boolean
 * filter is taken.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

internal class UnselectPhotoMatcherB(private val uniquePhotoId: UniquePhotoId) : (UniquePhotoId) -> Boolean {
    override fun invoke(it: UniquePhotoId): Boolean {
        return uniquePhotoId == it
    }
}
