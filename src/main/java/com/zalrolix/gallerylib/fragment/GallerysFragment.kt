/*
 * Shows a horizontal row of gallery sources above a non-swipeable ViewPager2 of per-source
 * container pages, plus a floating "photo eye" thumbnail and count for the current photo
 * selection. Both adapters are built from the same viewModel source list, so a source's index in
 * the row is also its pager position; selectSource and onSignInFailure rely on this. The fragment
 * listens to shared static registries: selection and page-state listeners from onCreate to
 * onDestroy, task, tutorial and scroll listeners from onStart to onStop. Selection events are
 * coalesced through a main-thread Handler before the eye is redrawn. Restoring a saved page waits
 * in a coroutine for the pager's child fragment before opening a secondary page.
 */
package com.zalrolix.gallerylib.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.zalrolix.easytiles.ww.R
import id.SourceAdapter
import id.GalleryPagerAdapter
import kotlinx.coroutines.launch
import listener.ThumbnailRequestListener
import display.ActivitySizeConfig
import display.SizeConfig
import display.DefaultSizeConfig
import lf.DefaultAlbumRegistry
import lf.GallerySelectRegistry
import lf.PageStateStore
import lf.ScrollListenerRegistry
import lf.SelectAllRegistry
import lf.SelectedPhotoManager
import lf.SelectedSourceStore
import lf.TaskQuery
import lf.TutorialPopup
import model.GalleryBean
import model.GallerySource
import model.PageType
import model.SourceAnalytics
import model.SourceItem
import od.GallerysBinding
import org.json.JSONObject
import util.ResourceHelper
import util.ResourceHelper.awaitFragmentAdded
import tracking.Analytics
import zf.GalleryViewModel
import ag.PageIndexer
import core.ActivityTracker
import e2.PhotoEyeFlags
import java.text.NumberFormat

