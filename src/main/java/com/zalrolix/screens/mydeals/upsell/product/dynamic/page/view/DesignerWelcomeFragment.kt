/*
 * Fragment that shows the designer welcome screen from a template page. onCreateView picks the
 * page and inflates the binding. A launch-when-created block on the view lifecycle then styles the
 * call-to-action, starts the live banner, sets no-thanks visibility and shows a background image.
 * When neither page exists, no view is returned and the user is sent back to the main launcher.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zalrolix.easytiles.ww.R
import com.zalrolix.views.BannerContext
import com.zalrolix.views.BannerUtils
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import bh.AppConfig
import ig.DisplayOptions
import ig.display
import ii.FormModel
import kg.WelcomeBinding
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import color.ColorParser
import yj.createColorStateList
import yj.resourceToColor
import yj.toVisibility
import templates.TemplateManager
import wa.LauncherUtil

class DesignerWelcomeFragment : Fragment() {
    lateinit var binding: WelcomeBinding
    lateinit var uiCell: FormModel
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns binding.root and the framework
        // attaches it.
        binding = WelcomeBinding.inflate(LayoutInflater.from(context), container, false)
        var cell: FormModel? = null

        // "select_designer_welcome" takes priority; "designer_welcome" is used only when the first
        // lookup returns null.
        cell = TemplateManager.getInstance().getPage("select_designer_welcome")
        if (cell == null) {
            cell = TemplateManager.getInstance().getPage("designer_welcome")
        }
        // With no page at all, the activity is finished and the main launcher started, any
        // exception from either call is swallowed, and null is returned so the fragment has no
        // view.
        if (cell == null) {
            try {
                getActivity()?.finish()
                LauncherUtil.launchMainLauncherActivity(getActivity())
            } catch (e: Exception) {
            }
            return null
        }
        uiCell = cell

        // The block runs once the view lifecycle reaches CREATED and is tied to that lifecycle's
        // scope.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            binding.ctaButton.apply {
                val ct = uiCell.ctaButton
                if (ct != null) {
                    if (ct.visible) {
                        visibility = View.VISIBLE
                        if (!ct.text.isNullOrEmpty()) {
                            text = ct.text
                        }

                        if (!ct.color.isNullOrEmpty()) {
                            val colorStateList = createColorStateList(
                                ColorParser.colorWithHexString(
                                    ct.color
                                ), R.color.btn_gray.resourceToColor()
                            )

                            ViewCompat.setBackgroundTintList(binding.ctaButton, colorStateList)
                        }
                        // Only an MDUpsellTemplateActivity host reacts to the click; the safe cast
                        // yields null for any other activity.
                        setOnClickListener { (activity as? MDUpsellTemplateActivity)?.showTemplates() }

                    } else {
                        visibility = View.INVISIBLE
                    }
                }
            }

            val liveBanner = uiCell.liveBanner
            // The comparison to true also treats a null liveBanner as hidden.
            if (liveBanner?.visible == true) {
                // the preferred url falls back to the default banner url
                var url = AppConfig.getInstance().config.preferredBannerUrl
                if (url.isNullOrEmpty()) {
                    url = AppConfig.getInstance().config.bannerUrl
                }
                val b = binding.bannerView
                with(b) {
                    // The fetch runs in GlobalScope with a BannerContext instead of the lifecycle
                    // scope, and the returned Deferred is kept in the banner view's handle.
                    handle = GlobalScope.async(BannerContext()) { fetchAndShow(url, null) }
                }
            }

            binding.noThanks.visibility = (uiCell.noThanks?.visible ?: false).toVisibility(false)


            val bg = uiCell.builders["background"]
            var imageUrl = bg?.json?.optString("image_url")

            imageUrl = BannerUtils.getBannerImageUrlForDevices(imageUrl)
            // Example: an empty background image_url falls back to the gif_view image_url, also
            // passed through the device URL helper.
            if (TextUtils.isEmpty(imageUrl)) {
                val gif = uiCell.builders["gif_view"]
                val gifFallbackUrl = gif?.json?.optString("image_url")
                imageUrl = BannerUtils.getBannerImageUrlForDevices(gifFallbackUrl)
            }

            // The URL may still be empty here if both builders lack an image_url.
            binding.guideBg.display(imageUrl, options = DisplayOptions(DisplayOptions.Builder().apply {
                gif = true
                centerInside = true
                scaleMode = 2
            }))
        }

        return binding.root
    }

    companion object {
        const val INITIAL_VALUE: Int = 0
    }
}
