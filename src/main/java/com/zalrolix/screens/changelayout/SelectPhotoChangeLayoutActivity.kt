/*
 * Hosts one change-layout fragment, chosen by a layout type string. showChangeLayout packs the
 * template id, its layoutId, the type and any extra parcelables into a single data bundle on the
 * launch intent. onCreate turns the type into a fragment and hands that same bundle to it as
 * arguments. Activity results and back presses go to the fragment first, and onStart logs an
 * analytics event for product templates.
 */
package com.zalrolix.screens.changelayout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.activity.result.ActivityResultLauncher
import androidx.core.os.bundleOf

import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.MDActivity
import com.zalrolix.screens.halfscreen.SinglePhotoSelectFragment

import analytics.AmplitudeTracker
import bh.WorkflowHelper
import dynamicitem.DynamicItemManager
import templates.TemplateManager
import z8.SourceResolver

class SelectPhotoChangeLayoutActivity : MDActivity() {
    private lateinit var fragment: BaseChangeLayoutFragment<*, *>

    companion object {
        // Each lookup invokes its lambda, so every launch gets a new fragment instance.
        private val layoutFactories: Map<String, () -> BaseChangeLayoutFragment<*, *>> = mapOf(
            "change_layout" to { CommonChangeLayoutFragment() },
            "single_photo" to { SinglePhotoSelectFragment() },
        )

        fun showChangeLayout(
            launcher: ActivityResultLauncher<Intent>,
            context: Activity?,
            guid: String?,
            type: String = "change_layout",
            vararg extra: Pair<String, Parcelable>
        ) {
            // Does nothing when context is null. guid must not be null, because guid!! throws
            // before the intent is built.
            context?.let {
                val dynamicItem = DynamicItemManager.getInstance().getItem(guid!!)
                val intent = Intent(it, SelectPhotoChangeLayoutActivity::class.java)
                val bundleData = bundleOf("templateId" to guid)
                bundleData.putString("layoutId", dynamicItem.layoutId)
                bundleData.putString("layout_type", type)
                extra.forEach { pair ->
                    bundleData.putParcelable(pair.first, pair.second)
                }
                intent.putExtra("data", bundleData)
                launcher.launch(intent)
                // Runs after launch, so the new screen fades in while the calling screen uses no
                // animation.
                it.overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_photo_change_layout)
        // A fragment restored from saved state is reused instead of adding another copy.
        (supportFragmentManager.findFragmentById(R.id.fl_content) as? BaseChangeLayoutFragment<*, *>)?.let {
            fragment = it
            return
        }
        // A missing data bundle or an unrecognized layout_type falls back to
        // CommonChangeLayoutFragment.
        fragment = layoutFactories[intent.getBundleExtra("data")?.getString("layout_type")]?.invoke()
            ?: CommonChangeLayoutFragment()
        fragment.arguments = intent.getBundleExtra("data")
        supportFragmentManager.beginTransaction().run {
            add(R.id.fl_content, fragment)
            commit()
        }
    }

    /**
     * Forwarded to the fragment before the default handling runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragment.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        if (TemplateManager.getInstance().data.has("product")) {
            AmplitudeTracker.photoSelectionScreenDisplayed(SourceResolver.getSource(), WorkflowHelper.getWorkflow())
        }
    }

    override fun onBackPressed() {
        // The picker can consume the back press first. fragment is assigned on both paths through
        // onCreate, so it is ready here.
        if (fragment.picker.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
