package com.zalrolix.screens.mydeals.upsell.product.dynamic.page


import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity
import ii.FormModel
import templatemodel.ParamsSource
import java.io.File
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoro.jallator.workflow.pages.edit.ImageTouchView
import bh.ProductRegistry
import bh.SkuCatalog
import bh.SkuLookup
import bh.SkuManager
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.MDBaseFragment
import com.zalrolix.screens.mydeals.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.views.pcuview.PCUView
import designer.DesignerViewModel
import device.DeviceUtils
import dynamicitem.DynamicItemManager
import ij.TemplateItem
import templates.TemplateManager

/**
 * A page of a product designer for one template's design (argument "templateId"): the product
 * preview of the design in [previewContainer], the photos in [photoView], a continue button.
 * Pages fill in the views and the steps they need.
 */
abstract class DynamicFragment : MDBaseFragment() {
    val templateId: String get() = requireArguments().getString("templateId")!!
    lateinit var rootView: View
    lateinit var titleView: TextView
    lateinit var photoView: ViewGroup
    lateinit var continueButton: Button
    lateinit var previewContainer: ViewGroup
    lateinit var progressView: View
    lateinit var pageConfig: TemplateManager.PageConfig
    lateinit var currentPage: ProductRegistry.Page
    lateinit var mPCUView: PCUView
    lateinit var designerViewModel: DesignerViewModel
    /** The design shown, once the page can show it. */
    val dynamicPage: DynamicItem? get() = if (canShowPage()) DynamicItemManager.getInstance().getItem(templateId) else null
    var bannerReady = false
    var ready = false
    var cartReady = false
    private var progress: ProgressDialog? = null
    val hostActivity: MDBasePCUActivity? get() = activity as? MDBasePCUActivity

    // the form designers' page: preview, form controls, call-to-action views
    var currentFormModel: FormModel? = null
    var formModel: FormModel? = null
    lateinit var subtitleView: TextView
    lateinit var hintView: TextView
    val previewHandler = Handler(Looper.getMainLooper())
    val viewModel: DesignerViewModel? get() = activity?.let { ViewModelProvider(it)[DesignerViewModel::class.java] }
    open val shouldHideDefaultCta: Boolean get() = false

    /**
     * The form designer's page: the preview area, the form controls (layout_ctrls),
     * the hint, the call to action (title) and subtitle; null when the page can't show.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!canShowPage()) return null
        val root = inflater.inflate(R.layout.md_fragment_dynamic, container, false)
        rootView = root
        previewContainer = root.findViewById(R.id.preview_container)
        progressView = previewContainer
        photoView = previewContainer
        titleView = root.findViewById(R.id.title_view)
        continueButton = titleView as Button
        subtitleView = root.findViewById(R.id.subtitle_view)
        hintView = root.findViewById(R.id.hint_view)
        if (shouldHideDefaultCta) continueButton.visibility = View.GONE
        continueButton.setOnClickListener { if (canProceed(true, false, false)) validateAndSubmit() }
        previewContainer.post { if (isAdded) setupPreviewView(previewContainer.height, previewContainer.width, false) }
        return root
    }

    /** Builds the preview in the preview area, once it has its size. */
    open fun setupPreviewView(h: Int, w: Int, isCustom: Boolean) {}
    open fun isItemSupported(item: DynamicItem) = true
    open fun canProceed(isAdd: Boolean, useDefaultText: Boolean, isEditor: Boolean) = true
    open fun validateAndSubmit(): Boolean = submit()

    /** The design is done: it is marked ready, and the flow goes on (or the designer closes). */
    fun submit(): Boolean {
        dynamicPage?.ready = true
        hostActivity?.showNextPage() ?: (activity as? MDUpsellTemplateActivity)?.closeAndFinish()
        return true
    }

    fun attachFile(file: File) {
        dynamicPage?.previewImages?.add(file)
    }

    /** The view settings of the design's preview: its overlay's address, by view name. */
    open fun getViewParamsMap(viewName: String, width: Int, height: Int, paramsSource: ParamsSource): HashMap<String, PCUView.ViewParams> {
        val item = DynamicItemManager.getInstance().getItem(templateId)
        val template = TemplateManager.getInstance().getTemplate(templateId)
        val overlay = TemplateManager.getInstance().getOverlay(TemplateManager.getInstance().getLayout(templateId, item.layoutId).overlay, template)
        return hashMapOf(viewName to PCUView.ViewParams(overlay.url))
    }

