package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.widget.LinearLayout
import gi.PickChangedListener

class PCUPicker protected constructor() : LinearLayout(null) {
    var lastPickedPosition: Int = 0

    // The listener is not retained; reading it always yields null.
    var pickChangedListener: PickChangedListener?
        get() = null
        set(value) {}

    /**
     * Position must index an existing child. Selection runs through that child's click listener.
     */
    fun setChecked(position: Int) {
        this.getChildAt(position).performClick()
    }
}
