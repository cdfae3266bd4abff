/*
 * Keeps a process-wide, insertion-ordered set of listeners and relays A/B events to them. Adding
 * the same listener twice has no effect, and every listener is called synchronously on the
 * caller's thread.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import java.util.LinkedHashSet

object SelectPhotoABManager {
    interface SelectPhotoABChangedListener {
        fun onABStatusChanged(enable: Boolean)
        fun onABResponseNotAvailable()
    }
    private val listeners = LinkedHashSet<SelectPhotoABChangedListener>()

    fun addStatusChangeListener(listener: SelectPhotoABChangedListener) {
        listeners.add(listener)
    }

    fun removeStatusChangeListener(listener: SelectPhotoABChangedListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun clearStatusChangeListener() {
        listeners.clear()
    }

    fun onABStatusChanged(enable: Boolean) {
        SelectPhotoV2.selectPhotoResponseB = enable
        listeners.forEach {
            // Listeners get SelectPhotoV2.isEnableSelectPhotoV2, read after the assignment above,
            // not the raw enable argument, so they see the value SelectPhotoV2 derives.
            it.onABStatusChanged(SelectPhotoV2.isEnableSelectPhotoV2)
        }
    }

    fun onABResponseNotAvailable() {
        listeners.forEach {
            it.onABResponseNotAvailable()
        }
    }
}
