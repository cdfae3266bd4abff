/*
 * Drives a change-layout screen for one template. setArguments loads the template's dynamic item,
 * makes one copy per layout, groups the copies by slot count, and fills the shared selectedPhotos
 * and pendingItems lists. Selecting or unselecting a photo adds or removes a cart item and its
 * display entries. updateDynamicItems then swaps dynamicItems to the layouts whose slot count
 * equals the current entry count. onCreateViewHolder and onBindViewHolder render each offered
 * layout with the shared lists, sized through computePageMargin. For linked layouts each photo
 * fills repeatCount entries, and updateVisibleSlots works out which slots fall inside a named
 * region.
 */
package com.zalrolix.screens.changelayout

import android.app.Activity
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto
import com.zalrolix.views.pcuview.PCUView
import analytics.AmplitudeTracker
import com.alnoro.jallator.AppContext
import com.alnoro.wrenda.commonlibrary.model.AppName
import blackbar.BlackBarUtils
import dialogs.LoadingDialogs
import dd.DownloadTaskManager
import dynamicitem.DynamicItemManager
import device.DeviceUtils
import facedetector.FaceDetector
import selection.SelectionManager
import session.AppSession
import templates.Template
import templates.PcuViewFactory
import templates.TemplateManager
import toggles.FeatureToggles
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CommonChangeLayoutFragment : BaseChangeLayoutFragment<DynamicItem, CommonChangeLayoutFragment.PageViewHolder>() {

    /**
     * Read from the arguments in setArguments (empty string when missing) and used as the key for
     * every template and dynamic item lookup. Because it is lateinit, any use before setArguments
     * receives a non-null bundle throws.
     */
    lateinit var templateId: String
    /**
     * Layout id from the arguments; initialPosition uses it to choose which layout the preview
     * opens on.
     */
    private lateinit var layoutId: String
    private var template: Template? = null
    /**
     * Width in pixels given to each page view. It is set from previewWidth in onViewCreated before
     * super runs.
     */
    protected var pageWidth = 0
    /**
     * Taken from the parent's height in onCreateViewHolder and used for page sizes and for the
     * aspect check in computePageMargin.
     */
    private var pageHeight = 0
    /**
     * Region name whose rectangle limits the visible slots in updateVisibleSlots. It is set only
     * on the linked path of setArguments and stays null otherwise.
     */
    private var layoutName: String?=null
    /**
     * The layouts currently offered. updateDynamicItems replaces the whole reference, so anything
     * holding the old list does not see later swaps.
     */
    var dynamicItems = mutableListOf<DynamicItem>()

    /**
     * Layout copies grouped by slot count, built once in setArguments. For example, layouts with
     * 2, 3 and 3 slots give key 2 with one item and key 3 with two items.
     */
    lateinit var dynamicItemsSlotSizeMap: Map<Int, List<DynamicItem>>

    /**
     * False while the background black-bar and face work for a just-selected photo runs, and true
     * otherwise.
     */
    protected var ready: Boolean = true

    /**slotName 列表，用于处理多个布局无关联区域is_linked=false
     * 1.展示时：只获取对应布局对应slot的数据展示
     * 2.选图/取消选图时：将当前布局的slot图片填充到对应的其他布局slot
     * */
    private var visibleSlotNames = arrayListOf<String>()

    /**
     * 1.获取当前所有选中图，根据slotName过滤出需要的图
     * 2.根据过滤出来的图获取面板Items
     *
     * */
    fun getSelectedCartItems(): ArrayList<MDCart.MDCartItem> {
        //1.获取当前所有选中图，根据slotName过滤出需要的图
        if (visibleSlotNames.isEmpty()) {
            // With no visible slot names, the pendingItems list itself is returned, not a copy.
            // This happens for non-linked items or when no region rectangle was found.
            return pendingItems
        }
        // The result follows the order of selectedPhotos. Entries with no matching pending item
        // are dropped, and two visible entries sharing a cartItemId put the same cart item in
        // twice.
        val photos = selectedPhotos.filter {
            visibleSlotNames.contains(it.slotName)
        }
        //2.根据过滤出来的图获取面板
        return ArrayList(photos.mapNotNull { photo ->
            pendingItems.firstOrNull { it.id == photo.cartItemId }
        })
    }

    /**
     * A non-null face result is always applied to the item, but it is stored on the item only
     * while an app flow is set; a null result leaves the item untouched. In both cases the preview
     * reloads the current layouts and returns to the first one.
     */
    private fun processPhotoWithFaceInfo(
        item: MDCart.MDCartItem,
        result: WDFaceResult?,
        photo: Photo,
    ) {
        result?.let { fr ->
            applyFaceResult(fr, item)
            if (AppSession.getInstance().appFlow != null) {
                item.faceResult = fr
            }
        }
        preView.setLayoutData(dynamicItems)
        preView.currentPosition = 0

    }

    final override val layoutItems: List<DynamicItem>
        get() = dynamicItems

    /**
     * indexOfFirst gives -1 when no offered layout has layoutId; coercing it turns that into 0,
     * the first layout.
     */
    final override val initialPosition: Int
        get() = dynamicItems.indexOfFirst { it.layoutId == layoutId }.coerceAtLeast(0)

    /**
     * For a linked layout it counts linked groups, otherwise slots, and returns the maximum. For
     * example, a linked layout with 2 groups and a plain layout with 3 slots give 3. A template
     * with no layouts gives 0.
     */
    final override fun getMaxPhotoCount(): Int {
            val template = TemplateManager.getInstance().getTemplate(templateId)
            return template.layouts.maxOfOrNull { spec ->
                if (spec.isLinked) spec.photoSlotsLinked.size else spec.slots.size
            } ?: 0
    }

    /**
     * pageWidth and pageHeight are assigned before super.onViewCreated, so view work started there
     * sees them. The title is replaced only by a non-blank template name.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        pageWidth = previewWidth
        pageHeight = fragmentCount
        super.onViewCreated(view, savedInstanceState)
        template?.name?.let {
            if (it.isNotBlank()) {
                binding.topBar.title = it
            }
        }
    }

    /**
     * 当前已选中图片的数量
     * linked 布局中每张图会占用多个slot，需按重复次数折算
     */
    final override fun getSelectedPhotoCount(): Int {
        // Linked items hold repeatCount entries per photo: 6 entries with repeatCount 2 count as
        // 3. The integer division drops any remainder.
        val di = DynamicItemManager.getInstance().getItem(templateId)
        return if (di.layoutSpec().isLinked) {
            selectedPhotos.size / di.layoutSpec().repeatCount()
        } else {
            selectedPhotos.size
        }
    }

    final override fun getPreviewList(): ArrayList<String> {
        // Only visible cart items are used, and items whose photoId is null are skipped.
        val photos = getSelectedCartItems().mapNotNull {
            it.photoId
        }
        return ArrayList(photos)
    }

    /**
     * Same source as getPreviewList but maps to unique photo ids without skipping any item.
     */
    final override fun getPreviewPhotoIdList(): ArrayList<UniquePhotoId> {
        val photos = getSelectedCartItems().map {
            it.photo.uniquePhotoId
        }
        return ArrayList(photos)
    }

    override fun internalPhotoSelected(
        view: View?,
        dataSource: String?,
        photo: Photo,
        album: Album?,
        result: WDFaceResult?,
        rendering: Boolean,
    ) {
        val d = DynamicItemManager.getInstance().getItem(templateId)
        val isLinked = d.layoutSpec().isLinked
        // Before anything is added, each entry outside the visible region takes the cartItemId of
        // the entry in its linked partner slot. This keeps duplicated entries pointing at the same
        // cart item as their visible counterpart.
        if (isLinked) {
            updateVisibleSlots(null)
            val grayPhotos = selectedPhotos.filter { dp ->
                !visibleSlotNames.contains(dp.slotName)
            }
            grayPhotos.forEach { photo ->
                val mainSlot = findLinkedSlotName(photo.slotName!!)
                val mainPhoto = findPhotoBySlotName(mainSlot)
                mainPhoto?.let {
                    photo.cartItemId = it.cartItemId
                }
            }
        }

        // The display entry and the cart item are tied only through cartItemId; the item goes to
        // pendingItems and the entry to selectedPhotos.
        val photoDisplay = DynamicPhoto()
        val item = addPhotoToCart(result, photo, dataSource)
        photoDisplay.cartItemId = item.id
        pendingItems.add(item)
        selectedPhotos.add(photoDisplay)
        // A linked layout gets repeatCount - 1 extra copies, so with repeatCount 2 one photo
        // becomes two entries. Slot names and visible slots are then recomputed for the new count.
        if (isLinked) {
            for (i in 1 until d.layoutSpec().repeatCount()) {
                selectedPhotos.add(photoDisplay.copy())
            }
            updateVisibleSlots(null)
        }
        // Offers only layouts whose slot count equals the entry count; if no layout has that
        // count, dynamicItems becomes empty.
        updateDynamicItems(selectedPhotos.size)
        // Without a face result the photo is processed off the main thread. Selection is locked, a
        // non-cancellable loading dialog is shown, and ready stays false until the work returns.
        if (result == null) {
            selectionLocked = true
            LoadingDialogs.showLoadingDialog(
                getString(R.string.TXT_LOADING),
                getString(R.string.TXT_LOADING),
                false,
                requireActivity()
            )
            ready = false
            // On the IO dispatcher, black-bar removal runs only for one app name with its toggle
            // on. A cached face result is tried next, and a fresh detection runs only if none is
            // cached.
            lifecycleScope.launch(Dispatchers.IO) {
                if (AppContext.getAppName() == AppName.JallaTor) {
                    val bbSwitchEnable =
                        FeatureToggles.getToggleValue("remove_black_bar_switch")
                    if (bbSwitchEnable) {
                        BlackBarUtils.doRemovePhotoBlackBar(photo)
                        // Only a photo whose black bar was removed updates the cart item's paths,
                        // size and orientation.
                        // The item holds the photo, whose size the removal already set.
                        if (photo.path != item.localPath) {
                            item.originalPath = photo.path
                            item.localPath = photo.path
                        }
                    }
                }
                var localFaceResult: WDFaceResult? =
                    FaceDetector.getInstance().cachedFaceResult(photo)
                if (localFaceResult == null) {
                    localFaceResult =
                        FaceDetector.getInstance().detectFace(photo)
                }
                // Back on the main thread, the lock and dialog are cleared first. Upload runs
                // after any black-bar removal, so it uses the updated paths.
                withContext(Dispatchers.Main) {
                    ready = true
                    selectionLocked = false
                    LoadingDialogs.dismissProgress(requireActivity())
                    uploadPhoto(item)
                    processPhotoWithFaceInfo(item, localFaceResult, photo)
                }
            }
        } else {
            // The face result is already known, so upload and processing happen synchronously.
            uploadPhoto(item)
            processPhotoWithFaceInfo(item, result, photo)
        }
    }

    final override fun internalPhotoUnselected(
        view: View?,
        dataSource: String?,
        unselectedPhoto: Photo,
    ) {
        // Returns at once if no pending cart item holds this photo's id.
        pendingItems.firstOrNull { it.photoId == unselectedPhoto.id } ?: return
        val di = DynamicItemManager.getInstance().getItem(templateId)
        val isLinked = di.layoutSpec().isLinked
        // The same partner remapping as on selection runs before removal. Hidden linked copies
        // then share the visible entry's cartItemId and are removed with it below.
        if (isLinked) {
            updateVisibleSlots(null)
            val grayPhotos = selectedPhotos.filter { dp ->
                !visibleSlotNames.contains(dp.slotName)
            }
            grayPhotos.forEach { photo ->
                val mainSlot = findLinkedSlotName(photo.slotName!!)
                val mainPhoto = findPhotoBySlotName(mainSlot)
                mainPhoto?.let {
                    photo.cartItemId = it.cartItemId
                }
            }
        }
        // Entries are removed before their cart items because they are found through those items'
        // ids; reversing the order would leave orphan entries.
        pendingItems.filter {
            it.photoId == unselectedPhoto.id
        }.forEach { item ->
            selectedPhotos.removeIf { it.cartItemId == item.id }
        }
        pendingItems.removeIf { it.photoId == unselectedPhoto.id }
        // Layouts switch to the new, smaller count, slots are re-evaluated, the preview resets,
        // and the picker refreshes its count.
        updateDynamicItems(selectedPhotos.size)
        if (isLinked) {
            updateVisibleSlots(null)
        }
        preView.setLayoutData(dynamicItems)
        preView.currentPosition = 0
        picker.updatePhotoCountAndSelect()
    }

    /**
     * 有可用布局，或尚未选中任何图片时，该按钮才处于激活状态。
     */
    final override fun isRightTextEnable(): Boolean {
        // For example, 0 selected with no layouts stays enabled, while 3 selected with no 3-slot
        // layout is disabled.
        return dynamicItems.isNotEmpty() || getSelectedPhotoCount() == 0
    }

    /**
     * When confirmed, the manager's item takes the current layout, or has its layout cleared if
     * none is offered. The last pending item is recorded, and linked items keep defaultTitle as
     * their layout key. The result code is set and the activity finishes whether or not the user
     * confirmed.
     */
    override fun finishSelection(confirmed: Boolean) {
        val item = DynamicItemManager.getInstance().getItem(templateId)
        if (confirmed) {
            if (dynamicItems.isNotEmpty()) {
                item.updateFrom(getCurrentItem2()!!)
            } else {
                item.clearLayout()
            }
            if (pendingItems.isNotEmpty()) {
                SelectionManager.getInstance().setLastItem(pendingItems.last())
            } else {
                SelectionManager.getInstance().clearLastItem()
            }
            if (item.layoutSpec().isLinked) {
                item.layoutSpec().setLayoutKey(defaultTitle)
            }
        }
        activity?.setResult(if (confirmed) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        activity?.finish()
    }

    final override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)
        // A null bundle leaves templateId and layoutId uninitialized and builds no layout map.
        if (bundle == null) return
        templateId = bundle.getString("templateId", "")
        layoutId = bundle.getString("layoutId", "")

        template = TemplateManager.getInstance().getTemplate(templateId)
        val t = TemplateManager.getInstance().getTemplate(templateId)

        val dynamicItem = DynamicItemManager.getInstance().getItem(templateId)
        val linked = dynamicItem.layoutSpec().isLinked

        // For linked items, a copy is made and given defaultTitle, layoutName and visible slots.
        // Its photos are then reordered to follow the flattened photoSlotsLinked order, dropping
        // slots with no photo. Non-linked items use the manager's own object, so the removal below
        // edits it directly.
        val sourceItem = if (linked) dynamicItem.copy().also { item ->
            defaultTitle = item.layoutSpec().layoutKey()
            layoutName = t.findOverlay(defaultTitle)?.regionName
            updateVisibleSlots(item)
            if (item.photos.isNotEmpty() && item.layoutSpec().isLinked) {
                val slotNames = item.layoutSpec().photoSlotsLinked.flatten()
                val dynamicPhotos = slotNames.mapNotNull { item.getPhoto(it) }
                item.photos.clear()
                item.photos.addAll(dynamicPhotos)
            }
        } else dynamicItem

        // Cart items that no photo entry references are dropped.
        sourceItem.cartItems.removeIf { cartItem ->
            sourceItem.photos.none { it.cartItemId == cartItem.id }
        }
        // Sorting by slot count, largest first, keeps that order inside and across the groups
        // built below.
        val layouts = t.layouts.sortedByDescending { it.slots.size }

        // One copy of the source per layout, differing only in the layoutId set here.
        val items = layouts.map { layout ->
            sourceItem.copy().also {
                it.layoutId = layout.id
            }
        }
        dynamicItemsSlotSizeMap = items.groupBy { item ->
            item.layoutSpec().slots.size
        }
        // True when every slot count maps to exactly one layout.
        hasSingleLayoutPerCount = dynamicItemsSlotSizeMap.values.all { it.size == 1 }
        val spec = sourceItem.layoutSpec()
        // The photo count is valid when the layout has no slots or the counts match. For example,
        // 2 photos on a 3-slot layout is invalid, so the offered layouts are chosen by slotNames
        // size instead.
        val slotCountValid =
            spec != null && (spec.slots.size <= 0 || sourceItem.photos?.size == spec.slots.size)

        if (!slotCountValid && 0 != sourceItem.photos.size) {
            updateDynamicItems(sourceItem.slotNames.size)
        } else {
            updateDynamicItems(sourceItem.photos.size)
        }
        // The shared lists are filled only after the offered layouts are chosen.
        selectedPhotos.addAll(sourceItem.photos)
        pendingItems.addAll(sourceItem.cartItems)
    }

    final override fun onCreateViewHolder(parent: ViewGroup): PageViewHolder {
        // The page height comes from the parent, and fragmentCount is given the same value.
        pageHeight = parent.height
        fragmentCount = pageHeight
        // The item view is a centered RelativeLayout. The container placed inside it is pageWidth
        // wide and receives the page views on bind.
        val container = RelativeLayout(requireContext()).apply {
            gravity = Gravity.CENTER
            layoutParams = MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val pcuView = FrameLayout(requireContext()).apply {
            layoutParams =
                ViewGroup.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        container.addView(pcuView)
        return PageViewHolder(container, pcuView)
    }

    /**
     * Returns (half of 16dp − overlay0Margin − overlay1Margin + horizontal_margin dp) / 2.
     * overlay0Margin is the overlay's left padding as a share of its width, scaled to pageWidth.
     */
    final override fun computePageMargin(dynamicItem: DynamicItem): Int {
        //overlay左侧留白换算到pageWidth后的margin
        val overlay0Margin = TemplateManager.getInstance().getTemplate(dynamicItem.templateId)?.run {
            TemplateManager.getInstance()
                .getOverlay(dynamicItem.layoutSpec().layoutKey(), this)?.run {
                    (paddingLeft / width * pageWidth).toInt()
                }
        } ?: 0

        //按宽高比缩小宽度时产生的左右margin
        val overlay1Margin = run {
            val height = pageHeight
            val width = pageWidth

            val template = TemplateManager.getInstance().getTemplate(dynamicItem.templateId)
            template?.let { t ->
                var layout = TemplateManager.getInstance()
                    .getLayout(dynamicItem.templateId, dynamicItem.layoutId)
                var overlay = TemplateManager
                    .getInstance().getOverlay(dynamicItem.layoutSpec().layoutKey(), t)
                var layoutWidth = 0.0;var layoutHeight = 0.0
                overlay?.let {
                    // Multi-page templates switch to page-suffixed layout and overlay specs.
                    // Widths of pages with widthRatio < 1 are summed, and a ratio of 1 takes that
                    // page's width outright; heights work the same way. For example, two pages
                    // each at widthRatio 0.5 and heightRatio 1 with 500x700 overlays give
                    // 1000x700.
                    if (t.pages != null && t.pages.isNotEmpty()) {
                        t.pages.forEach { page ->
                            var pageLayout =
                                t.getLayoutSpec(dynamicItem.layoutId + page.suffix)
                            var pageOverlay = TemplateManager.getInstance()
                                .getOverlay(layout.layoutKey() + page.suffix, t)
                            pageLayout?.let {
                                if (!layout.id.endsWith(page.suffix)) {
                                    layout = it
                                }
                            }
                            pageOverlay?.let {
                                if (!layout.layoutKey().endsWith(page.suffix)) {
                                    overlay = it
                                }
                            }
                            if (page.widthRatio < 1f) {
                                layoutWidth += overlay!!.width
                            } else if (page.widthRatio == 1f) {
                                layoutWidth = overlay!!.width.toDouble()
                            }
                            if (page.heightRatio < 1f) {
                                layoutHeight += overlay!!.height
                            } else if (page.heightRatio == 1f) {
                                layoutHeight = overlay!!.height.toDouble()
                            }
                        }
                    } else {
                        layoutWidth = overlay.width.toDouble()
                        layoutHeight = overlay.height.toDouble()
                    }
                    // A layout flatter than the page fills the width. Otherwise the width shrinks:
                    // page 1000x800 with a 1000x1000 layout gives (1000 − 800/1)/2 = 100 per side.
                    if (layoutHeight / layoutWidth < height.toDouble() / width) {
                        0 //宽度占满preview的宽度,上下是padding
                    } else {
                        //宽度需要缩小
                        ((width - height / (layoutHeight / layoutWidth)) / 2).toInt()
                    }
                } ?: 0
            } ?: 0
        }
        return ((DeviceUtils.dipToPixels(requireContext(), 16f) / 2 - overlay0Margin - overlay1Margin) +
                DeviceUtils.dipToPixels(requireContext(),
                    TemplateManager.getInstance().data.optDouble("horizontal_margin", 0.0).toFloat()
                )) / 2
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int, isCurrent: Boolean) {

        // The fragment's selectedPhotos and pendingItems are assigned to whichever layout is
        // bound.
        val layoutData = dynamicItems[position]
        val sourceItem = layoutData
        sourceItem.slotNames.clear()

        // linked 布局：按photoSlotsLinked的顺序给已选图分配slotName
        if (sourceItem.layoutSpec().isLinked) {
            val slotNames = sourceItem.layoutSpec().photoSlotsLinked.flatten()
            // Slot names follow the flattened group order only when the counts match exactly. For
            // example, [[a,b],[c,d]] with 4 entries gives a, b, c, d; with 3 entries the names
            // stay unchanged.
            if (slotNames.size == selectedPhotos.size) {
                selectedPhotos.forEachIndexed { index, photo ->
                    photo.slotName = slotNames[index]
                }
            }
            sourceItem.photos = selectedPhotos
            sourceItem.cartItems = pendingItems
        } else {
            sourceItem.photos = selectedPhotos
            sourceItem.cartItems = pendingItems
        }

        sourceItem.refresh()

        val params = holder.itemView.layoutParams as MarginLayoutParams
        // The current page wraps its content between computed side margins, while other pages fill
        // the width with no margins.
        if (isCurrent) {
            val margin = computePageMargin(sourceItem)
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.leftMargin = margin
            params.rightMargin = margin
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.leftMargin = 0
            params.rightMargin = 0
        }

        holder.container.removeAllViews()
        val template = TemplateManager.getInstance().getTemplate(sourceItem.templateId)
        val pages = template?.pages
        // A single-page template gets one preview view at pageWidth x pageHeight.
        if (pages.isNullOrEmpty()) {
            val pcuView: View? = createPreviewView(sourceItem, pageWidth, pageHeight)
            holder.container.addView(pcuView)
        } else {
            // 多页模板：每页一个PCUView，按页面比例排布
            var totalWidth = 0;var totalHeight = 0
            val pageViewMap = hashMapOf<String, PCUView>()
            pages.forEach { page ->
                val width = (pageWidth * page.widthRatio).toInt()
                val height = (pageHeight * page.heightRatio).toInt()
                // This call only reads the overlay size for this page's share of the page. The
                // second call below builds the view at that overlay size with a title that falls
                // back from the layout title to defaultTitle to the layout key.
                val map = PcuViewFactory.getInstance().getViewParams(
                    sourceItem,
                    "",
                    width, height, page
                )
                val overlayWidth = (map["overlay_layout"] as PCUView.OverlayLayout).width
                val overlayHeight = (map["overlay_layout"] as PCUView.OverlayLayout).height
                totalWidth += overlayWidth
                totalHeight += overlayHeight
                val layoutSpec =
                    TemplateManager.getInstance().getTemplate(sourceItem.templateId).run {
                        TemplateManager.getInstance().getLayout(sourceItem.templateId, sourceItem.layoutId)
                            ?: getLayoutSpec(defaultLayoutId)
                    }
                var title = ((layoutSpec?.title ?: "") as String)
                title = title.ifEmpty { defaultTitle ?: "" }.ifEmpty { layoutSpec!!.layoutKey() }
                val parameters = PcuViewFactory.getInstance().getViewParams(
                    sourceItem,
                    title,
                    overlayWidth,
                    overlayHeight,
                    page
                )
                val pages = PcuViewFactory.getInstance().getPhotoSlotIds(sourceItem.templateId, sourceItem.layoutId)
                val params2 = PcuViewFactory.getInstance().getCaptionSlotIds(sourceItem.templateId, sourceItem.layoutId)
                val viewOptions = PCUView.ViewOptions(false, true, false, false)
                val pcuView = PcuViewFactory.getInstance().initView(
                    requireContext(),
                    sourceItem,
                    parameters,
                    pages,
                    params2,
                    viewOptions,
                    null
                )
                holder.container.addView(
                    pcuView,
                    MarginLayoutParams(overlayWidth, overlayHeight)
                )
                pageViewMap[page.name] = pcuView
            }
            // Leftover space is split evenly as padding; pageWidth 1000 with total 900 gives 50
            // per side. Each page view is then offset by its left and top ratios of the total
            // size.
            val paddingHorizontal = if (totalWidth < pageWidth) pageWidth - totalWidth else 0
            val paddingVertical = if (totalHeight < pageHeight) pageHeight - totalHeight else 0
            holder.container.setPadding(
                paddingHorizontal / 2,
                paddingVertical / 2,
                paddingHorizontal / 2,
                paddingVertical / 2
            )
            pageViewMap.forEach { (key, view) ->
                val page = TemplateManager.getInstance().getTemplate(sourceItem.templateId).getPage(key)
                (view.layoutParams as MarginLayoutParams).leftMargin = (totalWidth * page.leftRatio).toInt()
                (view.layoutParams as MarginLayoutParams).topMargin = (totalHeight * page.topRatio).toInt()
            }

        }
        // Tapping a page makes it current.
        holder.itemView.setOnClickListener { preView.currentPosition = position }
    }

    fun updateVisibleSlots(item: DynamicItem?) {
        val size = selectedPhotos.size
        // The spec comes from the given item, or else from the first layout whose slot count
        // equals the entry count. If neither exists, nothing changes.
        val di = item?.layoutSpec() ?: dynamicItemsSlotSizeMap[size]?.firstOrNull()?.layoutSpec()
        di ?: return
        val allSlots = mutableListOf<String>().apply {
            di.photoSlotsLinked.forEach {
                addAll(it)
            }
        }
        // Slot names are assigned in flattened order only when the slot total equals the entry
        // count.
        if (allSlots.size == size) {
            selectedPhotos.forEachIndexed { index, photo ->
                photo.slotName = allSlots[index]
            }
        }
        val tpl =
            TemplateManager.getInstance()
                .getTemplate(templateId)
        // Without a rectangle for layoutName, this returns before clearing, so the previous
        // visible slots are kept.
        val boundRect = tpl.getRect(layoutName) ?: return
        visibleSlotNames.clear()
        di.slots?.forEach { slot ->
            val slotRect =
                RectF(slot.x, slot.y, slot.x + slot.w, slot.y + slot.h)
            // A slot is visible when its center lies inside the region; slot x 0, y 0, w 100, h
            // 100 is tested at point (50, 50).
            if (boundRect.contains(slotRect.centerX(), slotRect.centerY())
            ) {
                visibleSlotNames.add(slot.slotId)
            }
        }
    }

    /**
     * The container's children are removed and rebuilt on every bind.
     */
    class PageViewHolder(itemView: RelativeLayout, val container: FrameLayout) :
        RecyclerView.ViewHolder(itemView)

    final override fun release() {}

    final override fun trackLayoutView() {
        AmplitudeTracker.sendAmplitudeEvent("change_layout_dynamic")
    }

    /**
     * Queues an upload task for the cart item with the application context; subclasses may
     * override it.
     */
    open fun uploadPhoto(cartItem: MDCart.MDCartItem) {
        DownloadTaskManager.addTask(
            AppContext.getApplication(),
            cartItem.toUploadPhoto()
        )
    }

    @Suppress("UNCHECKED_CAST")
    open fun updateDynamicItems(slotCount: Int) {
        // A slot count with no layouts gives an empty list.
        dynamicItems = (dynamicItemsSlotSizeMap[slotCount] ?: Collections.emptyList()) as MutableList<DynamicItem>
    }

    // 查找关联的另一个槽位
    fun findLinkedSlotName(currentSlotName: String): String? {
        // Linked groups come from the first layout matching the current entry count. For example,
        // [[a,b],[c,d]] with "c" gives "d". The result is null when there is no such layout, no
        // group holds the name, or the group has no other name.
        val slotCount = selectedPhotos.size
        val linkedGroups = dynamicItemsSlotSizeMap[slotCount]?.firstOrNull()
            ?.layoutSpec()?.photoSlotsLinked ?: return null
        for (group in linkedGroups) {
            if (group.contains(currentSlotName)) {
                return group.firstOrNull { it != currentSlotName }
            }
        }
        return null
    }

    // 根据slotName查找DynamicPhoto
    fun findPhotoBySlotName(slotName: String?): DynamicPhoto? {
        // Returns the first entry with that slot name; a null name matches an entry whose slot
        // name is null.
        return selectedPhotos.firstOrNull { it.slotName == slotName }
    }

}
