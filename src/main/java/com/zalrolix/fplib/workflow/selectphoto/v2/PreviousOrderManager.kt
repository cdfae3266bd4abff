/*
 * Gives the photos of the previous order stored on AppSession, or null when no previous order is
 * stored.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import session.AppSession

object PreviousOrderManager {
    fun getPreviousOrderPhoto(): ArrayList<Photo>? {
        val savedOrder = AppSession.getInstance().previousOrder
        return savedOrder?.photos
    }
}
