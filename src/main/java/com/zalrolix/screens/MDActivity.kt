package com.zalrolix.screens

import androidx.appcompat.widget.Toolbar
import com.alnoro.wrenda.commonlibrary.base.BaseActivity

/** Base of the product screens. */
open class MDActivity : BaseActivity() {
    /** Makes the layout's toolbar with this id the action bar. */
    fun setmToolbar(toolbarId: Int) {
        setSupportActionBar(findViewById<Toolbar>(toolbarId))
    }
}
