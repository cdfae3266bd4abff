package com.zalrolix.views.pcuview

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrolix.screens.mydeals.upsell.UpsellItemInfo
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate

/**
 * Description: create item view for list.
 */
abstract class BaseItemUnit(
    context: Context, attrs: AttributeSet?
) :
    ConstraintLayout(context, attrs) {
    /**
     * Set by bindItem. Reading it before the first bind throws.
     */
    lateinit var info: UpsellItemInfo
    /**
     * Tracks the state last applied by setSelectedState, so repeated calls can be skipped.
     */
    var checked = false


    /**
     * bind info (data) for item view.
     *
     * @param info item data info
     * @param data item data of template
     */
    abstract fun bindItem(info: UpsellItemInfo, data: DynamicTemplate.TemplateItemData?)

    abstract fun setSelectedState(select: Boolean)

    abstract fun setSubtitleVisible(visible: Int)

}
