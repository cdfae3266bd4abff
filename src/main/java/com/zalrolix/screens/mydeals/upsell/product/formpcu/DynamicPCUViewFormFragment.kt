/*
 * A fragment that shows a square product preview above form controls built from the template's
 * form JSON, and rebuilds the preview overlay URL from the colors picked in that form.
 * onCreateView loads the "pcu_form_designer" form model and lets the base class inflate the
 * preview. It then moves the controls, title, subtitle and hint into a new layout. Form edits
 * store the non-empty-keyed form data as JSON in dynamicItem.formJson and post setupOverlayView to
 * previewHandler. getViewParamsMap swaps in the color-specific overlay URL. updateUrlParts must
 * run before buildPreviewUrl because urlPrefix and urlFileExtension are lateinit.
 */
package com.zalrolix.screens.mydeals.upsell.product.formpcu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout

import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.FormContainerView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.IconScrollOptions
import com.zalrolix.views.pcuview.PCUView
import kg.LayoutBinding
import dynamicitem.DynamicItemManager
import yj.DrawableFactory.drawableToFile
import formbuilder.WidgetBuilder
import formbuilder.WidgetFactory
import com.alnoro.wrenda.commonlibrary.tools.Logger
import org.json.JSONObject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import templates.TemplateManager
import ii.FormModel
import templatemodel.Overlay
import templatemodel.ParamsSource
import device.DeviceUtils
import kotlin.math.roundToInt

class DynamicPCUViewFormFragment : DynamicFragment() {

    /**
     * Width divided by height of the preview; at 1f a 1080-pixel-wide screen gives a
     * 1080-pixel-tall preview.
     */
    private val aspectRatio = 1f

    private lateinit var layoutCtrls: View
    private var formContainer: FormContainerView? = null
    private lateinit var urlPrefix: String
    private lateinit var urlFileExtension: String
    private lateinit var ctaContainer: LinearLayout
    /**
     * Holds the subscription to preview width changes; disposing it removes the global layout
     * listener it registered.
     */
    private var layoutDisposable: Disposable? = null

    companion object {
        const val NO_VALUE = 0
    }

    override fun isItemSupported(item: DynamicItem): Boolean
        = true

    override val shouldHideDefaultCta: Boolean
        get() = false

