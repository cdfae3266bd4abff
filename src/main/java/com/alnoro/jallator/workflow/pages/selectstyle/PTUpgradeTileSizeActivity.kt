/*
 * Shows an upsell screen that offers a tile-size upgrade and reports the user's answer to
 * UpsellManager under "tile_size": true from the upgrade button, false from the underlined "no
 * thanks" text. Either answer closes the screen. When the "221010_gallery_wall" A/B test model
 * exists, it supplies a background image URL and replacement texts for both controls. The upgrade
 * text depends on the current cart project's photo count. Each creation logs a view event to two
 * trackers, and callers open the screen through show().
 */
package com.alnoro.jallator.workflow.pages.selectstyle

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ampli.AmpliProvider
import ampli.UpgradeTileSizeViewedEvent
import com.alnoro.jallator.FBYActivity
import com.alnoro.jallator.info.FPABTestHelper
import com.zalrolix.easytiles.ww.R
import cart.CartManager
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import com.nostra13.universalimageloader.core.ImageLoader
import device.DeviceUtils
import locale.LocaleHelper

class PTUpgradeTileSizeActivity : FBYActivity() {

    private var abTest: FPABTestHelper.ABTestModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update_gloss)

        abTest = FPABTestHelper.getABTestModel("221010_gallery_wall")
        val ivBackground = findViewById<ImageView>(R.id.ivBackground)
        // The bundled drawable is set first, so it stays in place when there is no A/B model and
        // is only replaced by the image loaded from the model's URL.
        ivBackground.setImageResource(R.drawable.ic_upgrade_tile_size_po)
        abTest?.let {
            ImageLoader.getInstance().displayImage(it.url, ivBackground)
        }

        val btnUpdate = findViewById<Button>(R.id.btnUpdate)
        btnUpdate.setOnClickListener {
            UpsellManager.getInstance().answer("tile_size", true)
            finish()
        }

        val tvNoThanks = findViewById<TextView>(R.id.tvNoThanks)
        tvNoThanks.setTextColor(getColor(R.color.clrWhite))
        tvNoThanks.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvNoThanks.paint.isAntiAlias = true
        tvNoThanks.setOnClickListener {
            UpsellManager.getInstance().answer("tile_size", false)
            finish()
        }

        // Everything in this block is skipped when the A/B model is null, so the layout's own
        // texts and sizes remain.
        abTest?.run {
            val project = CartManager.getInstance().currentProject
            val photoCount = project.photoCount
            // For example, a non-empty project with 1 photo gets button_agr, while an empty
            // project or one with 3 photos gets button_agr_mul; a blank model text keeps the
            // current label.
            if (!project.isEmptyProject && (photoCount <= 1)) {
                if (!TextUtils.isEmpty(button_agr)) {
                    btnUpdate.text = button_agr
                }
            } else {
                if (!TextUtils.isEmpty(button_agr_mul)) {
                    btnUpdate.text = button_agr_mul
                }
            }

            // The font size changes only for these two locales and only when the A/B model exists;
            // every other case keeps the layout's size.
            if (LocaleHelper.isES()) {
                btnUpdate.textSize = 16f
            }else if(LocaleHelper.isPL()){
                btnUpdate.textSize = 13f
            }

            if (!TextUtils.isEmpty(button_nth)) {
                tvNoThanks.text = button_nth
            }
        }

        //event tracking
        EventTracker.getInstance().trackEvent("upgrade_tile_size", null)

        val ampli = AmpliProvider.getAmpli()
        ampli.track(UpgradeTileSizeViewedEvent())

    }

    companion object {
        @JvmStatic
        fun show(act: Activity) {
            act.startActivity(Intent(act, PTUpgradeTileSizeActivity::class.java))
            // This is called right after startActivity, so the new screen slides in from the right
            // while the caller does not animate.
            act.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation)
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar is hidden again on every resume, not only on the first creation.
        DeviceUtils.hideStatusBar(this)
    }
}
