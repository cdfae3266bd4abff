/*
 * A relative-layout page that renders a FormModel cell: a gif image, a styled call-to-action
 * button, a no-thanks view, and a live banner. show must run first because it stores the cell in
 * uiCell. initLiveBanner reads uiCell, so calling it earlier throws on the uninitialized property.
 * The banner is a separate suspend step, so the caller decides when and in which coroutine it
 * loads.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import bh.AppConfig
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.views.BannerUtils
import ig.DisplayOptions
import ig.display
import ii.FormModel
import kg.GuidePageBinding
import color.ColorParser
import yj.createColorStateList
import yj.resourceToColor
import yj.toVisibility
import za.notNullOrEmpty

class DesignerGuidePage(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    val binding: GuidePageBinding = GuidePageBinding.inflate(LayoutInflater.from(context), this, true)
    lateinit var uiCell: FormModel
    lateinit var fragment: DynamicFragment

    /** Shows the page's cell: its gif, call-to-action and no-thanks (the live banner is initLiveBanner's). */
    fun show(cell: FormModel) {
        // Must be assigned before the init steps below and before initLiveBanner, all of which
        // read uiCell.
        uiCell = cell
        initContent()
        initCtaButton()
        initNoThanks()
    }

    fun setBannerReady(ready: Boolean) {

    }

    /**
     * Suspends while the banner fetches; returns without loading anything when the cell has no
     * live banner or it is marked not visible.
     */
    suspend fun initLiveBanner(runnable: Runnable?) {
        val liveBanner = uiCell.liveBanner
        if (liveBanner == null || !liveBanner.visible) {
            return
        }

        // the preferred url falls back to the default banner url
        var url = AppConfig.getInstance().config.preferredBannerUrl
        // Both null and "" count as missing and trigger the fallback.
        if (url.isNullOrEmpty()) {
            url = AppConfig.getInstance().config.bannerUrl
        }

        binding.bannerView.fetchAndShow(url, runnable)
    }

    private fun initContent() {
        val gif = uiCell.builders["gif_view"]?.json
        // The gif_view builder's image_url is passed through the per-device banner URL helper
        // before it is displayed.
        val imageUrl = BannerUtils.getBannerImageUrlForDevices(gif?.optString("image_url"))
        imageUrl.notNullOrEmpty { url ->
            binding.guideImage.display(url, options = DisplayOptions(DisplayOptions.Builder().apply {
                this.gif = true
                centerInside = true
            }))
        }
    }

    private fun initCtaButton() {
        binding.ctaButton.apply {
            val ct = uiCell.ctaButton
            // When the cell has no ctaButton entry, the button keeps whatever visibility and text
            // the layout gave it.
            if (ct != null) {
                if (ct.visible) {
                    visibility = View.VISIBLE
                    if (!ct.text.isNullOrEmpty()) {
                        text = ct.text
                    }

                    if (!ct.color.isNullOrEmpty()) {
                        // Combines the configured hex color with the btn_gray resource color into
                        // one tint list.
                        val colorStateList = createColorStateList(
                            ColorParser.colorWithHexString(
                                ct.color
                            ), R.color.btn_gray.resourceToColor()
                        )

                        ViewCompat.setBackgroundTintList(binding.ctaButton, colorStateList)
                    }
                    // The click only has an effect when the hosting context is an
                    // MDUpsellTemplateActivity; otherwise the safe cast gives null and nothing
                    // happens.
                    setOnClickListener { (context as? MDUpsellTemplateActivity)?.showTemplates() }

                } else {
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun initNoThanks() {
        // A missing noThanks entry is treated the same as visible = false.
        binding.noThanks.visibility = (uiCell.noThanks?.visible ?: false).toVisibility(false)
    }

    companion object {
        const val INITIAL_VALUE: Int = 0
    }
}
