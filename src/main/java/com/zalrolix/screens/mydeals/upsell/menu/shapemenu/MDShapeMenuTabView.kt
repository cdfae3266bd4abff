package com.zalrolix.screens.mydeals.upsell.menu.shapemenu

/** The shape menu's tabs. */
class MDShapeMenuTabView {
    /** Hears the shape colour picked. */
    fun interface ShapeChangeListener {
        fun onShapeColorChanged(color: Int)
    }
}
