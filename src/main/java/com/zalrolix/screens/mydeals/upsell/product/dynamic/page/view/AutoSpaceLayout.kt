/*
 * A ViewGroup subclass that carries a public mutable integer space and supplies its own onLayout
 * override.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

class AutoSpaceLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    var space = 0

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

    }

}
