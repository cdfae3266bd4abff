package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.view.View

/**
 * A tap on [unit] checks it and unchecks the rest of [layout]; a newly checked unit tells the
 * select-changed listener, an already checked one the selected-click listener.
 */
class ItemClickListener(private val layout: ItemLayout, private val unit: BaseItemUnit) : View.OnClickListener {
    override fun onClick(v: View) {
        val wasChecked = unit.checked
        for (i in 0 until layout.llSize.childCount) {
            val child = layout.llSize.getChildAt(i) as BaseItemUnit
            if (child === unit) layout.checkedPosition = i
            child.applySelection(child === unit)
        }
        if (wasChecked) layout.selectedClickListener?.onSelectedClick(unit.info)
        else layout.selectChangedListener?.onSelectChanged(unit.info)
    }
}