    /** Puts the design's preview, with its overlay as the view settings say, in the preview area. */
    fun setupOverlayView() {
        val width = previewContainer.width.takeIf { it > 0 } ?: DeviceUtils.getScreenWidth(requireContext())
        mPCUView = PCUView(requireContext()).also { it.viewParams = getViewParamsMap("overlay", width, width, ParamsSource.ITEM) }
        previewContainer.removeAllViews()
        previewContainer.addView(mPCUView, ViewGroup.LayoutParams(width, width))
        mPCUView.bind(DynamicItemManager.getInstance().getItem(templateId), width, width)
    }

    /** The call to action is usable while the design can go on; without a handler (page hidden) it is not. */
    fun setupCta(handler: Handler?) {
        continueButton.isEnabled = handler != null && canProceed(true, false, false)
    }

    /** The call to action usable as given, or as the design allows when null. */
    fun refreshCtaState(enabled: Boolean?) {
        continueButton.isEnabled = enabled ?: canProceed(true, false, false)
    }

    val defaultCtaState: Boolean? get() = null

    /** Whether the design has form values of its own to preview (else samples are shown until it has). */
    val isCustomPreview: Boolean get() = dynamicPage?.formJson != null

    /** The SKU chosen for the design, or the product's first. */
    fun currentSelection(): SkuCatalog.Sku = SkuManager.getInstance().config.skuList.let { skus -> skus.firstOrNull { it.key == TemplateManager.getInstance().selectedSku } ?: skus.first() }

    /** Whether the product data has this page's template. */
    fun canShowPage() = TemplateManager.getInstance().templates.containsKey(arguments?.getString("templateId"))

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    /** The continue button takes the flow on to the offer's next page. */
    open fun initViews(view: View) {
        if (this::continueButton.isInitialized && !continueButton.hasOnClickListeners()) {
            continueButton.setOnClickListener { hostActivity?.showNextPage() }
        }
    }

    open fun isPageReady() = true
    fun isBannerLoaded() = bannerReady
    open fun showBanner(immediate: Boolean) {}
    open fun loadBanner() {}
    open fun onReady() {
        ready = true
    }
    open fun setLoading(loading: Boolean) {
        progressView.visibility = if (loading) View.VISIBLE else View.GONE
    }
    open fun refreshHeader() {}
    open fun refreshFooter() {}
    open fun refreshPage() {
        refreshHeader()
        refreshFooter()
    }
    open fun layoutTemplate(container: ViewGroup, page: TemplateItem, maxPages: Int, pageIndex: Int, count: Int) {}
    open fun placePhoto(item: SkuLookup.SkuInfo, bitmap: Bitmap, container: ViewGroup, params: ViewGroup.LayoutParams, imageView: ImageTouchView, fill: Boolean) {}
    open fun createSlotListener(): PCUView.SlotListener? = null

    /** Shows the page: its header and footer, then marks it ready. */
    fun loadPage() {
        refreshPage()
        if (isPageReady()) onReady()
    }

    fun bindSlots() = loadSlots()

    /** Puts the design's product preview in the preview area. */
    fun loadSlots() {
        val item = dynamicPage ?: return
        val width = previewContainer.width.takeIf { it > 0 } ?: DeviceUtils.getScreenWidth(requireContext())
        mPCUView = PCUView(requireContext()).also { it.slotListener = createSlotListener() }
        previewContainer.removeAllViews()
        previewContainer.addView(mPCUView, ViewGroup.LayoutParams(width, width))
        mPCUView.bind(item, width, width)
    }

    /** The cart's photos, small, in the photo strip. */
    fun bindPhotos() {
        photoView.removeAllViews()
        val size = DeviceUtils.dp2px(56f)
        for (cartItem in MDCart.getInstance().cartItems) {
            val thumb = ImageView(requireContext()).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            cartItem.localPath?.let { BitmapFactory.decodeFile(it) }?.let { thumb.setImageBitmap(it) }
            photoView.addView(thumb, LinearLayout.LayoutParams(size, size).apply { marginEnd = DeviceUtils.dp2px(4f) })
        }
    }

    fun bindPlaceholder() {
        photoView.removeAllViews()
        photoView.addView(ImageView(requireContext()).apply { setImageResource(R.drawable.md_banner_placeholder) })
    }

    fun showProgress() {
        if (progress == null) progress = ProgressDialog(requireContext()).apply { setMessage(getString(R.string.TXT_LOADING)); setCancelable(false) }
        progress?.show()
    }

    fun dismissProgress() {
        progress?.dismiss()
    }

    /** Ends the offer through its host. */
    fun finishFlow() {
        dismissProgress()
        hostActivity?.finishOffer() ?: activity?.finish()
    }
}
