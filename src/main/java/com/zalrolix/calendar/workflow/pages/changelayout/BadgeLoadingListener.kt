package com.zalrolix.calendar.workflow.pages.changelayout

import android.view.View
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

/** A layout's badge that fails to load is hidden. */
class BadgeLoadingListener : SimpleImageLoadingListener() {
    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
        view?.visibility = View.GONE
    }
}
