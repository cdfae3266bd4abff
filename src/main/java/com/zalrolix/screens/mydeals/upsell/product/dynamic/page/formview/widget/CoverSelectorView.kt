/*
 * Shows the first one or two SKUs from the SkuManager config as tappable price labels and reports
 * the chosen SKU's key as the form value. Prices and labels are set once at construction, and a
 * tap stores the index, updates the selected state and calls contentChangeListener. setViewParams
 * then applies the title, the tint and an optional price difference, and preselects from
 * params.value. Before that preselection, params.value is mapped through targetSkus, so
 * setDynamicUiCell must be called before setViewParams for that mapping to take effect.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import bh.SkuCatalog
import bh.SkuManager
import com.zalrolix.easytiles.ww.R
import di.JsonUtils
import pricing.PriceFormatter
import ii.FormModel
import kg.CoverSelectorBinding
import ki.StringMapUtils
import ug.PriceCalculator
import color.ColorParser

class CoverSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseFormWidget(context, attrs, defStyleAttr) {
    companion object {
        private const val defaultIndex = 0
    }

    private var selectedPosition: Int? = null

    private val bind: CoverSelectorBinding =
        CoverSelectorBinding.inflate(LayoutInflater.from(context), this, true)

    private val skus: List<SkuCatalog.Sku> = SkuManager.getInstance().config.skuList

    /**
     * Throws NoSuchElementException if the configured SKU list is empty.
     */
    private var firstSku: SkuCatalog.Sku = skus.first()

    /**
     * With a single SKU both fields hold the same object, which init checks to hide the second
     * label and the divider.
     */
    private var secondSku: SkuCatalog.Sku = if (skus.size > 1) skus[1] else firstSku

    private var targetSkus: Map<String, String> = mapOf()

    private var firstPrice: Float

    private var secondPrice: Float

    init {
        if (secondSku == firstSku) {
            // one sku mode
            bind.apply {
                tvSku2.visibility = View.GONE
                tvDivider.visibility = View.GONE
            }
        }

        // Prices are read once, so later price changes are not shown until the view is rebuilt.
        firstPrice = PriceCalculator.getInstance().getPrice(firstSku.key)
        secondPrice = PriceCalculator.getInstance().getPrice(secondSku.key)

        // Update UI with prices
        bind.tvSku1.text = java.lang.String.format(
            "%s\n%s",
            firstSku.label ?: "",
            PriceFormatter.getRegionPrice(firstPrice, true)
        )
        bind.tvSku2.text = java.lang.String.format(
            "%s\n%s",
            secondSku.label ?: "",
            PriceFormatter.getRegionPrice(secondPrice, true)
        )

        // Set click listeners
        bind.tvSku1.setOnClickListener { selectedPosition = 0; updateSelection(); contentChangeListener?.invoke(formValue, this) }
        bind.tvSku2.setOnClickListener { selectedPosition = 1; updateSelection(); contentChangeListener?.invoke(formValue, this) }
    }

    private fun applyTint(bg: Drawable, color: Int) {
        // The first matching state wins: selected labels get the given color and all others get
        // btn_gray.
        DrawableCompat.setTintList(bg, ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_selected),  // Selected state
                intArrayOf(-android.R.attr.state_selected) // Unselected state
            ),
            intArrayOf(
                color,                           // Color for selected state
                resources.getColor(R.color.btn_gray, null) // Color for unselected state
            )
        ))
    }

    private fun updateSelection() {
        // A null selection leaves both labels unselected.
        bind.tvSku1.isSelected = selectedPosition != null && selectedPosition == 0
        bind.tvSku2.isSelected = selectedPosition != null && selectedPosition == 1
    }

    override val formValue: Any get() {
        // Returns "" until a tap or setViewParams sets an index, and otherwise returns the key of
        // skus at that index.
        return if (selectedPosition == null) "" else skus[selectedPosition ?: 0].key
    }

    fun getTitleView() : TextView{
        return bind.tfTitle
    }

    fun setDynamicUiCell(formModel: FormModel?) {
        val perSkuBuilder = formModel?.builders?.get("add_gift_box_po")
        // A missing builder or JSON gives an empty map, so setViewParams then does no key
        // remapping.
        targetSkus = perSkuBuilder?.json?.let { JsonUtils.optStringMap(it, "target_skus") } ?: emptyMap()
    }

    override fun setViewParams(params: FormModel.FormParams) {
        super.setViewParams(params)
        getTitleView().text = params.title

        // Set colors if specified
        params.colorHex?.takeIf { it.isNotEmpty() }?.let { color ->
            val colorResId = ColorParser.colorWithHexString(color)
            applyTint(bind.tvSku1.background, colorResId)

            applyTint(bind.tvSku2.background, colorResId)
        }

        // Update price for secondSKU
        if (params.showPrice) {
            // Replaces the price line with the extra cost over the first SKU; for example, prices
            // 10 and 15 display "+" followed by 5 formatted.
            bind.tvSku2.text = java.lang.String.format(
                "%s\n+%s",
                secondSku.label ?: "",
                PriceFormatter.getRegionPrice(secondPrice - firstPrice, true)
            )

        }

        // A non-null lookup overwrites value on the params object, which is also kept in
        // this.params.
        val skuKey = StringMapUtils.revertStringMap(targetSkus)[params.value]
        if (skuKey != null) {
            params.value = skuKey
        }

        params.value?.let { key ->
            val index = skus.indexOfFirst { it.key == key }
            // A key not found in skus leaves the current selection unchanged.
            if (index >= 0) {
                selectedPosition = index
                updateSelection()
            }
        }
    }

    // can't disable this view
    override fun setEnable(isEnable: Boolean) {
        // Ignores the flag, so show and visibility are never changed through this call.
        return
    }

    override fun isValid(): Boolean {
        // Reports valid even with no selection, when formValue is "".
        return true
    }
}