open class GallerysFragment : BaseBindingFragment<GallerysBinding>(),
    TaskQuery.Listener,
    SelectedPhotoManager.Listener,
    PageStateStore.Listener,
    GallerySelectRegistry.Listener,
    SelectAllRegistry.Listener,
    SelectAllRegistry.PageListener,
    TutorialPopup.Listener,
    ScrollListenerRegistry.Listener {

    /**
     * Its getGallerySources() order fixes both the source row and the pager pages, so index i in
     * one is page i in the other.
     */
    private val viewModel: GalleryViewModel by viewModels()

    private lateinit var adapter: SourceAdapter

    /**
     * Remembers the target of the last eye animation, so repeated hide or show calls return early
     * instead of restarting the fade.
     */
    private var showingPhotoEye: Boolean = true
    private val SHOW_DURATION_MILLIS: Long = 300
    private val HIDE_DURATION_MILLIS: Long = 250

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): GallerysBinding =
        GallerysBinding.inflate(inflater, container, false)

    /**
     * Computed on first thumbnail load, not at construction, because requireActivity() throws
     * until the fragment is attached; its width and height size every eye thumbnail request.
     */
    private val photoSizeConfig: SizeConfig by lazy {
        requireActivity().let { host ->
            when (host) {
                is Activity -> ActivitySizeConfig(host)
                else -> ActivityTracker.currentActivity?.let { ActivitySizeConfig(it) }
                    ?: DefaultSizeConfig()
            }
        }
    }

    /**
     * Runs on the main looper so handlers may touch views. Senders call removeMessages before
     * sendEmptyMessageDelayed, so a burst of events inside the delay produces one refresh.
     * Returning true marks the message handled.
     */
    private val mHandler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            MSG_SET_FLOATING_VIEW -> {
                setFloatingSelectedView()
                true
            }

            MSG_REFRESH_FLOATING_VIEW -> {
                updatePhotoEyeMargin()
                true
            }

            else -> false
        }
    }

    /**
     * Order matters: selectSource reads the lateinit adapter, so it would throw before
     * initSourceList, and setCurrentItem needs the pager adapter from initGalleryList. With no
     * sources, nothing is selected.
     */
    override fun init() {
        initSourceList()
        initGalleryList()
        initSelectedView()

        viewModel.getGallerySources().firstOrNull()?.let {
            selectSource(it.source, needScroll = false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Each registry list is shared and static, so every add, remove and iteration locks the
        // list object itself.
        synchronized(TaskQuery.listeners) {
            TaskQuery.listeners.add(this)
        }
        TutorialPopup.register(this)
        synchronized(ScrollListenerRegistry.listeners) {
            ScrollListenerRegistry.listeners.add(this)
        }
        // Refreshes the eye 200 ms after each start; any pending refresh is dropped first so only
        // one runs.
        mHandler.removeMessages(MSG_SET_FLOATING_VIEW)
        mHandler.sendEmptyMessageDelayed(MSG_SET_FLOATING_VIEW, 200)
    }

    /** Hands the host's activity results on to the sign-in pages waiting for one. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        lf.SignInListenerRegistry.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Mirrors onStart, so these listeners get events only between start and stop.
     */
    override fun onStop() {
        super.onStop()
        synchronized(TaskQuery.listeners) {
            TaskQuery.listeners.remove(this)
        }
        TutorialPopup.unregister(this)
        synchronized(ScrollListenerRegistry.listeners) {
            ScrollListenerRegistry.listeners.remove(this)
        }
    }

    /**
     * Set by selectAllClicked/deselectAllClicked, and only while resumed; onSelectedChanged
     * consumes them to redraw the eye at once instead of waiting for the delayed refresh.
     */
    private var isSelectAllClicked = false
    private var isDeselectAllClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime, including while the view is gone, which is
        // why callbacks reach views only through viewBinding?.
        synchronized(SelectedPhotoManager.listeners) {
            SelectedPhotoManager.listeners.add(this)
        }
        synchronized(PageStateStore.listeners) {
            PageStateStore.listeners.add(this)
        }
        synchronized(SelectAllRegistry.listeners) {
            SelectAllRegistry.listeners.add(this)
        }
        synchronized(SelectAllRegistry.pageListeners) {
            SelectAllRegistry.pageListeners.add(this)
        }
        synchronized(GallerySelectRegistry.listeners) {
            GallerySelectRegistry.listeners.add(this)
            // The priority is stored per fragment instance and is removed with the listener in
            // onDestroy, so the map holds no entry for a destroyed fragment.
            GallerySelectRegistry.priorities[this] = 10
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        synchronized(SelectedPhotoManager.listeners) {
            SelectedPhotoManager.listeners.remove(this)
        }
        synchronized(PageStateStore.listeners) {
            PageStateStore.listeners.remove(this)
        }
        synchronized(SelectAllRegistry.listeners) {
            SelectAllRegistry.listeners.remove(this)
        }
        synchronized(SelectAllRegistry.pageListeners) {
            SelectAllRegistry.pageListeners.remove(this)
        }
        synchronized(GallerySelectRegistry.listeners) {
            GallerySelectRegistry.listeners.remove(this)
            GallerySelectRegistry.priorities.remove(this)
        }
    }

    /**
     * Example: tapping select-all while resumed sets isSelectAllClicked; the following selectAll
     * callback redraws immediately, clears the flag, and still schedules the usual redraw 200 ms
     * later.
     */
    private fun onSelectedChanged() {
        if (isSelectAllClicked) {
            setFloatingSelectedView()
            isSelectAllClicked = false
        }
        if (isDeselectAllClicked) {
            setFloatingSelectedView()
            isDeselectAllClicked = false
        }
        mHandler.removeMessages(MSG_SET_FLOATING_VIEW)
        mHandler.sendEmptyMessageDelayed(MSG_SET_FLOATING_VIEW, 200)
    }

    private fun initSourceList() {
        val sources = viewModel.getGallerySources().toMutableList()
        // The cast sits in a try, so a position outside data or a non-SourceItem yields null and
        // the click is ignored. Only items with saveOnSelect persist their source before
        // switching.
        adapter = SourceAdapter(sources).apply {
            itemClickListener = { adapter, _, position ->
                val item = try {
                    adapter.data[position] as SourceItem
                } catch (e: Exception) {
                    null
                }
                if (item != null) {
                    if (item.saveOnSelect) {
                        SelectedSourceStore.save(item.source)
                    }
                    selectSource(item.source, needScroll = true)
                }
            }
        }
        // Horizontal and not reversed, so row position 0 is the leftmost source.
        viewBinding?.rvGallerySource?.apply {
            layoutManager = LinearLayoutManager(
                this@GallerysFragment.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )

            adapter = this@GallerysFragment.adapter
        }
    }

    /**
     * A source missing from the row (index -1) leaves the row, pager and analytics untouched. The
     * pager jumps without animation. The tap event is logged only when SourceAnalytics gives a
     * non-null, non-empty value.
     */
    fun selectSource(sourceType: GallerySource, needScroll: Boolean = false) {
        val selectedIndex = adapter.data.indexOfFirst { (it as SourceItem).source == sourceType }

        if (selectedIndex >= 0) {
            adapter.select(selectedIndex)
            if (needScroll) {
                viewBinding?.rvGallerySource?.smoothScrollToPosition(selectedIndex)
            }
            viewBinding?.vpGallery?.setCurrentItem(selectedIndex, false)
            SourceAnalytics.eventPropertyValue(sourceType)?.takeIf { it.isNotEmpty() }?.let { source ->
                Analytics.logger?.log(
                    "PhotoSelection.Source.Tapped",
                    JSONObject(mapOf("Source" to source))
                )
            }
        } else {
            return
        }
    }

    /**
     * Runs at most once per fragment instance. The guard is shared with enterPreviousOrderAlbum,
     * so whichever runs first wins. The flag is set right after launch, before the coroutine
     * finishes. It stays false if the pager adapter is not a GalleryPagerAdapter.
     */
    override fun restorePageState(sourceType: GallerySource, targetPageId: String?, args: Bundle?, scrollTo: Int) {
        if (isPageStateRestored) {
            return
        }
        selectSource(sourceType, needScroll = true)

        val fragmentIndex = adapter.data.indexOfFirst { (it as SourceItem).source == sourceType }

        val adapter = viewBinding?.vpGallery?.adapter
        if (adapter is GalleryPagerAdapter) {
            lifecycleScope.launch {
                // ViewPager2 tags its page fragments as "f" + item id
                val fragment = awaitFragmentAdded(childFragmentManager, "f${fragmentIndex.toLong()}") as BaseGalleryContainerFragment
                fragment.awaitMainPageAdded()
                // With no target page, an InstagramFragment's main page is scrolled directly; a
                // negative scrollTo skips the scroll.
                if (fragment.javaClass.simpleName == "InstagramFragment" && targetPageId.isNullOrEmpty()) {
                    val mainPage = fragment.childFragmentManager.findFragmentByTag(fragment.mainPageClass.simpleName)
                    if (mainPage is PageIndexer && scrollTo >= 0) {
                        mainPage.scrollToPosition(scrollTo)
                    }
                }
                if (!targetPageId.isNullOrEmpty()) {
                    fragment.showSecondaryPage(targetPageId, scrollTo, args)
                }
            }
            isPageStateRestored = true
        }
    }

    /**
     * The blur bar is hidden only on a secondary page, unless keepBlurVisible forces it on.
     * Example: PAGE_SECONDARY with keepBlurVisible false gives GONE. While visible with a tab bar,
     * blur is disabled and the bottom line is hidden. A sign-in page hides the eye; other pages
     * redraw it at once.
     */
    override fun pageTypeChanged(source: GallerySource, page: PageType, id: String?, hasTabBar: Boolean) {
        this.hasTabBar = hasTabBar
        viewBinding?.blurView?.visibility = if (PageStateStore.keepBlurVisible || page != PageType.PAGE_SECONDARY) {
            View.VISIBLE
        } else View.GONE
        viewBinding?.blurView?.let {
            if (it.visibility == View.VISIBLE) {
                it.setBlurEnable(!hasTabBar)
                if (hasTabBar) {
                    it.setShowBottomLine(false)
                }
            }
        }
        if (page == PageType.PAGE_SIGN_IN) {
            setSelectedViewVisible(false)
        } else {
            setFloatingSelectedView()
        }
    }
    /**
     * Read by restorePageState/enterPreviousOrderAlbum and by the blur logic; initialized at
     * construction despite the position.
     */
    private var isPageStateRestored = false
    private var hasTabBar = false

    /**
     * When the feature flag is off, the eye stays hidden and gets no click listener.
     */
    private fun initSelectedView() {
        if (!PhotoEyeFlags.photoEyeEnabled) {
            setSelectedViewVisible(false)
            return
        }
        setSelectedViewVisible(SelectedPhotoManager.size() > 0)

        viewBinding?.ivPhotoEye?.setOnClickListener {
            SelectedGalleryDialog().show(childFragmentManager, "selected_gallery")
            Analytics.sendAmplitudeEvent("PhotoSelection.Eye.Tapped")
        }
    }

    /**
     * With the flag off, the eye is forced hidden on every redraw. last() throws on an empty list,
     * so it runs only when size() is positive.
     */
    private fun setFloatingSelectedView() {
        if (!PhotoEyeFlags.photoEyeEnabled) {
            setSelectedViewVisible(false)
            return
        }
        val selectedSize = SelectedPhotoManager.size()
        setSelectedViewVisible(selectedSize > 0)
        updatePhotoEyeMargin()
        if (selectedSize > 0) {
            val bean: GalleryBean = SelectedPhotoManager.getSelectedGallerys().last()
            viewBinding?.ivPhotoEye?.let { imgView ->
                if (bean.sourceType == GallerySource.GALLERY_SOURCE_LOCAL) {
                    val requestBuilder = Glide.with(this)
                        .load(bean.iconThumbnailPath)
                    val sizeConfig = photoSizeConfig
                    val options = RequestOptions()
                        .signature(
                            MediaStoreSignature(
                                bean.galleryMimeType,
                                bean.galleryModifyTimestamp,
                                bean.galleryOrientation
                            )
                        )
                        .override(sizeConfig.width(), sizeConfig.height())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.g_ic_default_image)
                    requestBuilder
                        .apply(options)
                        .listener(ThumbnailRequestListener(bean))
                        .into(imgView)
                } else {
                    // Other sources are center-cropped, and both the original and the resized
                    // image are cached on disk.
                    val requestBuilder = Glide.with(this)
                        .load(bean.iconThumbnailPath)
                    val sizeConfig = photoSizeConfig
                    val options = RequestOptions()
                        .override(sizeConfig.width(), sizeConfig.height())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.g_ic_default_image)
                    requestBuilder
                        .apply(options)
                        .listener(ThumbnailRequestListener(bean))
                        .into(imgView)
                }
            }
            // Formatted for the default locale; for example 1234 shows as "1,234" in a US locale.
            viewBinding?.tvSelectedCount?.text = NumberFormat.getInstance().format(selectedSize)
        }
    }

    private fun setSelectedViewVisible(visible: Boolean) {
        viewBinding?.ivPhotoEye?.visibility = if (!visible) View.GONE else View.VISIBLE
        viewBinding?.tvSelectedCount?.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    /**
     * Skipped unless resumed, since the Handler may fire after the fragment has paused.
     */
    private fun updatePhotoEyeMargin() {
        if (!isResumed) return
        val bottomBarHeight = resources.getDimensionPixelSize(R.dimen.g_gallery_bottom_bar_height)
        // Example: with showBottomBar false the margin is just dp2px(26f); with it true, the bar's
        // height is added on top.
        val bottomBarMargin = if (SelectedPhotoManager.showBottomBar
        ) bottomBarHeight else 0
        viewBinding?.ivPhotoEye?.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = ResourceHelper.dp2px(26f) + bottomBarMargin
            // Reassigning layoutParams makes the view lay out again with the new margin.
            it.layoutParams = layoutParams
        }
    }

    /**
     * All selection callbacks share one path, so they share the same debounce and flags.
     */
    override fun clearAllSelected() {
        onSelectedChanged()
    }

    override fun selectedChanged(galleryBean: GalleryBean) {
        onSelectedChanged()
    }

    override fun selectAll(source: GallerySource) {
        onSelectedChanged()
    }

    override fun unselectAll(source: GallerySource) {
        onSelectedChanged()
    }

    override fun selectAllClicked(
        galleryType: GallerySource,
        galleryBeans: List<GalleryBean>,
    ) {
        // A tap recorded while not resumed is dropped, and that change gets only the delayed
        // redraw.
        if (isResumed) {
            isSelectAllClicked = true
        }
    }

    override fun deselectAllClicked(
        galleryType: GallerySource,
        galleryBeans: List<GalleryBean>,
    ) {
        if (isResumed) {
            isDeselectAllClicked = true
        }
    }

    private fun initGalleryList() {
        viewBinding?.let {
            it.vpGallery.apply {
                // Swiping is off, so the page changes only through selectSource or
                // onSignInFailure, keeping pager and row in step.
                isUserInputEnabled = false
                adapter = GalleryPagerAdapter(this@GallerysFragment, viewModel.getGallerySources().toMutableList())
            }
        }
    }

    /**
     * Returns true if it consumed the back press: first this fragment's own back stack, then the
     * current page's inner stack. Returns false to let the host handle it, including when the view
     * or page fragment is missing.
     */
    open fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        val currentItem = viewBinding?.vpGallery?.currentItem ?: return false
        val pagerAdapter = viewBinding?.vpGallery?.adapter
        if (pagerAdapter is GalleryPagerAdapter) {
            val fragment = childFragmentManager.findFragmentByTag("f${currentItem}") as? BaseGalleryContainerFragment ?: return false
            if (fragment.childFragmentManager.backStackEntryCount >= 1) {
                fragment.childFragmentManager.popBackStack()
                return true
            }
        }
        return false
    }

    /**
     * Persists and selects the local source, then notifies every DefaultAlbumRegistry listener
     * while holding its lock.
     */
    fun enterDefaultAlbum() {
        val defaultSource = GallerySource.GALLERY_SOURCE_LOCAL
        SelectedSourceStore.save(defaultSource)
        selectSource(sourceType = defaultSource, needScroll = false)
        synchronized(DefaultAlbumRegistry.listeners) {
            DefaultAlbumRegistry.listeners.forEach { it.enterDefaultAlbum() }
        }
    }

    /**
     * Unlike restorePageState there is no InstagramFragment scroll case. When detailArgs is null,
     * a bundle naming the page with the localized "in your order" string is supplied.
     */
    override fun enterPreviousOrderAlbum(sourceType: GallerySource, detailTargetPageId: String?, detailArgs: Bundle?, detailScrollPosition: Int) {
        if (isPageStateRestored) return
        selectSource(sourceType, needScroll = true)
        val fragmentIndex = adapter.data.indexOfFirst { (it as SourceItem).source == sourceType }
        val adapter = viewBinding?.vpGallery?.adapter
        if (adapter is GalleryPagerAdapter) {
            lifecycleScope.launch {
                val fragment = awaitFragmentAdded(childFragmentManager, "f${fragmentIndex.toLong()}") as BaseGalleryContainerFragment
                fragment.awaitMainPageAdded()
                if (!detailTargetPageId.isNullOrEmpty()) {
                    val nameInYourOrder = getString(R.string.g_in_your_order)
                    val args = detailArgs ?: bundleOf("param_page_name" to nameInYourOrder)
                    fragment.showSecondaryPage(detailTargetPageId, detailScrollPosition, args)
                }
            }
            isPageStateRestored = true
        }
    }

    /**
     * Falls back to the local source. Unlike selectSource, it logs no analytics and saves nothing
     * to SelectedSourceStore.
     */
    override fun onSignInFailure(source: GallerySource, e: Exception?) {
        e?.printStackTrace()

        val selectedIndex = adapter.data.indexOfFirst { (it as SourceItem).source == GallerySource.GALLERY_SOURCE_LOCAL }

        if (selectedIndex >= 0) {
            adapter.select(selectedIndex)
            viewBinding?.rvGallerySource?.smoothScrollToPosition(selectedIndex)
            viewBinding?.vpGallery?.setCurrentItem(selectedIndex, /* smoothScroll */ false)
        } else {
            return
        }
    }

    /**
     * Only the eye's margin is recomputed, 100 ms after the last change; the arguments are not
     * used.
     */
    override fun pageDataChanged(showFace: Boolean, showPose: Boolean, showOptions: Boolean) {
        mHandler.removeMessages(MSG_REFRESH_FLOATING_VIEW)
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_FLOATING_VIEW, 100)
    }

    override fun onScrollOffsetChanged(dy: Int) {
        val blurView = viewBinding?.blurView ?: return
        if (blurView.visibility == View.VISIBLE) {
            // The line appears only past 10 px with no tab bar: dy 11 shows it, dy 10 hides it.
            blurView.setShowBottomLine(dy > 10 && !hasTabBar)
        }
    }

    // hide photo eye with animation
    override fun animatedHidePhotoEye() {
        // Changes only alpha; visibility stays VISIBLE, so the visibility checks in
        // animatedShowPhotoEye still pass afterwards.
        if (!PhotoEyeFlags.photoEyeEnabled) {
            return
        }
        val photoEye: View = viewBinding?.ivPhotoEye ?: return
        val floatingSelectedText = viewBinding?.tvSelectedCount ?: return

        if (photoEye.visibility == View.VISIBLE && floatingSelectedText.visibility == View.VISIBLE) {
            if (!showingPhotoEye) {
                return
            }
            showingPhotoEye = false
            photoEye.animate().alpha(0f).setDuration(HIDE_DURATION_MILLIS).start()
            floatingSelectedText.animate().alpha(0f).setDuration(HIDE_DURATION_MILLIS).start()
        }
    }

    // show photo eye with animation
    override fun animatedShowPhotoEye() {
        // Fades back only if a hide left showingPhotoEye false and both views are still VISIBLE.
        if (!PhotoEyeFlags.photoEyeEnabled) {
            return
        }
        val photoEye: View = viewBinding?.ivPhotoEye ?: return
        val floatingSelectedText = viewBinding?.tvSelectedCount ?: return

        if (photoEye.visibility == View.VISIBLE && floatingSelectedText.visibility == View.VISIBLE) {
            if (showingPhotoEye) {
                return
            }
            showingPhotoEye = true
            photoEye.animate().alpha(1f).setDuration(SHOW_DURATION_MILLIS).start()
            floatingSelectedText.animate().alpha(1f).setDuration(SHOW_DURATION_MILLIS).start()
        }
    }

    /**
     * Handler message codes; each is debounced separately through removeMessages.
     */
    companion object {
        private const val MSG_SET_FLOATING_VIEW = 1
        private const val MSG_REFRESH_FLOATING_VIEW = 2
    }
}
