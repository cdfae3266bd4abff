/*
 * Builds a row of selectable option views from a list of PageItemInfo and a form JSON. bindItems
 * picks a layout stage from the JSON, clears the container and creates one item unit per entry. It
 * binds each unit and hands it to the stage for placement, then attaches a click listener to every
 * child. The methods after it walk the same children, so they expect bindItems to have filled
 * llSize with BaseItemUnit views, which checkedPosition indexes.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import bh.PageItemInfo
import gi.CompressLayoutStage
import gi.ItemUnitType
import gi.LayoutStage
import gi.SpacingLayoutStage
import ii.FormModel
import org.json.JSONObject
import device.DeviceUtils

open class ItemLayout(
    context: Context,
    attrs: AttributeSet?
) :
    LinearLayout(context, attrs) {
    var selectChangedListener: SelectChangedListener? = null
    var selectedClickListener: SelectedClickListener? = null
    var addition: JSONObject? = null
    /**
     * Container that receives the item views; it is this layout itself unless reassigned.
     */
    var llSize: LinearLayout = this

    /**
     * -1 means nothing is checked; checkedItem throws until a valid position is stored.
     */
    var checkedPosition = -1

    /**
     * Placement strategy used by bindItems; it is kept across calls when a later JSON selects
     * neither spacing nor compress.
     */
    var layoutStage: LayoutStage = SpacingLayoutStage(0)

    var firstInit: Boolean = true

    fun interface SelectChangedListener {
        fun onSelectChanged(px: PageItemInfo?)
    }

    fun interface SelectedClickListener {
        fun onSelectedClick(px: PageItemInfo?)
    }

    fun bindItems(items: List<PageItemInfo>, viewParam: FormModel.FormModelBuilder?) {
        addition = viewParam?.json
        val spacingPercent = addition?.optJSONObject("layout_android")?.optDouble("spacing")
        // optDouble returns NaN for a missing key, so NaN counts as no spacing. The value is a
        // fraction of the screen width: 0.02 on a 1080 px screen gives 21 px after truncation.
        if (spacingPercent != null && !java.lang.Double.isNaN(spacingPercent)) {
            val width = DeviceUtils.getScreenWidth(context)
            layoutStage = SpacingLayoutStage(1).also {
                it.spacing = (width * spacingPercent).toInt()
            }
        } else {
            val alignmentSize = addition?.optString("alignment_size")
            if (alignmentSize == "compress") {
                layoutStage = CompressLayoutStage()
            }
        }
        // Rebinding replaces all previous children.
        llSize.removeAllViews()
        val size = items.size
        // The unit type comes from the same JSON for every entry, so all children of one bind
        // share one unit class; a missing or unknown value falls back to SQUARE.
        items.forEachIndexed { i, p ->
            val type =
                when (addition?.optString("item_unit_type")) {
                    "circle_color" -> ItemUnitType.CIRCLE_COLOR
                    "image" -> ItemUnitType.IMAGE
                    "describe" -> ItemUnitType.DESCRIBE
                    else -> ItemUnitType.SQUARE
                }
            val view =
                when (type) {
                    ItemUnitType.CIRCLE_COLOR -> {
                        CircleColorItemUnit(context)
                    }

                    ItemUnitType.IMAGE -> {
                        ImageItemUnit(context)
                    }

                    ItemUnitType.DESCRIBE -> {
                        SquareItemUnit3Line(context)
                    }

                    ItemUnitType.SQUARE -> {
                        SquareItemUnit(context)
                    }

                    else -> {
                        SquareItemUnit(context)
                    }
                }
            view.bind(p, viewParam)
            // The stage receives the index and the total count along with the view, this layout
            // and the item, so it can place each position differently.
            layoutStage.place(i, size, view, this, p)
        }

        for (i in 0..<llSize.childCount) {
            // The cast assumes every child of llSize is a BaseItemUnit; any other child throws
            // ClassCastException.
            val child = llSize.getChildAt(i) as BaseItemUnit
            child.setOnClickListener(
                ItemClickListener(
                    this,
                    child,
                )
            )
        }
    }

    val checkedItem: PageItemInfo?
        get() {
            // getChildAt returns null for an out-of-range index, such as the initial -1, and that
            // null becomes the exception below.
            val view =
                getChildAt(checkedPosition) ?: throw NullPointerException("could not get view for checked position")
            return (view as BaseItemUnit).info
        }

    fun setChecked(position: Int) {
        // Negative positions are clamped to 0; performClick then runs that child's click listener
        // as if it were tapped.
        checkedPosition = if (position > 0) position else 0
        llSize.getChildAt(checkedPosition).performClick()
    }

    fun setEnable(enabled: Boolean) {
        // Sets the layout and each direct child, so disabled children ignore touches.
        super.setEnabled(enabled)
        for (i in 0..<llSize.childCount) {
            val view: View = llSize.getChildAt(i)
            view.isEnabled = enabled
        }
    }

    fun setSubtitleVisible(subtitleVisibility: Int) {
        // Every child must be a BaseItemUnit; the argument is a View visibility constant such as
        // GONE.
        for (i in 0..<llSize.childCount) {
            val child: View = llSize.getChildAt(i)
            (child as BaseItemUnit).setSubtitleVisible(subtitleVisibility)
        }
    }

    @JvmOverloads
    fun setData(items: List<PageItemInfo>, viewParam: FormModel.FormModelBuilder? = null){
        bindItems(items,viewParam)
    }
}
