/*
 * Item unit that shows a single 45dp circular color button, with the color read from the item's
 * JSON. bind builds the button on its first call. applySelection then toggles its selected state,
 * and the subtitle hook does nothing.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import bh.PageItemInfo
import com.zalrolix.screens.mydeals.upsell.product.mask.view.WDCircleColorButton
import ii.FormModel
import device.DeviceUtils
import color.ColorParser

class CircleColorItemUnit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : BaseItemUnit(context, attrs) {

    /**
     * Created on the first bind; applySelection before that throws because the property is
     * lateinit.
     */
    lateinit var button: WDCircleColorButton

    override fun bind(info: PageItemInfo, builder: FormModel.FormModelBuilder?) {
        this.info = info

        // The button is built only once, so later binds update info but keep the color parsed on
        // the first bind.
        if (!this::button.isInitialized) {
            removeAllViews()
            val colorValue = info.json?.optString("color")
            val color = ColorParser.colorWithHexString(colorValue)

            button = WDCircleColorButton(context, color)

            // 45dp converted to pixels for both sides keeps the button square.
            val buttonWidth = DeviceUtils.dp2px(45f)
            val buttonHeight = DeviceUtils.dp2px(45f)
            val params = ConstraintLayout.LayoutParams(buttonWidth, buttonHeight)
            addView(button, params)
        }
    }

    override fun applySelection(selected: Boolean) {
        button.isSelected = selected
    }

    override fun setSubtitleVisible(visible: Int) {
    }
}
