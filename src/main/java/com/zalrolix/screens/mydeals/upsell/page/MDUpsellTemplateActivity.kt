/*
 * Fetches the designer data of the product named by the intent extra and loads it into the
 * template manager. It then shows either a welcome page or the template list in the content frame.
 * Each template id reported through the shared designer view model opens the designer page that
 * matches the template's "designer" kind, pushed on the back stack. A page's submit can end the
 * flow through closeAndFinish, which returns RESULT_OK.
 */
package com.zalrolix.screens.mydeals.upsell.page

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import api.ApiClientHolder
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.MDActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view.DesignerWelcomeFragment
import com.zalrolix.screens.mydeals.upsell.product.formpcu.DynamicFormPreviewFragment
import com.zalrolix.screens.mydeals.upsell.product.formpcu.DynamicPCUViewFormFragment
import com.zalrolix.screens.mydeals.upsell.product.pcu.DynamicScrollableFragment
import com.zalrolix.screens.select.template.MDSelectTemplateFragment
import designer.DesignerViewModel
import org.json.JSONObject
import templates.TemplateManager

/**
 * The product designer (extra [EXTRA_PRODUCT] names the product): loads the product's designer
 * data, lists its templates, and shows the designer page of the template picked.
 */
class MDUpsellTemplateActivity : MDActivity() {
    var currentTemplateId: String? = null
    lateinit var viewModel: DesignerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.md_activity_upsell_template)
        viewModel = ViewModelProvider(this)[DesignerViewModel::class.java]
        // Pages that share this activity's view model pick templates through it, and each id it
        // reports is opened here.
        viewModel.selectedTemplateId.observe(this) { openTemplate(it) }
        val service = ApiClientHolder.getService(FPApiStores::class.java)
        ApiClientHolder.request(service.getProductDesigner(intent.getStringExtra(EXTRA_PRODUCT)), object : ApiCallback {
            override fun onSuccess(data: Any) {
                val json = data as JSONObject
                // A response whose "result" is false or missing goes to onFailure with its "error"
                // text, so nothing is loaded and only a toast shows.
                if (!json.optBoolean("result")) return onFailure(json.optString("error"))
                TemplateManager.getInstance().load(json.getJSONObject("data"))
                // "select_designer_welcome" wins over "designer_welcome"; with neither page, the
                // template list shows directly.
                val welcome = TemplateManager.getInstance().run { getPage("select_designer_welcome") ?: getPage("designer_welcome") }
                // The reply can arrive after the activity began finishing, so nothing is shown
                // then; commitAllowingStateLoss lets the replace run even after state was saved.
                if (!isFinishing) show(if (welcome != null) DesignerWelcomeFragment() else MDSelectTemplateFragment())
            }

            override fun onFailure(msg: String) {
                Toast.makeText(this@MDUpsellTemplateActivity, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {}
        })
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss()
    }

    fun showTemplates() = show(MDSelectTemplateFragment())

    /** Shows the designer page of the template (by its "designer" kind) over the template list. */
    fun openTemplate(templateId: String) {
        currentTemplateId = templateId
        val kind = TemplateManager.getInstance().templates[templateId]?.json?.optString("designer")
        // A template with no "designer" kind, or a kind missing from designers, leaves the current
        // page as it is, though currentTemplateId is still updated.
        val page = designers[kind]?.invoke() ?: return
        page.arguments = Bundle().apply { putString("templateId", templateId) }
        // The back stack entry, named by the template id, lets Back return to the welcome page or
        // list underneath.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, page).addToBackStack(templateId).commitAllowingStateLoss()
    }

    fun closeAndFinish() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_PRODUCT = "product_code"
        /**
         * Factories rather than instances, so each opening gets a new fragment.
         */
        private val designers: Map<String, () -> Fragment> = mapOf(
            "form_preview" to { DynamicFormPreviewFragment() },
            "pcu_form" to { DynamicPCUViewFormFragment() },
            "scrollable" to { DynamicScrollableFragment() },
        )
    }
}
