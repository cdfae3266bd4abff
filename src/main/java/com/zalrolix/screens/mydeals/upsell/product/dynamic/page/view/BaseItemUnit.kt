/*
 * Abstract base for item units bound to a PageItemInfo and a form builder. It holds the shared
 * info and checked state. Subclasses supply binding, selection display and subtitle visibility.
 * All touch events are kept from child views.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import bh.PageItemInfo
import ii.FormModel

/**
 * Common base of the selectable item units.
 */
abstract class BaseItemUnit(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * Set by the subclass's bind, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var info: PageItemInfo
    var checked = false

    abstract fun bind(info: PageItemInfo, builder: FormModel.FormModelBuilder?)

    /**
     * Returning true sends every touch gesture to this unit's own onTouchEvent, so child views
     * never get touches; final keeps subclasses from changing this.
     */
    final override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    abstract fun setSubtitleVisible(visible: Int)

    abstract fun applySelection(selected: Boolean)
}
