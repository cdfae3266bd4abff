/*
 * Shows a product detail page whose options come from the view model as a tree of SeriesViewData:
 * each top-level series becomes a horizontal row in llCategories, and choosing an entry can open a
 * nested row of that entry's children beneath it. The view model's selectedItem drives the image
 * pager, indicator, name and HTML description, while a null selection restores the default pager
 * and add-photo label. In selectMode ordinal 1, a row tap calls viewModel.select and builds the
 * child row. onSelectItem in turn clicks the matching top-level row, so a selection made elsewhere
 * also expands its children. A collapsible info panel, toggled by ivExpand, is driven by
 * loadingState.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page.detail

import android.animation.ObjectAnimator
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import bh.EventParams
import bi.SeriesViewData
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.MDBaseStateFragment
import com.zalrolix.views.MyBulletSpan
import designer.DesignerViewModel
import di.PcuImage
import di.SerialPcuAdapter
import di.SerialPcuViewModel
import flow.FlowViewModel
import jc.UpsellViewModel
import kg.FragmentPcuDetailBinding
import com.alnoro.jallator.AppContext
import xg.observePageState
import yj.resourceToString
import yj.toVisibility
import za.notNullOrEmpty
import java.util.Locale

class SerialPcuDetailFragment : MDBaseStateFragment() {

    lateinit var binding: FragmentPcuDetailBinding
    lateinit var viewModel: SerialPcuViewModel
    lateinit var flowViewModel: FlowViewModel
    lateinit var designerViewModel: DesignerViewModel

    /**
     * Makes fromHtml end each list and list item with a line break, so description bullets start
     * on their own lines.
     */
    private val htmlFlags = HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
    /**
     * Pager adapter for the selected item's images; it uses mode 0 here, while addCategoryView
     * uses 1 for colour rows and 2 for other option rows.
     */
    private val adapter = SerialPcuAdapter(0)
    /**
     * Holds the expanded state of the info panel, not data loading; it starts true, so the panel
     * opens with its animation when first observed, and ivExpand flips it.
     */
    private var loadingState = MutableLiveData(true)

    override fun trackPage() {
        HashMap(EventParams.baseParams())
    }

    override fun release() {

    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentPcuDetailBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(this).get(SerialPcuViewModel::class.java)

        // Only a non-null fromUpsell from the activity-scoped upsell model overrides the fragment
        // view model's own value.
        ViewModelProvider(requireActivity()).get(UpsellViewModel::class.java).fromUpsell.value?.let {
            viewModel.fromUpsell = it
        }

        flowViewModel = ViewModelProvider(requireActivity()).get(FlowViewModel::class.java)
        viewModel.flowViewModel = flowViewModel

        designerViewModel = ViewModelProvider(requireActivity()).get(DesignerViewModel::class.java)

        setOverlayColor()

        binding.vp.setCurrentItem(0, false)

        // initData runs before the observers are attached; LiveData hands each new observer the
        // latest value on registration, so values set here still reach the views.
        viewModel.initData()
        binding.vp.adapter = adapter

        loadingState.observe(viewLifecycleOwner) { toggleInfoVisable(it) }
        observePageState(viewModel.pageState)
        // Every pageState emission empties the category rows, while the series observer below only
        // appends, so the rows are rebuilt from the next series list.
        viewModel.pageState.observe(viewLifecycleOwner) { binding.llCategories.removeAllViews() }
        val uiData = viewModel.uiData
        uiData.price.observe(viewLifecycleOwner) { binding.tvPrice.text = it }
        uiData.series.observe(viewLifecycleOwner) { list -> list.forEach { addCategoryView(it, null) } }
        uiData.selectionPrice.observe(viewLifecycleOwner) { binding.tvSelectionPrice.text = it }
        uiData.error.observe(viewLifecycleOwner) { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        uiData.freePhoto.observe(viewLifecycleOwner) { binding.btnAddPhoto.text = it }
        uiData.addToCart.observe(viewLifecycleOwner) { binding.btnAddToCart.isEnabled = it }
        uiData.buyNow.observe(viewLifecycleOwner) { binding.btnBuyNow.isEnabled = it }
        // A null selection restores the default pager view; otherwise the chosen entry fills the
        // pager, name and description.
        viewModel.selectedItem.observe(viewLifecycleOwner) {
            if (it == null) clearSelect() else onSelectItem(it)
        }

        var loadingDialog: Dialog = ProgressDialog(requireActivity())
        loadingDialog.setTitle(AppContext.getResource().getString(R.string.app_loading))
        viewModel.loading.observe(viewLifecycleOwner) {
            if (it == true) loadingDialog.show() else loadingDialog.dismiss()
        }
        // Dismisses the progress dialog when the view is destroyed, so it does not stay attached
        // to a window whose fragment view is gone.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) loadingDialog.dismiss()
        })

        binding.ivExpand.setOnClickListener {
            loadingState.value = loadingState.value != true
        }

        binding.btnAddPhoto.setOnClickListener {
            viewModel.produceSelectAddPhotoPageId()
        }

        return binding.root
    }

    /**
     * Builds one option row for data's children and either appends it to llCategories (view null)
     * or makes it the only nested row inside view's llSubCategory. Example: a top-level "Colour"
     * series with three children yields a row using adapter mode 1. In select mode 1, tapping its
     * second child sets selectedPosition to 1, selects that child and recursively adds the child's
     * own children beneath the row.
     */
    fun addCategoryView(data: SeriesViewData, view: SeriesPcuCategoryView?) {
        // Entries without children get no row, so the recursion stops at leaves.
        if (data.children.size < 1) {
            return
        }
        val categoryView = SeriesPcuCategoryView(requireContext(), null)
        // The tag lets onSelectItem find the top-level row for a series with findViewWithTag.
        categoryView.tag = data
        val categoryAdapter = when (data.type.lowercase(Locale.ROOT)) {
            "color", "colour" -> SerialPcuAdapter(1)
            else -> SerialPcuAdapter(2)
        }
        categoryView.setRecyclerViewAdapter(categoryAdapter)
        // Only select mode ordinal 1 wires taps; in other modes the rows get no click handler
        // here.
        when (viewModel.selectMode.ordinal) {
            1 -> categoryAdapter.onItemClick = { item ->
                categoryView.selectedPosition = data.children.indexOf(item)
                viewModel.select(item)
                addCategoryView(item, categoryView)
            }
            else -> {}
        }
        // Reading the lateinit adapter throws if it was never set; runCatching turns that into a
        // check failure with this message.
        check(runCatching { categoryView.adapter }.isSuccess) {
            "please call setRecyclerViewAdapter before call this method"
        }
        categoryView.data = data
        categoryView.binding.tvTitle.text = data.label
        val labelVisibility = data.label.notNullOrEmpty().toVisibility()
        categoryView.binding.tvTitle.visibility = labelVisibility
        categoryView.binding.divider.visibility = labelVisibility
        categoryView.adapter.setItems(data.children)
        if (view == null) {
            binding.llCategories.addView(categoryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            // Clearing the nested container first keeps at most one child row under each parent
            // row.
            view.binding.llSubCategory.removeAllViews()
            val subContainer = view.binding.llSubCategory
            subContainer.visibility = View.VISIBLE
            subContainer.addView(categoryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun clearSelect() {
        binding.vp.visibility = View.VISIBLE
        binding.indicator.visibility = View.VISIBLE
        binding.layoutSelected.visibility = View.GONE
        binding.btnAddPhoto.text = R.string.TXT_ADD_FREE_PHOTO.resourceToString()
    }

    private fun onSelectItem(item: SeriesViewData) {
        val images = ArrayList<PcuImage>()
        // Null images leave the pager empty.
        item.images?.forEach { images.add(PcuImage(it)) }
        adapter.setItems(images)
        // The indicator only appears for more than one image; INVISIBLE rather than GONE keeps its
        // space in the layout.
        if (adapter.itemCount > 1) {
            binding.indicator.visibility = View.VISIBLE
            val indicator = binding.indicator
            indicator.setViewPager(binding.vp)
            // Resets both the pager and the indicator to the first image of the new item.
            val pager = indicator.viewPager ?: throw IllegalStateException("ViewPager has not been bound.")
            pager.setCurrentItem(0, false)
            indicator.currentPage = 0
            indicator.invalidate()
        } else {
            binding.indicator.visibility = View.INVISIBLE
        }
        item.description.notNullOrEmpty { binding.tvDescription.text = parseHtml(it) }
        item.name.notNullOrEmpty { binding.tvName.text = it }
        // Only selections whose parent is the root series sync back to a top-level row, so a
        // selection coming from the view model also expands that row's children.
        if (item.parent == viewModel.rootSeries) {
            val view = binding.llCategories.findViewWithTag<View>(item.parent) as SeriesPcuCategoryView?
            if (view != null) {
                val index = view.data.children.indexOf(item)
                // onItemClick sets selectedPosition before calling select, so if the selection
                // comes back here the index already matches and no second click is posted.
                if (index != view.selectedPosition) {
                    view.recyclerView.scrollToPosition(index)
                    // Posted so the click runs after the scroll has laid out the holder; if the
                    // holder is still absent, the lookup yields null and nothing happens.
                    view.recyclerView.post {
                        view.recyclerView.findViewHolderForAdapterPosition(index)?.itemView?.performClick()
                    }
                }
            }
        }
    }

    /**
     * Converts the description HTML and swaps each platform BulletSpan for MyBulletSpan over the
     * same range. If that throws, it falls back to the unmodified fromHtml result, and then to the
     * raw string.
     */
    private fun parseHtml(html: String): CharSequence {
        return try {
            val builder = SpannableStringBuilder(HtmlCompat.fromHtml(html, htmlFlags))
            val spans = builder.getSpans(0, builder.length - 1, BulletSpan::class.java)
            if (spans != null) {
                for (span in spans) {
                    val spanStart = builder.getSpanStart(span)
                    val spanEnd = builder.getSpanEnd(span)
                    builder.removeSpan(span)
                    builder.setSpan(MyBulletSpan(75, 25, 14), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            builder
        } catch (e: Throwable) {
            try {
                HtmlCompat.fromHtml(html, htmlFlags)
            } catch (e1: Throwable) {
                html
            }
        }
    }

    /**
     * The arrow rotates from 0 to 180 degrees over 400 ms while the panel fades in over 200 ms,
     * and both run in reverse when hiding.
     */
    private fun toggleInfoVisable(visible: Boolean) {
        if (visible) {
            binding.layoutInfo.visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(binding.ivExpand, "rotation", 0f, 180f)
            animator.duration = 400L
            animator.start()
            val animator2 = ObjectAnimator.ofFloat(binding.layoutInfo, "alpha", 0f, 1f)
            animator2.duration = 200L
            animator2.start()
            // Posts requestLayout so the panel is measured again after it has become visible.
            Handler().post { binding.layoutInfo.requestLayout() }
        } else {
            val animator = ObjectAnimator.ofFloat(binding.ivExpand, "rotation", 180f, 0f)
            animator.duration = 400L
            animator.start()
            val animator2 = ObjectAnimator.ofFloat(binding.layoutInfo, "alpha", 1f, 0f)
            animator2.duration = 200L
            animator2.start()
            // The panel becomes GONE only when the fade-out completes and it was not reopened
            // meanwhile, so a tap during the fade leaves it visible.
            animator2.addUpdateListener {
                if (it.animatedFraction >= 1f && loadingState.value != true) binding.layoutInfo.visibility = View.GONE
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment is shown again, the pager returns to the first page, the data
        // reloads and the designer state resets to step 1, not editing.
        if (!hidden) {
            binding.vp.setCurrentItem(0, false)
            viewModel.initData()
            designerViewModel.currentStep.value = 1
            designerViewModel.isEditing.value = false
        }
    }

}
