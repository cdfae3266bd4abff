/*
 * Builds a scrollable gallery page and leaves the loading of pages, the adapter and group
 * membership to subclasses. init stacks a list, a blurred header and a floating group title in a
 * frame, then requests the first page through loadData. The load-more methods settle the adapter's
 * paging state and pass each result to the shared PageStateStore load listeners. The page
 * registers with the shared stores for its lifetime, and with GallerySelectRegistry only while
 * resumed. Taps, group buttons and drags toggle items through GallerySelectRegistry, and the
 * callbacks redraw the affected rows and group headers. Everything that touches the views needs
 * init to have run first.
 */
package com.zalrolix.gallerylib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import core.ActivityTracker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.widget.BlurView
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView
import com.zalrolix.gallerylib.widget.ZalroLixRecyclerView2
import common.CoroutineScopeHolder
import com.zalrolix.fplib.workflow.selectphoto.common.GridItemDecoration
import config.GalleryConfig
import databinding.SecondPageBinding
import drive.BaseDriveAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lf.FeatureFlags
import lf.GallerySelectRegistry
import lf.PageStateStore
import lf.SelectedPhotoManager
import lf.TitleHolder
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import model.LoadStatus
import model.PageType
import photo.BasePhotoAdapter
import photo.BasePhotoProviderMultiAdapter
import util.ResourceHelper.dp
import util.ResourceHelper.dp2px
import util.ResourceHelper.getColorPrimary
import java.text.NumberFormat
import java.util.UUID
import kotlin.math.max
import kotlin.math.min

/**
 * 图库分页内容页基类。
 *
 * 子类通过 [getAdapter2] 和 [getLayoutManager2] 提供列表适配器与布局，
 * 并通过 [loadData] 分页加载数据。
 */
