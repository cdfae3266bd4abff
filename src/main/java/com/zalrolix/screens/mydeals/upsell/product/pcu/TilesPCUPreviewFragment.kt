/*
 * Shows a preview page that lists cart items in a vertical RecyclerView backed by PreviewAdapter.
 * The cart list is copied into LiveData once, in onCreate, so later cart changes appear only if
 * something sets cartItems again. onCreateView wires the shared views and selects the first
 * pcuInfo page. Only when dynamicPage is already set does it hide progress, mark the banner ready
 * and load the page and slots. Most render hooks have empty bodies, so the header, footer, loading
 * state, layout and photo placement do nothing here.
 */
package com.zalrolix.screens.mydeals.upsell.product.pcu

import dynamicitem.DynamicItemManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import bh.SkuLookup
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.alnoro.jallator.workflow.pages.edit.ImageTouchView
import ij.TemplateItem
import kg.PreviewPageBinding
import com.alnoro.wrenda.commonlibrary.tools.Logger
import device.DeviceUtils
import yi.PreviewAdapter
import designer.DesignerViewModel
import templates.TemplateManager
import androidx.core.content.ContextCompat
import bh.ProductRegistry

class TilesPCUPreviewFragment : DynamicFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cartItems.value = MDCart.getInstance().cartItems
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!canShowPage()) {
            return null
        }
        
        // The view model is scoped to the activity, so this fragment shares one DesignerViewModel
        // instance with the activity's other fragments.
        designerViewModel = ViewModelProvider(requireActivity()).get(DesignerViewModel::class.java)
        viewBinding = PreviewPageBinding.inflate(inflater, container, false)

        rootView = viewBinding.layoutRoot
        titleView = viewBinding.tvTitle
        photoView = viewBinding.layoutPhoto
        continueButton = viewBinding.btnContinue
        previewContainer = viewBinding.layoutPreview
        progressView = viewBinding.progressBar

        viewBinding.rvItems.run {
            layoutManager = LinearLayoutManager(this@TilesPCUPreviewFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = PreviewAdapter(this@TilesPCUPreviewFragment)
        }

        val item = DynamicItemManager.getInstance().getItem(templateId)
        // As on the exit page, only the first page is used, and an empty pages list throws here.
        val page = ProductRegistry.getInstance().pcuInfo.pages[0]
        currentPage = page
        TemplateManager.getInstance().selectedItemId = templateId
        TemplateManager.getInstance().setCurrentTemplatePageId(page.pageId)

        // bannerReady must be set before showBanner runs, because otherwise that method only logs
        // and returns.
        if (null != dynamicPage) {
            progressView.visibility = View.GONE
            bannerReady = true
            showBanner(false)
            loadPage()
            bindSlots()
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // This runs only when the fragment becomes visible: the toolbar is set up, and the status
        // bar and toolbar get the order_summary_pt_pcu_text_color. Hiding the fragment leaves
        // those colors unchanged.
        if (!hidden) {
            hostActivity?.let { it.setupToolbar(it) }

            DeviceUtils.setWindowStatusBarColor(hostActivity, R.color.order_summary_pt_pcu_text_color);
            (hostActivity as BaseActivity?)?.getmToolbar()?.setBackgroundColor(
                ContextCompat.getColor(
                    hostActivity!!,
                    R.color.order_summary_pt_pcu_text_color
                )
            )
        }
    }

    /**
     * Readiness depends only on isBannerLoaded, not on the ready flag set in onReady.
     */
    override fun isPageReady(): Boolean {
        return isBannerLoaded()
    }

    /**
     * Apart from the readiness check it draws nothing, so a call made before bannerReady is set
     * only logs an error.
     */
    override fun showBanner(immediate: Boolean) {
        if (!bannerReady) {
            Logger.e("banner", " banner not ready yet ")
            return
        }
    }

    override fun onReady() {
        ready = true
    }

    override fun setLoading(loading: Boolean) {
    }

    override fun refreshHeader() {
    }

    override fun refreshFooter() {
    }

    override fun layoutTemplate(
        container: ViewGroup,
        page: TemplateItem,
        maxPages: Int,
        pageIndex: Int,
        count: Int
    ) {
    }

    override fun placePhoto(
        item: SkuLookup.SkuInfo,
        bitmap: Bitmap,
        container: ViewGroup,
        params: ViewGroup.LayoutParams,
        imageView: ImageTouchView,
        fill: Boolean
    ) {
    }

    override fun loadBanner() {
        showBanner(false)
    }

    override fun refreshPage() {
        super<DynamicFragment>.refreshPage()
    }

    override fun initViews(view: View) {
        super<DynamicFragment>.initViews(view)
    }

    lateinit var viewBinding: PreviewPageBinding
    val cartItems = MutableLiveData<List<MDCart.MDCartItem>>()

    companion object {
        // Each bounds array holds one Rect, whose arguments are left, top, right and bottom.
        val portraitBounds = arrayOf(Rect(308, 225, 799, 715))
        val landscapeBounds = arrayOf(Rect(286, 128, 1272, 1114))
        val squareBounds = arrayOf(Rect(7, 115, 1068, 1165))

        // Each offsets array holds a single row of eight ints, and zeroOffsets is all zeros.
        val zeroOffsets = arrayOf(intArrayOf(0, 0, 0, 0, 0, 0, 0, 0            ))
        val slotOffsetsA = arrayOf(intArrayOf(0, 28, -445, 0, -454, 0, 10, -206))
        val slotOffsetsB = arrayOf(intArrayOf(0, 411, -457, 203, 0, -505, 390, -176))
    }
}
