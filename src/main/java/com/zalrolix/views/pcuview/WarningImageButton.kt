/*
 * An image view implementing Hideable, whose final hide sets visibility to GONE, which removes it
 * from layout.
 */
package com.zalrolix.views.pcuview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import dk.Hideable

open class WarningImageButton(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs), Hideable {
    final override fun hide() {
        visibility = View.GONE
    }
}