    /**
     * When the item has no preview images, a file made from the icon_fp drawable is attached
     * first; the result is whatever submit returns.
     */
    override fun validateAndSubmit(): Boolean {
        if (dynamicItem.previewImages.isEmpty()) {
            val drawableId = R.drawable.icon_fp
            val file = drawableToFile(requireContext(), drawableId)
            attachFile(file)
        }
        return submit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate; ADJUST_PAN pans the window instead of resizing it when the
        // keyboard opens.
        activity?.let { it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned before super.onCreateView, so the base class inflates with this form model
        // already in place.
        currentFormModel = TemplateManager.getInstance().getFormModel("pcu_form_designer")
        formModel = currentFormModel

        // Without a base view there is nothing to rearrange, so null is returned.
        val previewView = super.onCreateView(inflater, container, savedInstanceState)?:return null

        val layoutParams = previewView.layoutParams
        // Forces wrap-content height so the preview does not stretch to fill the new column.
        if (layoutParams == null) {
            previewView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val screenWidth: Int =  DeviceUtils.getScreenWidth(requireContext())
        this.previewContainer?.layoutParams?.width = screenWidth
        // Height is width / aspectRatio rounded, keeping the preview square at the current ratio.
        this.previewContainer?.layoutParams?.height = (screenWidth / aspectRatio).roundToInt()
        // move layoutCtrls after widget inflated.

        layoutCtrls = previewView.findViewById<View>(R.id.layout_ctrls)

        // remove from parent for later reattach to different layout.
        (layoutCtrls.parent as ViewGroup).removeView(layoutCtrls)
        (titleView.parent as ViewGroup).removeView(titleView)
        (subtitleView.parent as ViewGroup).removeView(subtitleView)
        (hintView.parent as ViewGroup).removeView(hintView)

        // llContent stacks the preview then the controls; llCtaContainer gets hint, title and
        // subtitle in that order.
        val binding = LayoutBinding.inflate(inflater)
        binding.llContent.addView(previewView)
        binding.llContent.addView(layoutCtrls)

        binding.llCtaContainer.addView(hintView)
        binding.llCtaContainer.addView(titleView)
        binding.llCtaContainer.addView(subtitleView)

        ctaContainer = binding.llCtaContainer

        // Fills the lateinit URL parts before the first overlay draw, which needs them to build
        // the URL.
        updateUrlParts()
        setupOverlayView()

        DynamicItemManager.getInstance().getItem(templateId)
        bindFormWidgets(layoutCtrls as LinearLayout)

        // Debounced edits re-evaluate enabled states and post an overlay redraw, so typing does
        // not redraw on every keystroke.
        formContainer?.setContentDebounceChangeListener{
            _, _ ->
                formContainer?.updateEnableStates()
                previewHandler.post { setupOverlayView() }
        }
        formContainer?.updateEnableStates()
        setupCta(previewHandler)

        // Drops the subscription from an earlier view before a new listener is registered on this
        // one.
        layoutDisposable?.dispose()
        // Emits the preview width on each global layout; distinctUntilChanged turns 1080, 1080,
        // 720 into 1080, 720, so the overlay redraws only when the width changes.
        layoutDisposable = Observable.create<Int> { e ->
            val listener = ViewTreeObserver.OnGlobalLayoutListener { e.onNext(previewView.width) }
            previewView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            e.setCancellable { previewView.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { setupOverlayView() }
        dynamicItem.isMargin = true

        return binding.root
    }

    override fun onDestroyView() {
        layoutDisposable?.dispose()
        layoutDisposable = null
        super.onDestroyView()
    }

    /**
     * On hide the CTA is cleared and the form is saved as JSON. On show the widgets are rebuilt
     * and the debounced listener is set again, because bindFormWidgets replaces the
     * FormContainerView that held the old listener.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super<DynamicFragment>.onHiddenChanged(hidden)
        if (hidden) {
            formContainer?.let { form ->
                setupCta(null)

                val formUserMap = form.getFormData()
                    .filter { it.key.isNotEmpty() }

                val pcuPremUserInfo = JSONObject(formUserMap).toString()

                dynamicItem.formJson = pcuPremUserInfo
            }
        } else {

            updateUrlParts()
            bindFormWidgets(layoutCtrls as LinearLayout)
            formContainer?.setContentDebounceChangeListener{
                _, _ ->
                    formContainer?.updateEnableStates()
                    previewHandler.post { setupOverlayView() }
            }

        }
    }

    /**
     * Builds a fresh FormContainerView from the template's form JSON. If that JSON is null,
     * nothing is added and formContainer keeps what it held before.
     */
    private fun bindFormWidgets(view: LinearLayout){

        // reset view as our compound view will be added or renewed.
        view.removeAllViews()

        val formDataDic = TemplateManager.getInstance().getTemplate(templateId).formJson
        if (formDataDic != null) {
            val builder = FormModel.FormModelBuilder()
            builder.json = formDataDic

            val factoryArgs = WidgetFactory.WidgetFactoryArgs(this, builder, "")
            val widgetBuilder = WidgetBuilder(factoryArgs, 2)
            // The cast throws if the builder returns any other view type.
            this.formContainer = widgetBuilder.build(view) as FormContainerView
            view.addView(formContainer)

        }
        formContainer?.updateEnableStates()
        // Every change stores the form as JSON and refreshes the CTA. Only IconScrollOptions
        // changes post a new preview right away; other edits wait for the debounced listener set
        // in onCreateView and onHiddenChanged.
        formContainer?.setContentChangeListener{
            _, view ->
                formContainer?.updateEnableStates()
                formContainer?.let { form ->
                    val formUserMap = form.getFormData()
                        .filter { it.key.isNotEmpty() }
                    val userInfo = JSONObject(formUserMap).toString()
                    dynamicItem.formJson = userInfo
                    setupCta(previewHandler)
                    if (view is IconScrollOptions) {
                         previewHandler.post { setupOverlayView() }
                    }
                }
        }
    }

    /**
     * Keeps the base map and only replaces the overlay entry's URL; without an "overlay" key the
     * map is returned unchanged.
     */
    override fun getViewParamsMap(viewName: String, width: Int, height: Int, paramsSource: ParamsSource): HashMap<String, PCUView.ViewParams> {
        val viewParamsMap = super.getViewParamsMap(viewName, width, height, paramsSource)
        viewParamsMap["overlay"]?.url = buildPreviewUrl()
        return viewParamsMap
    }

    /**
     * A null formContainer counts as invalid. The base check runs only when every form field is
     * valid.
     */
    override fun canProceed(isAdd: Boolean, useDefaultText: Boolean, isEditor: Boolean): Boolean {
        return (formContainer?.areAllValid() ?: false) && super.canProceed(isAdd, useDefaultText, isEditor)
    }

    /**
     * The template comes from the fragment's templateId, while the layout comes from the item's
     * own templateId and layoutId.
     */
    private fun getOverlay2(): Overlay {
        val template = TemplateManager.getInstance().getTemplate(templateId)
        val layout = TemplateManager.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId)
        return TemplateManager.getInstance().getOverlay(layout.overlay, template)
    }

    // Overlay URL with the selected colors appended to its prefix.
    private fun buildPreviewUrl(): String {
        val formData = formContainer?.getFormData()

        val map = formData
            ?.filter { pair -> pair.key.isNotEmpty() }

        // Background color comes before text color. For example, prefix "x/overlay" with "red",
        // "white" and extension "png" gives "x/overlay_red_white.png". With neither color set, the
        // result is "x/overlay.png".
        val sb = StringBuilder("")
        map?.get("background_color")?.let { sb.append("_$it") }
        map?.get("text_color")?.let { sb.append("_$it") }

        val newUrl = "$urlPrefix$sb.$urlFileExtension"
        Logger.d("klkl", newUrl)
        return newUrl
    }

    // Splits the overlay URL into its prefix and its file extension.
    private fun updateUrlParts() {
        // The extension is the text after the last dot; for "x/overlay.png" this gives "png" and
        // the prefix "x/overlay".
        urlFileExtension = getOverlay2().url.split(".").last()
        urlPrefix = getOverlay2().url.removeSuffix(".$urlFileExtension")
    }

    /**
     * Looked up from DynamicItemManager on every access rather than cached, so it always reflects
     * the current templateId.
     */
    val dynamicItem: DynamicItem
        get() = DynamicItemManager.getInstance().getItem(templateId)

}
