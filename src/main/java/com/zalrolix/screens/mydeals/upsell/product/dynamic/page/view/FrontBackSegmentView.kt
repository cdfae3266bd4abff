/*
 * A LinearLayout that inflates the segment layout into itself when constructed and exposes the
 * generated binding for reaching its child views.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import kg.SegmentBinding

class FrontBackSegmentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val binding: SegmentBinding = SegmentBinding.inflate(LayoutInflater.from(context), this, true)
}
