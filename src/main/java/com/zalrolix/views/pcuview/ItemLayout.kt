/*
 * Lays out one unit per item in equal-width columns and makes them act as a single-choice group.
 * setData rebuilds every child, choosing image units or square units from the template's addition
 * JSON. It then attaches a click listener that marks the clicked unit, unmarks the others and
 * records checkedPosition. setChecked and checkedItem work through the same children, so setData
 * must run before either is used.
 */
package com.zalrolix.views.pcuview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.alnoro.wrenda.commonlibrary.tools.display.DensityUtils
import com.zalrolix.screens.mydeals.upsell.UpsellItemInfo
import com.zalrolix.screens.mydeals.upsell.product.dynamic.template.DynamicTemplate
import org.json.JSONObject

class ItemLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface SelectChangedListener {
        fun onItemSelected(info: UpsellItemInfo)
    }

    private val container: LinearLayout = this
    var selectChangedListener: SelectChangedListener? = null
    var margin = DensityUtils.dp2px(10f)
    /**
     * Starts at -1, meaning nothing is checked yet. checkedItem throws until a unit has been
     * clicked or setChecked has been called.
     */
    var checkedPosition = -1
    var addition: JSONObject? = null

    @JvmOverloads
    fun setData(itemInfoList: List<UpsellItemInfo>, itemData: DynamicTemplate.TemplateItemData? = null) {
        addition = itemData?.addition
        container.removeAllViews()
        for (index in itemInfoList.indices) {
            val info = itemInfoList[index]
            var unit: BaseItemUnit
            // Only the exact string "image" picks ImageItemUnit. A missing addition or any other
            // value gives SquareItemUnit.
            if (addition?.opt("item_unit_type") == "image") {
                unit = ImageItemUnit(context)
            } else {
                unit = SquareItemUnit(context)
            }
            // Width 0 with weight 1 and MATCH_PARENT height splits the row evenly. With 3 items
            // there are only 2 end margins, so the last unit sits flush with the edge.
            val params = LayoutParams(0, -1)
            params.weight = 1.0f
            if (index != itemInfoList.size - 1) {
                params.marginEnd = margin
            }
            unit.bindItem(info, itemData)
            container.addView(unit, params)
        }
        val childCount = container.childCount
        var i = 0
        while (i < childCount) {
            val child = container.getChildAt(i)
            val itemUnit = child as BaseItemUnit
            itemUnit.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    for (j in 0 until container.childCount) {
                        // Children are compared by identity, so the loop finds this unit's current
                        // index even after views have changed.
                        if (itemUnit === container.getChildAt(j)) {
                            checkedPosition = j
                            // The listener fires only when the selection actually changes.
                            // Clicking the unit that is already checked just keeps it checked.
                            if (!itemUnit.checked) {
                                selectChangedListener?.onItemSelected(itemUnit.info)
                            }
                            itemUnit.setSelectedState(true)
                        } else {
                            val otherChild = container.getChildAt(j)
                            (otherChild as BaseItemUnit).setSelectedState(false)
                        }
                    }
                }
            })
            ++i
        }
    }

    val checkedItem: UpsellItemInfo
        get() {
            // getChildAt returns null for -1 or any index past the last child, and that case is
            // reported with NullPointerException.
            if (getChildAt(checkedPosition) == null) {
                throw NullPointerException("could not get view for checked position")
            }
            val child = getChildAt(checkedPosition)
            return (child as BaseItemUnit).info
        }

    fun setEnable(enable: Boolean) {
        super.setEnabled(enable)
        for (i in 0 until container.childCount) {
            val v = container.getChildAt(i)
            v.isEnabled = enable
        }
    }

    fun setChecked(position: Int) {
        var position = position
        // Negative positions are clamped to 0. A position at or past the child count still gives
        // null from getChildAt.
        if (position <= 0) {
            position = 0
        }
        checkedPosition = position
        // Going through performClick runs the same listener as a user tap, so the selection state
        // and the listener notification stay the same as for a real click.
        container.getChildAt(position).performClick()
    }

    fun setSubtitleVisible(visible: Int) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            (child as BaseItemUnit).setSubtitleVisible(visible)
        }
    }

}
