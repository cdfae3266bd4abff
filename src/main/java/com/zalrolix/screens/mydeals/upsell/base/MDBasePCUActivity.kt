package com.zalrolix.screens.mydeals.upsell.base

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import api.ApiClientHolder
import bh.ProductRegistry
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.MDActivity
import com.zalrolix.screens.mydeals.upsell.product.pcu.TilesPCUExitFragment
import com.zalrolix.screens.mydeals.upsell.product.pcu.TilesPCUPreviewFragment
import org.json.JSONObject
import templates.TemplateManager

/**
 * A post-checkout offer (PCU) of a product (extra "product_code") for a template's design (extra
 * "templateId"): loads the product data, then shows the offer's pages in order; the last one ends it.
 */
open class MDBasePCUActivity : MDActivity() {
    private var pageIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.md_activity_upsell_template)
        // this offer's answer: an earlier offer's confirmed exit does not carry over
        TilesPCUExitFragment.exitConfirmed = false
        val service = ApiClientHolder.getService(FPApiStores::class.java)
        ApiClientHolder.request(service.getProductDesigner(intent.getStringExtra("product_code")), object : ApiCallback {
            override fun onSuccess(data: Any) {
                val json = data as JSONObject
                if (!json.optBoolean("result")) return onFailure(json.optString("error"))
                TemplateManager.getInstance().load(json.getJSONObject("data"))
                if (!isFinishing) showNextPage()
            }

            override fun onFailure(msg: String) {
                Toast.makeText(this@MDBasePCUActivity, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {}
        })
    }

    /** The offer's next page; past the last one the offer ends. */
    fun showNextPage() {
        val pages = ProductRegistry.getInstance().pcuInfo.pages
        if (++pageIndex >= pages.size) return finishOffer()
        val page: Fragment = when (pages[pageIndex].pageId) {
            "exit_page" -> TilesPCUExitFragment()
            else -> TilesPCUPreviewFragment()
        }
        page.arguments = Bundle().apply { putString("templateId", intent.getStringExtra("templateId")) }
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, page).commitAllowingStateLoss()
    }

    /** The action bar names the offer's product. */
    fun setupToolbar(activity: Activity) {
        supportActionBar?.title = TemplateManager.getInstance().getCurrentProduct().name
    }

    /** Ends the offer: RESULT_OK when the user went on to the tiles app with the cart. */
    fun finishOffer() {
        setResult(if (TilesPCUExitFragment.exitConfirmed) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    companion object {
        /** Tells the server what the user did with the offer ("SEEN"...); [async] sends it without waiting. */
        @JvmStatic
        fun postChoice(choiceId: String?, choice: String, async: Boolean) {
            val call = ApiClientHolder.getService(FPApiStores::class.java).postPcuChoice(choiceId, choice)
            if (async) ApiClientHolder.request(call, object : ApiCallback {
                override fun onSuccess(data: Any) {}
                override fun onFailure(msg: String) {}
                override fun onFinish() {}
            }) else call.execute()
        }
    }
}