abstract class BaseGalleryContentPagingFragment<T : GalleryBean, NXT, RES>
    : BaseBindingFragment<ViewBinding>(), SelectedPhotoManager.Listener, GallerySelectRegistry.Listener,
    ZalroLixRecyclerView.DragSelectListener, PageStateStore.Listener, TitleHolder.Listener, CoroutineScopeHolder {

    /**
     * Vertical container inside blurView, created in init with top padding equal to the source bar
     * height and hidden until setupHeader or a subclass shows it.
     */
    lateinit var headerView: LinearLayout
    /**
     * Assigned in init, always to a ZalroLixRecyclerView2, so the ZalroLixRecyclerView2 checks in
     * the drag callbacks hold for pages built by init; reading it before init throws.
     */
    lateinit var recyclerView: ZalroLixRecyclerView
    /**
     * Overlay drawn above the list; applyInsets pads the list so its first row starts below this
     * area.
     */
    lateinit var blurView: BlurView
    /**
     * Floating group title; its tag holds the GalleryGroup currently shown and is null while
     * hidden.
     */
    lateinit var floatingAlbumView: View

    /**
     * Token for the next page; nothing in this class assigns it. onLoadMore calls loadData only
     * when it is non-null, while the adapter's load-more listener passes it even when it is null.
     */
    var pendingNextParam: NXT? = null

    /**
     * Makes the fade-in in updateFloatingViewData run once per group shown; hideFloatingView and a
     * newly tagged group both reset it.
     */
    var floatingViewAnimated = false

    /**
     * Read once from the argument key written by newArguments, falling back to an empty name when
     * there are no arguments or the key is missing.
     */
    private val albumNameLazy: String by lazy {
        arguments?.getString("param_page_name") ?: ""
    }

    /**
     * Holds the coroutine started in onDragSelectionEnd that recomputes group state;
     * onDragSelectionStart cancels it.
     */
    var loadMoreJob: Job? = null

    // 默认 4 列 Grid，子类可通过重写 getLayoutManager2() 替换
    val layoutManager = GridLayoutManager(
        ActivityTracker.context, 4
    )

    /**
     * Random per instance; onSelectionChanged and onLoadMore ignore events carrying another UUID,
     * and the load listeners receive it with each result.
     */
    val pageUUID: String = UUID.randomUUID().toString()

    /**
     * Called with null for the first page and for pull-to-refresh, and with a token for later
     * pages; loadMoreComplete, loadMoreEnd and loadMoreFail are the methods here that settle the
     * adapter's load-more state afterwards.
     */
    abstract fun loadData(pageToken: NXT?)

    /**
     * Called many times per operation, and listeners, observers and index lookups are applied to
     * whatever it returns, so it must return the same adapter instance every time.
     */
    abstract fun getAdapter2(): BaseQuickAdapter<T, BaseViewHolder>

    /**
     * Every store callback compares against this value to decide whether the event belongs to this
     * page.
     */
    abstract fun getGallerySource(): GallerySource

    /**
     * Checked in both onCreate and onDestroy to add and remove the TitleHolder listener, so the
     * value must not change during the fragment's life.
     */
    abstract fun getPageType(): PageType

    /**
     * Passed to FeatureFlags.updatePage on every resume.
     */
    open fun getPageTag(): String? = null

    // 各 Fragment 可重写以使用不同的 LayoutManager
    open fun getLayoutManager2(): RecyclerView.LayoutManager = layoutManager


    // The cloud pages are named, not imported, while they are out of the build.
    open fun isGooglePhotoMonthChild(): Boolean = javaClass.simpleName == "GooglePhotoMonthAlbumsChildPage"

    /** 子类可在此向 [headerView] 添加自定义头部 */
    open fun setupHeader() {}

    /**
     * Cleared when a drag starts on a ZalroLixRecyclerView2 and set back only at the end of the
     * coroutine in onDragSelectionEnd, so it stays false if that coroutine is cancelled first.
     */
    var dragSelectAllowed = true

    /**
     * Long-press handler: non-image items and blocked drags are ignored. On a
     * ZalroLixRecyclerView2 the branch is empty, so nothing starts here, while a plain
     * ZalroLixRecyclerView gets setDragSelectActive at the pressed position.
     */
    open fun startDragSelect(item: T, position: Int) {
        if (!item.isImageType()) {
            return
        }

        if (!dragSelectAllowed) {
            return
        }

        // ZalroLixRecyclerView2 must be matched before ZalroLixRecyclerView, because the first
        // matching branch wins.
        when (val recyclerViewBase= recyclerView) {
            is ZalroLixRecyclerView2 -> {
            }
            is ZalroLixRecyclerView -> {
                recyclerViewBase.setDragSelectActive(position)
            }
        }
    }

    /**
     * Group select button: collects the group's image items via isSameGroup, deselects them all if
     * they are all selected or the limit is met inside the group, and otherwise selects them all
     * under the local source. Example: limit 3, a group of 5 with 3 selected counts as full, so
     * all 5 are deselected.
     */
    fun selectGroupItems(group: GalleryGroup) {
        val groupRanges = getAdapter2().data.filter {
            it.isImageType() && isSameGroup(group, it)
        }

        if (SelectedPhotoManager.isAllSelected(groupRanges) || isSelectionLimitReached(groupRanges)) {
            GallerySelectRegistry.deselectAll(groupRanges)
        } else {
            GallerySelectRegistry.selectAll(GallerySource.GALLERY_SOURCE_LOCAL, groupRanges)
        }

        // Rewrites the header's allSelected and the floating title so the button text matches the
        // new selection.
        refreshGroupSelectState(group)
    }

    /**
     * Published as PageStateStore.currentPageName on each resume.
     */
    open fun getAlbumName(): String = albumNameLazy

    /** 返回全选/取消全选状态 */
    open fun getSelectAllStatus(): LoadStatus {
        // Group headers and other non-image items are left out, so they never block the "all
        // selected" result.
        val allImageGalleries = getAdapter2().data.filter { it.isImageType() }
        return if (SelectedPhotoManager.isAllSelected(allImageGalleries)) {
            LoadStatus.STATUS_CLEAR_SELECT
        } else {
            LoadStatus.STATUS_SELECT_ALL
        }
    }

    // region ===== 生命周期 =====
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each shared listener collection is guarded by locking on the collection itself; every
        // add and remove in this class does the same.
        synchronized(PageStateStore.listeners) {
            PageStateStore.listeners.add(this)
        }
        synchronized(SelectedPhotoManager.listeners) {
            SelectedPhotoManager.listeners.add(this)
        }

        // Only root pages listen to TitleHolder.
        val type = getPageType()
        if (type == PageType.PAGE_ROOT) {
            synchronized(TitleHolder.listeners) {
                TitleHolder.listeners.add(this)
            }
        }
    }

    /**
     * Mirrors onCreate so the shared stores keep no reference to a destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        synchronized(PageStateStore.listeners) {
            PageStateStore.listeners.remove(this)
        }
        synchronized(SelectedPhotoManager.listeners) {
            SelectedPhotoManager.listeners.remove(this)
        }

        val type = getPageType()
        if (type == PageType.PAGE_ROOT) {
            synchronized(TitleHolder.listeners) {
                TitleHolder.listeners.remove(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Registration runs from onResume to onPause, so this page gets GallerySelectRegistry
        // callbacks only while it is in front.
        synchronized(GallerySelectRegistry.listeners) {
            GallerySelectRegistry.listeners.remove(this)
        }
    }

    override fun onResume() {
        super.onResume()

        // Publishes which page is visible so the shared store can address events to it by source
        // and UUID.
        PageStateStore.currentSource = getGallerySource()
        PageStateStore.currentPageName = getAlbumName()
        PageStateStore.currentPageUUID = pageUUID

        synchronized(GallerySelectRegistry.listeners) {
            GallerySelectRegistry.listeners.add(this)
        }

        // Recomputes the flags, the selection summary and the select-all status for the page that
        // has just come to the front.
        FeatureFlags.updatePage(getGallerySource(), getPageType(), getPageTag(), isGooglePhotoMonthChild())
        refreshSelectionState()
        updateSelectAllStatus()

        // Selections can change while the page is paused and not receiving selection callbacks, so
        // every row is rebound to show the current marks.
        getAdapter2().notifyDataSetChanged()
    }

    /**
     * Only while resumed: publishes this page's items as the current list and reports whether any
     * image item exists, whether the class is named InstagramMainPage, and whether any selected
     * item is on this page.
     */
    fun refreshSelectionState() {
        if (!isResumed) return

        // 同步当前页数据，并上报是否含图片及是否有已选图片
        SelectedPhotoManager.currentGallerys = getAdapter2().data
        val hasImage = getAdapter2().data.firstOrNull { it.isImageType() } != null
        val hasPhoto = getSelectedPhotos(getAdapter2().data).isNotEmpty()
        FeatureFlags.update(hasImage, javaClass.simpleName == "InstagramMainPage", hasPhoto)
    }

    /**
     * Top padding is the top offset plus the source bar height, so the first row starts below the
     * overlaid header. Bottom padding is getBottomInset plus the bottom bar height while that bar
     * is shown. Example: reserved space on and the bar hidden gives dp2px(120f) at the bottom.
     * Needs recyclerView and floatingAlbumView from init.
     */
    fun applyInsets() {
        recyclerView.setPadding(
            recyclerView.paddingLeft,
            getTopOffset() + getSourceBarHeight(),
            recyclerView.paddingRight,
            getBottomInset() + (if (SelectedPhotoManager.showBottomBar) resources.getDimensionPixelSize(R.dimen.g_gallery_bottom_bar_height) else 0)
        )
        // 动态更新浮窗视图 marginTop，使其与列表顶部对齐
        val floatParams = floatingAlbumView.layoutParams as FrameLayout.LayoutParams
        // The cast holds because init inflates this view against a FrameLayout; its top margin
        // matches the list's top padding so the floating title sits on the first visible row.
        floatParams.topMargin = getTopOffset() + getSourceBarHeight()
        floatingAlbumView.layoutParams = floatParams
    }
    // endregion

    /**
     * 本页加载更多完成后刷新状态并通知监听者。
     */
    fun loadMoreComplete(data: List<T> = ArrayList()) {
        // Settles the adapter's loading state, refreshes selection state, reapplies insets because
        // the bottom bar may have changed, then hands this page's UUID and new items to every load
        // listener.
        getAdapter2().loadMoreModule.loadMoreComplete()
        updateSelectAllStatus()
        refreshSelectionState()
        applyInsets()
        // The cast succeeds for any List at runtime, since Kotlin maps both List and MutableList
        // to java.util.List; listeners receive the same list object.
        val list = data as MutableList<GalleryBean>
        synchronized(PageStateStore.loadListeners) {
            PageStateStore.loadListeners.forEach { it.onLoadMoreComplete(pageUUID, list) }
        }
    }

    fun loadMoreEnd(data: List<T> = ArrayList()) {
        // Marks the list as fully loaded and notifies the listeners with onLoadMoreEnd; the same
        // steps as loadMoreComplete otherwise.
        getAdapter2().loadMoreModule.loadMoreEnd(true)
        updateSelectAllStatus()
        refreshSelectionState()
        applyInsets()
        val list = data as MutableList<GalleryBean>
        synchronized(PageStateStore.loadListeners) {
            PageStateStore.loadListeners.forEach { it.onLoadMoreEnd(pageUUID, list) }
        }
    }

    /**
     * Unlike the other two, this sends no items and leaves the insets alone; onLoadMore later
     * retries with pendingNextParam when the status is Fail.
     */
    fun loadMoreFail() {
        // Report failure for LoadMore events
        getAdapter2().loadMoreModule.loadMoreFail()
        updateSelectAllStatus()
        refreshSelectionState()
        synchronized(PageStateStore.loadListeners) {
            PageStateStore.loadListeners.forEach { it.onLoadMoreFail(pageUUID) }
        }
    }

    /**
     * 切换单项的选中状态
     */
    open fun onItemSelected(item: T, position: Int) {
        // Tap handler; only passes the item to GallerySelectRegistry.toggle and changes no view
        // itself.
        GallerySelectRegistry.toggle(item)
    }

    /**
     * Added to the list's top padding and to the floating title's top margin.
     */
    open fun getTopOffset(): Int {
        return 0
    }

    /**
     * Returns dp2px(120f) when GalleryConfig.reserveBottomSpace is set and 0 otherwise.
     */
    open fun getBottomInset(): Int {
        var bottomInset = dp2px(120f)
        if (!GalleryConfig.reserveBottomSpace)
            bottomInset = 0
        return bottomInset
    }

    /**
     * Recounts the group's image items unless isRoot, where the existing count is kept. It then
     * sets allSelected with the same rule as selectGroupItems and returns the same group object
     * after refreshing the floating title. Example: 12 matching image items, all selected, gives
     * count 12 and allSelected true. The adapter is not notified.
     */
    fun updateSelectAllItemData(dataList: List<T>, group: GalleryGroup, isRoot: Boolean = false): GalleryGroup {
        if (!isRoot) {
            val count = dataList.count {
                it.isImageType() && isSameGroup(group, it)
            }
            group.count = count
        }

        val groupRanges = dataList.filter {
            it.isImageType() && isSameGroup(group, it)
        }

        val allSelected = SelectedPhotoManager.isAllSelected(groupRanges) ||
                isSelectionLimitReached(groupRanges)
        group.allSelected = allSelected

        updateFloatingViewData(group)
        return group
    }

    /**
     * Runs the update on the main thread, because it mutates shared group objects and views; the
     * drag-end coroutine calls it.
     */
    suspend fun awaitUpdateSelectAllItemData(
        dataList: List<T>,
        group: GalleryGroup,
        isRoot: Boolean = false
    ): GalleryGroup = withContext(Dispatchers.Main) {
        updateSelectAllItemData(dataList, group, isRoot)
    }

    /**
     * Pushes the page's select-all state to SelectedPhotoManager, only while resumed.
     */
    fun updateSelectAllStatus() {
        if (!isResumed) return

        val status = getSelectAllStatus()

        if (isResumed)
            SelectedPhotoManager.update(getGallerySource(), status)
    }

    /**
     * Intersection of the global selection with the given list, which depends on the items' equals
     * and hashCode; the early returns skip building a set when either side is empty.
     */
    private fun getSelectedPhotos(list: List<T>): Set<GalleryBean> {
        if (list.isEmpty()) {
            return emptySet()
        }
        val selected = SelectedPhotoManager.getSelectedGallerys()
        if (selected.isEmpty()) {
            return emptySet()
        }
        return selected.intersect(list.toSet())
    }

    /**
     * A limit of zero or less means no limit. Only selected items inside the given list are
     * counted. Example: limit 9 and a group of 20 with 9 selected returns true, so the group
     * counts as full; selections in other groups do not count.
     */
    fun isSelectionLimitReached(list: List<GalleryBean>): Boolean {
        if (SelectedPhotoManager.selectLimit <= 0) {
            return false
        }
        return SelectedPhotoManager.getSelectedGallerys().intersect(list.toSet()).size >= SelectedPhotoManager.selectLimit
    }

    // region ===== 选择监听 =====
    final override fun onSelectionChanged(
        source: GallerySource,
        item: GalleryBean,
        pageUUID: String
    ) {
        // Only the page whose source and UUID both match reacts.
        if (source != getGallerySource() || this.pageUUID != pageUUID) {
            return
        }

        // 滚动到选中位置
        val selectedIndex = getAdapter2().data.indexOf(item)
        if (selectedIndex < 0) {
            return
        }
        recyclerView.scrollToPosition(selectedIndex)
    }

    /**
     * Runs only while resumed and redraws the single row that holds the changed item.
     */
    @Suppress("UNCHECKED_CAST")
    final override fun selectedChanged(bean: GalleryBean) {
        if (!isResumed) {
            return
        }

        // A JALLATOR page accepts beans from any source.
        if (bean.sourceType != getGallerySource() && getGallerySource() != GallerySource.GALLERY_SOURCE_JALLATOR) {
            return
        }

        // 更新该项的选中 UI
        val position = getAdapter2().data.indexOf(bean)
        if (position < 0) {
            return
        }

        // The adapter's own instance, which can differ from the equal bean passed in; it is used
        // for the redraw and the group lookup.
        val latestItem = getAdapter2().data[position]

        // A row that is bound on screen is refreshed in place through its adapter's
        // refreshSelectState; otherwise notifyItemChanged updates it when it is next bound.
        val firstView = recyclerView.findViewHolderForLayoutPosition(position)
        if (firstView is BaseViewHolder) {
            // Adapters of any other type get no redraw in this branch.
            when (getAdapter2()) {
                is BasePhotoAdapter<*> -> (getAdapter2() as BasePhotoAdapter<T>).refreshSelectState(firstView, latestItem)
                is BaseDriveAdapter<*> -> (getAdapter2() as BaseDriveAdapter<T>).refreshSelectState(firstView, latestItem)
                is BasePhotoProviderMultiAdapter<*> -> (getAdapter2() as BasePhotoProviderMultiAdapter<T>).refreshSelectState(firstView, latestItem)
            }
        } else {
            getAdapter2().notifyItemChanged(position)
        }

        updateSelectAllStatus()

        // With group selection on, the first header that isSameGroup matches has its select-all
        // state recomputed.
        if (GalleryConfig.groupSelectEnabled) {
            val list = getAdapter2().data.filterIsInstance<GalleryGroup>()
            val target = list.find { isSameGroup(it, latestItem) }
            target?.let {
                refreshGroupSelectState(it)
            }
        }
    }

    /**
     * For each header that isSameGroup matches, recomputes allSelected over the group's image
     * items, rebinds that header through setData, and refreshes the floating title if it shows
     * that group.
     */
    fun refreshGroupSelectState(group: GalleryGroup) {
        for ((index, data) in getAdapter2().data.withIndex()) {
            if (data !is GalleryGroup) {
                continue
            }
            if (!isSameGroup(group, data)) {
                continue
            }
            val groupRanges = getAdapter2().data.filter {
                it.isImageType() && isSameGroup(group, it)
            }
            val allSelected = SelectedPhotoManager.isAllSelected(groupRanges) ||
                    isSelectionLimitReached(groupRanges)
            data.allSelected = allSelected
            getAdapter2().setData(index, data)
            updateFloatingViewData(data)
        }
    }

    /**
     * Decides group membership for every group feature; with this default, which always returns
     * false, no item belongs to any group and the group methods change nothing.
     */
    open fun isSameGroup(group: GalleryGroup, bean: GalleryBean): Boolean {
        return false
    }


    /**
     * 全选当前页图片，并刷新各分组的全选状态。
     *
     * @param source 触发的图库来源
     */
    final override fun selectAllOnPage(source: GallerySource) {
        // Selects every image item on this page under the given source, then refreshes every group
        // header.
        if (getGallerySource() != source) {
            return
        }

        val allImageGalleries = getAdapter2().data.filter { it.isImageType() }

        GallerySelectRegistry.selectAll(source, allImageGalleries)

        val list = getAdapter2().data.filterIsInstance<GalleryGroup>()
        for (group in list) {
            refreshGroupSelectState(group)
        }
    }

    /**
     * Toggles the whole page: if not everything is selected and the limit is not met, all image
     * items are selected under the local source; otherwise all are deselected. Group headers are
     * refreshed afterwards.
     */
    final override fun onSourceReset(source: GallerySource) {
        if (getGallerySource() != source) {
            return
        }

        val allImageGalleries = getAdapter2().data.filter { it.isImageType() }

        val allSelected = SelectedPhotoManager.isAllSelected(allImageGalleries) ||
                isSelectionLimitReached(allImageGalleries)

        if (!allSelected) {
            GallerySelectRegistry.selectAll(GallerySource.GALLERY_SOURCE_LOCAL, allImageGalleries)
        } else {
            GallerySelectRegistry.deselectAll(allImageGalleries)
        }

        val list = getAdapter2().data.filterIsInstance<GalleryGroup>()
        for (group in list) {
            refreshGroupSelectState(group)
        }
    }

    /**
     * Called when new objects should be loaded.
     */
    final override fun onLoadMore(source: GallerySource, pageUUID: String) {
        // Driven by the adapter's current load-more status. End repeats loadMoreEnd with no items
        // so listeners hear it again. Fail or Complete with a token loads the next page. Any other
        // status, such as Loading, and a null token start nothing, so no second load overlaps a
        // running one.
        if (source != getGallerySource() || this.pageUUID != pageUUID) {
            return
        }

        val loadStatus = getAdapter2().loadMoreModule.loadMoreStatus
        if (loadStatus == LoadMoreStatus.End) {
            loadMoreEnd()
            return
        }

        if (loadStatus == LoadMoreStatus.Fail) {
            pendingNextParam?.let {
                loadData(it)
                return
            }
        }

        if (loadStatus == LoadMoreStatus.Complete) {
            pendingNextParam?.let {
                loadData(it)
            }
        }
    }

    /**
     * Rebinds every row so all selection marks are redrawn from the shared state.
     */
    final override fun clearAllSelected() {
        getAdapter2().notifyDataSetChanged()
    }
    // endregion


    final override fun onSourceChanged(source: GallerySource) {
        // Only the root page of the matching source scrolls back to the top, and only when it has
        // items.
        if (source != getGallerySource()) {
            return
        }

        if (getPageType() != PageType.PAGE_ROOT) {
            return
        }

        if (getAdapter2().data.isNotEmpty()) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Negative positions are ignored. A position past the loaded data registers a
     * ScrollOnInsertObserver that scrolls once more items arrive; each such call adds its own
     * observer.
     */
    final override fun scrollToItem(position: Int) {
        if (position < 0) {
            return
        }

        if (position <= getAdapter2().data.lastIndex) {
            recyclerView.scrollToPosition(position)
        } else {
            getAdapter2().registerAdapterDataObserver(ScrollOnInsertObserver(position, this))
        }
    }

    /**
     * init casts viewBinding back to SecondPageBinding to reach its refreshLayout.
     */
    final override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return SecondPageBinding.inflate(inflater, container, false)
    }

    /**
     * Order matters here. headerView exists before setupHeader runs, floatingAlbumView is added to
     * the frame before applyInsets reads its layout params, the adapter and listeners are set
     * before the first loadData(null), and that call comes last.
     */
    override fun init() {
        // 悬浮视图：包含专辑名称/选择全选 + 顶部模糊 + RecyclerView
        val containerLayout = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Blur top header holding the optional custom header
        blurView = BlurView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Attach custom header to blur view
        headerView = LinearLayout(requireContext()).apply {
            setPadding(paddingLeft, getSourceBarHeight(), paddingRight, paddingBottom)
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            visibility = View.GONE
        }
        blurView.addView(headerView)
        setupHeader()
        floatingAlbumView = layoutInflater.inflate(R.layout.g_floating_album_view, containerLayout, false)

        recyclerView = ZalroLixRecyclerView2(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Children draw in the order added: the list at the bottom, the blurred header over it,
        // the floating title on top.
        containerLayout.addView(recyclerView)
        containerLayout.addView(blurView)
        containerLayout.addView(floatingAlbumView)

        (viewBinding as SecondPageBinding?)?.refreshLayout?.addView(containerLayout)

        applyInsets()

        // Lets rows scroll up into the padded area under the blurred header instead of being cut
        // off at the padding.
        recyclerView.clipToPadding = false
        recyclerView.layoutManager = getLayoutManager2()
        // Load-more requests the next page with pendingNextParam once the list nears its end,
        // using preLoadNumber 20. A tap toggles the item. A long press starts a drag and returns
        // true, which consumes the event.
        recyclerView.adapter = getAdapter2().apply {
            loadMoreModule.apply {
                loadMoreView = SimpleLoadMoreView()
                setOnLoadMoreListener { loadData(pendingNextParam) }
                preLoadNumber = 20
            }
            setOnItemClickListener { _, _, position ->
                onItemSelected(getItem(position), position)
            }
            setOnItemLongClickListener { _, _, position ->
                startDragSelect(getItem(position), position)
                true
            }
        }
        recyclerView.dragSelectListener = this
        // Every scroll step re-checks which group title should float.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateFloatingAlbumView()
            }
        })

        // The button acts on the group stored in the floating view's tag; with no group tagged it
        // does nothing.
        floatingAlbumView.findViewById<TextView>(R.id.tv_select_all).apply {
            setOnClickListener {
                (floatingAlbumView.tag as? GalleryGroup)?.let { selectGroupItems(it) }
            }
        }

        // Adds an 8 dp gap between grid cells when a subclass enables it.
        if (showItemSpacing()) {
            val mSpacing = 8f.dp.toInt()
            recyclerView.addItemDecoration(GridItemDecoration(mSpacing, false))
        }

        (viewBinding as SecondPageBinding?)?.let { binding2 ->
            binding2.refreshLayout.let {
                // Pull-to-refresh is off for the local source; elsewhere it reloads from the first
                // page with a null token.
                it.isEnabled = getGallerySource() != GallerySource.GALLERY_SOURCE_LOCAL
                it.setProgressViewEndTarget(false, dp2px(120f))
                it.setDistanceToTriggerSync(dp2px(200f))
                it.setColorSchemeColors(getColorPrimary(requireContext()))
                it.setOnRefreshListener { loadData(null) }
            }
        }

        loadData(null)
    }

    open fun showItemSpacing(): Boolean {
        return false
    }

    // 根据列表首个可见项，显示或隐藏其所属分组的悬浮标题
    private fun updateFloatingAlbumView() {
        // Uses the first attached child. If it is a group header, or a header appears within the
        // first row, the floating title hides so it does not cover a real header. Otherwise it
        // walks back to the nearest header above and shows that group.
        if (getAdapter2().data.isEmpty()) {
            return
        }
        val childView = recyclerView.getChildAt(0)
        var position = recyclerView.getChildAdapterPosition(childView)
        if (position < 0 || position >= getAdapter2().itemCount) {
            return
        }
        if (getAdapter2().getItemOrNull(position) is GalleryGroup) {
            hideFloatingView()
            return
        }
        if (position < getAdapter2().itemCount - 1) {
            // Assumes the layout manager is a GridLayoutManager whenever the list has more than
            // one item; any other type makes this cast throw.
            val manager = getLayoutManager2() as GridLayoutManager
            val spanSize = manager.spanSizeLookup.getSpanSize(position)
            // Example: 4 spans and an item of span 1 at position 10 give 14, so positions 10 to 14
            // are checked for a header.
            val lastPosition = manager.spanCount / spanSize + position
            for (index in position..lastPosition) {
                if (getAdapter2().getItemOrNull(index) is GalleryGroup) {
                    hideFloatingView()
                    return
                }
            }
        }
        var group: GalleryGroup? = null
        while (position > -1) {
            val item = getAdapter2().getItemOrNull(position)
            if (item is GalleryGroup) {
                group = item
                break
            }
            position--
        }
        if (group == null) {
            hideFloatingView()
            return
        }
        // The same group, compared with equals, is already shown, so nothing is redrawn.
        if (floatingAlbumView.tag == group) {
            return
        }
        // Starts transparent so the fade in updateFloatingViewData begins from zero.
        floatingAlbumView.visibility = View.VISIBLE
        floatingAlbumView.alpha = 0f
        floatingViewAnimated = false
        floatingAlbumView.tag = group
        updateFloatingViewData(group)
    }

    /**
     * Ignored unless the floating view is visible and tagged with this group. The select-all text
     * reads as deselect when every item is selected; otherwise it is the select text, plus the
     * count in locale format when the count is above zero, for example " 1,234" for 1234 in a US
     * locale. The view fades to 0.92 alpha over 500 ms, once per group shown.
     */
    fun updateFloatingViewData(item: GalleryGroup) {
        if (floatingAlbumView.visibility != View.VISIBLE) return
        if (floatingAlbumView.tag != item) return
        // Posted to the main thread so the views are always updated there, whatever thread
        // calls this.
        lifecycleScope.launch(Dispatchers.Main) {
            val tvTitle = this@BaseGalleryContentPagingFragment.floatingAlbumView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = item.name
            this@BaseGalleryContentPagingFragment.floatingAlbumView.findViewById<TextView>(R.id.tv_select_all).apply {
                if (GalleryConfig.groupSelectEnabled) {
                    visibility = View.VISIBLE
                    if (item.allSelected) {
                        text = context.getString(R.string.g_photos_deselect_all)
                    } else {
                        val count = item.count
                        var text = context.getString(R.string.g_photos_select_all)
                        if (count > 0) {
                            text += " ${NumberFormat.getInstance().format(count)}"
                        }
                        this.text = text
                    }
                } else {
                    visibility = View.GONE
                }

                // The flag makes repeated updates for the same group skip the fade.
                if (this@BaseGalleryContentPagingFragment.floatingAlbumView.visibility == View.VISIBLE && !floatingViewAnimated) {
                    floatingViewAnimated = true
                    this@BaseGalleryContentPagingFragment.floatingAlbumView.alpha = 0f
                    this@BaseGalleryContentPagingFragment.floatingAlbumView.animate().alpha(0.92f).setDuration(500).start()
                }
            }
        }
    }

    /**
     * Clearing the tag lets the next scroll show and animate a group again, even the same one.
     */
    fun hideFloatingView() {
        floatingAlbumView.visibility = View.GONE
        floatingAlbumView.tag = null
        floatingViewAnimated = false
    }


    /**
     * Last position the drag reached; -1 when no drag is running.
     */
    var dragAnchorPosition = -1

    /**
     * While a drag runs on ZalroLixRecyclerView2, new long-press drags are blocked and any
     * pending group refresh from an earlier drag is cancelled.
     */
    final override fun onDragSelectionStart(position: Int) {
        if (recyclerView is ZalroLixRecyclerView2) {
            dragSelectAllowed = false
            loadMoreJob?.cancel()
            loadMoreJob = null
        }

        var item: GalleryBean? = null
        // An out-of-range position is caught here, leaving no anchor and toggling nothing.
        try {
            item = getAdapter2().data[position]
        } catch (e: Exception) {
        }
        if (item == null) {
            return
        }

        // The start item is toggled and becomes the anchor that later drag moves are measured
        // from.
        dragAnchorPosition = position
        GallerySelectRegistry.toggle(item)
    }

    /**
     * Toggles the items between the anchor and the new position, skipping oldPosition, and then
     * moves the anchor there. Example: anchor 5, old 5, new 8 chooses 6..8, toggling items 6, 7
     * and 8, and the anchor becomes 8.
     */
    final override fun onDragSelectionChanged(oldPosition: Int, newPosition: Int) {
        val startPosition = if (newPosition > oldPosition) {
            if (dragAnchorPosition < oldPosition) {
                dragAnchorPosition to newPosition
            } else if (dragAnchorPosition < newPosition) {
                dragAnchorPosition + 1 to newPosition
            } else {
                min(dragAnchorPosition, newPosition + 1) to dragAnchorPosition
            }
        } else if (newPosition < oldPosition) {
            if (dragAnchorPosition > oldPosition) {
                newPosition to dragAnchorPosition
            } else if (dragAnchorPosition > newPosition) {
                newPosition to dragAnchorPosition - 1
            } else {
                dragAnchorPosition to max(dragAnchorPosition, newPosition - 1)
            }
        } else {
            if (dragAnchorPosition < oldPosition) {
                dragAnchorPosition to oldPosition - 1
            } else {
                min(dragAnchorPosition, oldPosition + 1) to dragAnchorPosition
            }
        }

        for (index in startPosition.first..startPosition.second) {
            if (index == oldPosition) {
                continue
            }
            // Positions outside the data are skipped.
            getAdapter2().data.getOrNull(index)?.let {
                GallerySelectRegistry.toggle(it)
            }
        }

        dragAnchorPosition = newPosition
    }

    /**
     * Clears the anchor. On a ZalroLixRecyclerView2 it launches a coroutine in this holder's scope
     * that recomputes every group's count and allSelected on the main thread and then allows drags
     * again. It changes the group objects and the floating title but does not notify the adapter.
     */
    final override fun onDragSelectionEnd() {
        dragAnchorPosition = -1

        if (recyclerView is ZalroLixRecyclerView2) {
            loadMoreJob = launch {
                val dataList = getAdapter2().data
                dataList.filterIsInstance<GalleryGroup>().forEach {
                    awaitUpdateSelectAllItemData(dataList, it)
                }
                dragSelectAllowed = true
            }
        }
    }

    /**
     * The bar height applies when GalleryConfig.alwaysShowSourceBar is set or the page is not
     * PAGE_SECONDARY, and is 0 otherwise; it feeds the header padding, the list's top padding and
     * the floating margin.
     */
    fun getSourceBarHeight(): Int {
        return if (GalleryConfig.alwaysShowSourceBar) {
            resources.getDimensionPixelSize(R.dimen.g_gallery_source_bar_height) }
        else if (getPageType() != PageType.PAGE_SECONDARY ) {
                resources.getDimensionPixelSize(R.dimen.g_gallery_source_bar_height)
            } else {
                0
            }
    }

    /**
     * 自动滚动到目标位置观察者
     */
    inner class ScrollOnInsertObserver(
        private val targetPosition: Int,
        val recyclerViewYYR: BaseGalleryContentPagingFragment<T, NXT, RES>
    ) : RecyclerView.AdapterDataObserver() {

        /**
         * Returns while the target is still past the data, so the observer stays registered until
         * enough items arrive. If the target item is not selected but the page holds selected
         * items, it scrolls to the first of them in set order instead. The scroll is posted with a
         * 50 ms delay, and the observer then unregisters so it fires only once.
         */
        private fun scrollToTargetPosition() {
            if (targetPosition > recyclerViewYYR.getAdapter2().data.lastIndex) {
                return
            }

            var scrollPosition = targetPosition

            val item = recyclerViewYYR.getAdapter2().data[targetPosition]
            if (!SelectedPhotoManager.selectedItems.contains(item)) {
                val selectedPhotos = recyclerViewYYR.getSelectedPhotos(recyclerViewYYR.getAdapter2().data)
                if (selectedPhotos.isNotEmpty()) {
                    val position = recyclerViewYYR.getAdapter2().data.indexOf(selectedPhotos.first())
                    scrollPosition = position.takeIf { it >= 0 } ?: targetPosition
                }
            }

            recyclerViewYYR.recyclerView.postDelayed({
                recyclerViewYYR.recyclerView.scrollToPosition(scrollPosition)
            }, 50)
            recyclerViewYYR.getAdapter2().unregisterAdapterDataObserver(this)
        }

        /**
         * A full data change and an insertion both re-check whether the target now exists.
         */
        override fun onChanged() {
            scrollToTargetPosition()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            scrollToTargetPosition()
        }
    }

    companion object {
        /**
         * Builds the arguments whose page name getAlbumName returns.
         */
        fun newArguments(pageName: String): Bundle {
            return bundleOf("param_page_name" to pageName)
        }
    }

}
