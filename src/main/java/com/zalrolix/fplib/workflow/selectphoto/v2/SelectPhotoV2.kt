package com.zalrolix.fplib.workflow.selectphoto.v2

/** Whether the gallery-based select screen (v2) is in use. */
object SelectPhotoV2 {
    /** The A/B answer; this app ships the v2 screen only, so it starts enabled. */
    @JvmStatic
    var selectPhotoResponseB = true

    /** True while a v2 gallery fragment exists. */
    @JvmStatic
    var enterBLifecycle = false
        private set

    @JvmStatic
    val isEnableSelectPhotoV2: Boolean
        get() = selectPhotoResponseB

    @JvmStatic
    fun setEnterBLifecycle(enter: Boolean) {
        enterBLifecycle = enter
    }
}
