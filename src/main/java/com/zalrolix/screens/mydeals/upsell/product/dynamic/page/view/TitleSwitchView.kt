/*
 * Shows a title next to a switch. Tapping anywhere in the switch row flips the switch, and the
 * enabled state is passed down to both children.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrolix.easytiles.ww.R
import kg.TitleSwitchBinding
import yj.createColorStateList
import yj.resourceToColor

class TitleSwitchView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    val binding: TitleSwitchBinding
    /**
     * Forwarding is needed because disabling this parent alone does not disable its child views.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.switchView.isEnabled = enabled
        binding.titleText.isEnabled = enabled
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

    init {
        binding = TitleSwitchBinding.inflate(LayoutInflater.from(context), this, true)
        // Toggles through isChecked, so a checked-change listener on switchView also reacts to
        // taps on the whole row.
        binding.switchLayout.setOnClickListener {
            binding.switchView.isChecked = !binding.switchView.isChecked
        }
        binding.titleText.setTextColor(
            createColorStateList(
                R.color.color_dz_subtitle.resourceToColor(),
                R.color.color_757575.resourceToColor()
            )
        )
    }
}
