/*
 * Builds and ranks the cover layouts offered for the current calendar page, then shows each one as
 * a thumbnail that, when tapped, writes the chosen layout back into the project and finishes with
 * a result. loadTemplates filters the repository's templates by foil mode and by the project's
 * year. It also builds one preview page per layout into pagesByTemplateId and, when there is no
 * placed photo, scores each layout by how detected face areas fall on empty cells or spill outside
 * photo slots before sorting. allTemplates is the list CoverAdapter reads, and choosing a category
 * refills it from templates, so loadTemplates must run before categories are filled in or rows are
 * drawn. The tap handler and onActivityResult both end by applying the chosen template's theme to
 * the front cover and finishing.
 */
package com.zalrolix.calendar.workflow.pages.changelayout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoro.jallator.AppContext
import catalog.CategoryRepository
import catalog.LinkedThemesHelper
import catalog.TemplateBadges
import com.alnoro.wrenda.commonlibrary.model.SizeF
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.calendar.mode.CALCalendarProject
import com.zalrolix.calendar.mode.CALPBCart
import com.zalrolix.calendar.mode.CALPage
import com.zalrolix.calendar.mode.CALPhoto
import com.zalrolix.calendar.mode.PhotoSourceProvider
import com.zalrolix.calendar.mode.TemplateManager
import com.zalrolix.calendar.view.CALPageView
import com.zalrolix.calendar.workflow.pages.designphotobook.PhotoBookState
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.ArrangePageConfig
import com.zalrolix.easytiles.ww.R
import analytics.AmplitudeTracker
import com.alnoro.wrenda.commonlibrary.tools.Logger
import com.alnoro.jallator.tools.DisplayUtils
import com.alnoro.jallator.tools.AppPreferences
import device.DeviceUtils
import com.alnoro.jallator.PurpleRainApp
import numbers.NumberUtils
import overlay.PageOverlay
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper
import tracking.Analytics
import helper.SlotSizeHelper
import pricing.PriceFormatter
import product.CalendarProductConfig
import catalog.CategoryInfo
import com.nostra13.universalimageloader.core.ImageLoader
import java.util.Calendar

class CALSelectCoverActivity : CALSelectLayoutActivity() {
    /**
     * Project read in loadTemplates; when it is null, loading stops before any template is
     * filtered.
     */
    var currentBook: CALCalendarProject? = null
    var calendar: Calendar? = null
    /**
     * Year that templates are matched against in isYearAllowed: the project's start date year when
     * there is a start date, otherwise the current year.
     */
    var year: Int = 0
    /**
     * Rows that CoverAdapter shows: either the full sorted templates list or the subset belonging
     * to the selected category.
     */
    var allTemplates = ArrayList<PhotoSourceProvider>()
    /**
     * Preview page for each layout id, built during scoring and read by getView; it is cleared
     * before each rebuild.
     */
    var pagesByTemplateId = HashMap<String, CALPage>()

    public override fun loadTemplates() {
        // The current page is reset and bound to the current project, then the repository is asked
        // to load its category, before templateList is read below.
        if (this.currentPage != null) {
            currentPage.reset()
            this.currentPage.setProject(BookManager.getInstance().currentProject)
            LayoutTemplateRepository.instance().load(this.currentPage, this.currentPage.getTemplate().category, false, this.templateLoadFlag)
        }

        this.currentBook = BookManager.getInstance().currentProject
        if (this.currentBook == null) {
            return
        }
        this.calendar = Calendar.getInstance()
        this.year = this.calendar!!.get(Calendar.YEAR)
        val startDate = currentBook!!.startDate
        // With a start date, year comes from that date; the monthOffset shift changes only
        // calendar, and year keeps the start date's year.
        if (startDate != null) {
            this.year = startDate.year
            this.calendar!!.set(Calendar.YEAR, year)
            this.calendar!!.add(Calendar.MONTH, this.currentBook!!.monthOffset)
            this.calendar!!.get(Calendar.YEAR)
        }
        // All three branches keep a template when it is the current page's own layout or allows
        // this year. A jump from the foil alert keeps only non-foil templates, foil-only mode
        // keeps only foil ones, and otherwise there is no foil filter.
        if (isJumpFromFoilAlert) {
            for (providerTemplate in LayoutTemplateRepository.instance().templateList) {
                if (providerTemplate.isFoil()) continue

                // Entries are appended to templates, which is created here only when it is still
                // null.
                if (templates == null) templates = ArrayList()

                if (providerTemplate.getLayoutId().equals(currentPage.templateId) || isYearAllowed(providerTemplate)) {
                    templates!!.add(providerTemplate)
                }
            }
        } else if (isFoilOnly) {
            val providerTemplates = LayoutTemplateRepository.instance().templateList
            if (templates == null) {
                templates = ArrayList()
            }

            for (providerTemplate in providerTemplates) {
                if (providerTemplate.isFoil() && (providerTemplate.getLayoutId().equals(currentPage.templateId) || isYearAllowed(providerTemplate))) {
                    templates!!.add(providerTemplate)
                }
            }
        } else {
            val providerTemplates = LayoutTemplateRepository.instance().templateList
            if (templates == null) {
                templates = ArrayList()
            }
            var i = 0
            // The null check on the repository list guards this loop, so a missing list simply
            // adds nothing.
            while (providerTemplates != null && i < providerTemplates.size) {
                val providerTemplate = providerTemplates[i]

                if (providerTemplate.getLayoutId().equals(currentPage.templateId) || isYearAllowed(providerTemplate)) {
                    templates!!.add(providerTemplate)
                }
                i++
            }
        }
        Logger.i("CALSelectCoverActivity", "mTemplates size " + templates!!.size)
        // activityContext must be set here, because the adapter built further down takes it.
        activityContext = this@CALSelectCoverActivity


        // Face-based ranking runs when there is no selected photo, or when it lacks a center or an
        // angle; otherwise templates keep their filtered order and no preview pages are rebuilt.
        if (selectedPhoto == null || selectedPhoto.center == null || !(selectedPhoto.angle != null)) {
            if (!pagesByTemplateId.isEmpty()) {
                pagesByTemplateId.clear()
            }

            // 按人脸区域与模板的匹配权重排序
            val sortCoverOrdersMap = HashMap<String, Float>()
            // Each template gets a preview page created from the current page and the selected
            // photo, and the page is flagged recommended when the template lists suggested
            // layouts.
            for (i in templates!!.indices) {
                val templateInfo = templates!![i]
                val templateId = templateInfo.getLayoutId()

                val page = LayoutTemplateRepository.instance().createPage(templateId, currentPage, selectedPhoto)
                if (templateInfo.suggestedLayouts != null && templateInfo.suggestedLayouts.size > 0) {
                    page.isRecommended = true
                } else {
                    page.isRecommended = false
                }

                pagesByTemplateId[templateId] = page

                val coverEmptyCells = page.getTemplate().getEmptyCells(page.layoutMode)
                val allPhotoRastAreas = HashMap<String, ArrayList<RectF>>()

                // Slot center, scale and angle are copied from the photo info onto the photo
                // before its face areas are measured.
                for (photo in page.photos) {
                    val slot = photo.getPhotoInfo()
                    if (slot != null) {
                        var rectangle = PointF(slot.centerX.toFloat(), slot.centerY.toFloat())
                        photo.center = rectangle
                        photo.scale = slot.scale
                        photo.angle = slot.angle
                    }

                    var photoEditHelper1: PhotoEditHelper? = photo.editHelper
                    // With no edit helper yet, one is built for a 400dp-wide page whose height is
                    // width times the aspect ratio. For example, at density 2 with ratio 1.4 the
                    // page is 800 by 1120 px, so a slot 0.5 wide becomes a frame 400 px wide.
                    if (photoEditHelper1 == null) {
                        var scaleValue = page.getAspectRatio()
                        var pageWidth = DeviceUtils.dipToPixels(AppContext.getApplication(), 400.0f).toFloat()
                        var pageHeight = scaleValue * pageWidth

                        var editHelper: PhotoEditHelper? = null

                        val photoSlot = page.getPhotoSlot(photo.slotId)
                        if (photoSlot == null) {
                            Logger.e("Better sort", "initPhotoEditHelperForCalcFaceRects--->photoSlot==null")
                        } else {
                            // Slot position and size are page fractions, turned into rounded pixel
                            // values on that virtual page.
                            val photoSlotFrame = FrameLayout.LayoutParams(NumberUtils.mathRound2Int(photoSlot.width * pageWidth), NumberUtils.mathRound2Int(photoSlot.height * pageHeight))
                            photoSlotFrame.leftMargin = NumberUtils.mathRound2Int(photoSlot.x * pageWidth)
                            photoSlotFrame.topMargin = NumberUtils.mathRound2Int(photoSlot.y * pageHeight)
                            // A helper is only built when the photo has photo info; the helper
                            // needs all of these inputs before calculate, which runs last.
                            if (photo.getPhotoInfo() != null) {
                                editHelper = PhotoEditHelper()
                                editHelper.page = page
                                editHelper.frameSize = SizeF(photoSlotFrame.width.toFloat(), photoSlotFrame.height.toFloat())

                                val ZoomRect = page.getZoomRect(photo.slotId, SizeF(pageWidth, pageHeight), false)
                                editHelper.zoomRect = ZoomRect

                                editHelper.displaySize = SizeF(photoSlotFrame.width.toFloat(), photoSlotFrame.height.toFloat())

                                val editConfig = PhotoEditHelper.PhotoEditConfig(photo.getPhotoInfo().path, photo.getPhotoInfo().width, photo.getPhotoInfo().height)

                                editHelper.setEditConfig(editConfig)

                                editHelper.rotation = photo.getPhotoInfo().rotation
                                val photoRotateSize = SizeF(photo.getPhotoInfo().width.toFloat(), photo.getPhotoInfo().height.toFloat())
                                editHelper.rotatedSize = photoRotateSize

                                editHelper.setFillMode(photo.fillMode)
                                editHelper.calculate()

                                photo.applyFillMode(photo.fillMode)
                                photo.editHelper = editHelper
                            }
                        }

                        // When no helper could be built, the photo is skipped and adds no face
                        // areas for this template.
                        photoEditHelper1 = editHelper
                        if (photoEditHelper1 == null) {
                            Logger.d("Better sort", "initAllPagesWithSortLogic--->photoEditHelper = null! template id = $templateId")
                            continue
                        }
                    }

                    // Face rectangles are refreshed from the photo and turned into page raster
                    // areas by toRastArea. Slots without faces get no entry, so
                    // allPhotoRastAreas.size counts only slots holding at least one face.
                    photoEditHelper1.updateFaceRects(photo)

                    val rectList = photoEditHelper1.faceRects
                    val rastAreaList = ArrayList<RectF>()
                    if (rectList != null) {
                        for (rect in rectList) {
                            val rastArea = page.toRastArea(rect as RectF, page, photo.slotId)
                            rastAreaList.add(rastArea)
                        }
                    }
                    if (rastAreaList.size > 0) {
                        allPhotoRastAreas[photo.slotId] = rastAreaList
                    }
                }

                // Photos are rearranged around faces and empty cells only for layouts other than
                // the one already applied (compared ignoring case), so the current layout's
                // preview keeps its placement.
                if (!currentPage.getTemplate().getLayoutId().equals(templateId, ignoreCase = true)) {
                    page.arrangePhotos(page, allPhotoRastAreas, coverEmptyCells, null)
                }

                var weight: Float = 0f

                val providerTemplate: PhotoSourceProvider? = page.getTemplate()

                // 第一个为空的分组即停止查找
                var hasDeliveredAsset = false
                if (providerTemplate != null && providerTemplate.hasElements()) {
                    if (providerTemplate.groups != null) {
                        for (group in providerTemplate.groups) {
                            val elements = providerTemplate.getElements(group) ?: break
                            if (elements.size > 0) {
                                hasDeliveredAsset = true
                                break
                            }
                        }
                    }
                }

                // Scoring tiers: 300 for templates with elements, 0 when no faces were found, and
                // otherwise face coverage of empty cells or of photo slots with a bonus.
                if (hasDeliveredAsset) {
                    weight = 300f
                } else if (allPhotoRastAreas.size <= 0) {
                    weight = 0.0f
                } else {
                    SlotSizeHelper.getInstance().getHeightRatio(BookManager.getInstance().currentProject.productCode)
                    DeviceUtils.dipToPixels(AppContext.getApplication(), 400.0f)
                    // With empty cells, every face that touches a cell adds 1 when it lies wholly
                    // inside it, otherwise the fraction of its area inside. Empty cells are scaled
                    // with the product's height ratio, not the page's aspect ratio.
                    if (coverEmptyCells != null && coverEmptyCells.size != 0) {
                        if (allPhotoRastAreas.size > 0) {
                            val slotSize = SlotSizeHelper.getInstance().getHeightRatio(BookManager.getInstance().currentProject.productCode)
                            val emptyPageWidth = DeviceUtils.dipToPixels(AppContext.getApplication(), 400.0f).toFloat()
                            val emptyPageHeight = slotSize * emptyPageWidth

                            val faceRastAreas = ArrayList<RectF>()
                            for ((_, value) in allPhotoRastAreas) {
                                faceRastAreas.addAll(value)
                            }
                            for (emptyArea in coverEmptyCells) {
                                val emptyLeft = emptyPageWidth * emptyArea.x
                                val emptyTop = emptyPageHeight * emptyArea.y
                                val emptyRight = (emptyArea.x + emptyArea.width) * emptyPageWidth
                                val emptyBottom = (emptyArea.y + emptyArea.height) * emptyPageHeight
                                val emptyRect = RectF(emptyLeft, emptyTop, emptyRight, emptyBottom)
                                for (faceArea in faceRastAreas) {
                                    // The face is copied before intersect because RectF.intersect
                                    // overwrites its receiver with the overlap; the copy keeps
                                    // faceArea intact for the comparison below.
                                    if (RectF(faceArea.left, faceArea.top, faceArea.right, faceArea.bottom).intersect(emptyRect)) {
                                        val intersectRect = intersectRects(faceArea, emptyRect)
                                        val intersectArea = intersectRect.width() * intersectRect.height()
                                        Logger.d("Better sort", "3 checkHitAreaBetweenRastFace--->   template id = " +
                                                page.getTemplate().getLayoutId() + ", intersectArea = " + intersectArea)
                                        // RectF equality compares coordinates, so a face whose
                                        // overlap equals itself lies fully inside the empty cell
                                        // and scores 1.
                                        if (faceArea == intersectRect) {
                                            weight++
                                        } else {
                                            weight += intersectArea / (faceArea.width() * faceArea.height())
                                        }
                                    }
                                }
                            }
                        }

                        // Example: one 100 by 100 face with 50 by 100 inside an empty cell scores
                        // 0.5, plus 200 on a single-photo page, giving 200.5. With no face on
                        // empty cells, the score falls back to the slot overlap plus 100.
                        if (weight > 0.0f) {
                            weight += if (page.isMultiPhoto()) 100.0f else 200.0f
                        } else {
                            weight = calcOverlapWeight(page, allPhotoRastAreas)
                            if (weight > 0.0f) {
                                weight += 100.0f
                            }
                        }
                        Logger.d("Better sort", "checkHitAreaBetweenRastFace--->" +
                                "template id = " + page.getTemplate().getLayoutId() + ", weight = " + weight)
                    } else {
                        // Without empty cells, only the slot overlap score counts, with 100 added
                        // when it is positive.
                        weight = calcOverlapWeight(page, allPhotoRastAreas)
                        if (weight > 0.0f) {
                            weight += 100.0f
                        }
                    }
                }

                sortCoverOrdersMap[templateId] = weight
            }
            // The scores affect order only through the CategoryPageId comparator, which is keyed
            // by layout id.
            templates?.sortWith(CategoryPageId(sortCoverOrdersMap))
            for (providerTemplate in templates!!) {
                Logger.d("Better sort", "sortCoverOrders--->checkHitAreaBetweenRastFace, " +
                        "template id = " + providerTemplate.getLayoutId() + ", weight = " + sortCoverOrdersMap[providerTemplate.getLayoutId()])
            }
        }

        // allTemplates starts as the full list, so the adapter first shows every layout before any
        // category is picked.
        allTemplates.clear()
        allTemplates.addAll(templates!!)
        templateAdapter = CoverAdapter(this.activityContext)

        // 判断是否显示分类
        if (currentPage != null && currentPage.isFrontCover()) {
            categoryView!!.visibility = View.VISIBLE
            categoryView!!.categoryListener = object : CALTemplateCategoryView.CategoryListener {
                override fun onCategorySelected(category: CategoryInfo) {
                    // "All" (no templates of its own) lists every layout, a category only its own.
                    allTemplates.clear()
                    // Category membership is tested by comparing the category's template ids with
                    // each template's templateID as integers.
                    allTemplates.addAll(templates!!.filter { t -> category.templates.isEmpty() || category.templates.any { it.templateId == t.templateID.toInt() } })
                    templateAdapter.notifyDataSetChanged()
                }
            }
            // Categories are filled in once from the current cached value, then again each time
            // the repository's LiveData emits, for as long as this activity's lifecycle allows.
            populateCategories(CategoryRepository.categories.value ?: emptyList())

            CategoryRepository.categories.observe(this, Observer { categories: List<CategoryInfo> ->
                populateCategories(categories)
            })
        } else {
            categoryView!!.visibility = View.GONE
        }
    }

    override fun updateTitle() {
        // Page index 0 shows the front cover title; any other index shows the back cover title.
        if (pageIndex != 0) {
            setTitle(R.string.cal_TXT_SELECT_BACKCOVER)
        } else {
            setTitle(R.string.cal_TXT_SELECT_COVER)
        }
    }

    override fun initUI() {
        super.initUI()

        // In edit mode the list scrolls to the currently applied layout, matched ignoring case;
        // when it is not found, index stays -1 and nothing scrolls.
        if (isEditMode && currentPage != null) {
            val currentTemplate = currentPage!!.getTemplate()
            var index = -1

            if (currentTemplate != null && templates != null && templates!!.size > 0) {
                for (i in 0 until templates!!.size) {
                    val providerTemplate = templates!![i]
                    if (currentTemplate.getLayoutId().equals(providerTemplate.getLayoutId(), ignoreCase = true)) {
                        index = i
                        break
                    }
                }
            }

            if (index >= 0) {
                listView!!.setSelection(index)
            }
        }
    }

    // 人脸区域超出照片框部分所占比例之和
    fun calcOverlapWeight(page: CALPage, allPhotoRastAreas: HashMap<String, ArrayList<RectF>>): Float {
        // Sums, over slots that have face areas, the fraction of each face lying outside its slot.
        // Faces that don't touch the slot are skipped, and faces wholly inside add nothing.
        // Example: a 100 by 100 face with 60 by 100 inside adds 0.4.
        if (allPhotoRastAreas.size <= 0) {
            return 0f
        }

        val productCode = BookManager.getInstance().currentProject.productCode
        SlotSizeHelper.getInstance().getHeightRatio(productCode)
        DeviceUtils.dipToPixels(AppContext.getApplication(), 400.0f)

        var weight = 0f
        for (photo in page.photos) {
            val photoSlot = page.getPhotoSlot(photo.slotId) ?: continue
            val photoRect = RectF()
            val scaleValue = page.getAspectRatio()
            val pageWidth = DeviceUtils.dipToPixels(AppContext.getApplication(), 400.0f).toFloat()
            val pageHeight = scaleValue * pageWidth
            // The slot rectangle uses the same 400dp page width, with the height taken from the
            // page's aspect ratio, as used when the face areas were built.
            photoRect.left = photoSlot.x * pageWidth
            photoRect.top = photoSlot.y * pageHeight
            photoRect.right = pageWidth * photoSlot.width + photoRect.left
            photoRect.bottom = pageHeight * photoSlot.height + photoRect.top
            val areas = allPhotoRastAreas[photo.slotId]

            if (areas == null || areas.isEmpty()) {
                continue
            }

            for (area in areas) {
                if (RectF(area.left, area.top, area.right, area.bottom).intersect(photoRect)) {
                    val intersectRect = intersectRects(area, photoRect)
                    val intersectArea = intersectRect.width() * intersectRect.height()
                    Logger.d("Better sort", "2 checkHitAreaBetweenRastFace--->   template id = " +
                            page.getTemplate().getLayoutId() + ", intersectArea = " + intersectArea)
                    if (area == intersectRect) {
                        weight += 0f
                    } else {
                        weight += (area.width() * area.height() - intersectArea) / (area.width() * area.height())
                    }
                }
            }
        }

        return weight
    }

    /**
     * True only when years is non-empty and holds a positive entry equal to year; a null or empty
     * years list rejects the template. Example: year 2025 with years [2024, 2025] gives true.
     */
    fun isYearAllowed(providerTemplate: PhotoSourceProvider): Boolean {
        var isYearInvalid: Boolean
        var isReject = true
        if (providerTemplate.years != null && providerTemplate.years.size > 0) {
            for (j in 0 until providerTemplate.years.size) {
                val grabYear = providerTemplate.years[j] as Int?
                if (grabYear != null && grabYear > 0
                        && grabYear == year) {
                    isReject = false
                }
            }
            isYearInvalid = isReject
        } else {
            isYearInvalid = true
        }
        return !isYearInvalid
    }

    /**
     * Only acts when the current page is the front cover, and it writes to the project's front
     * cover page. A named theme is set between beginUpdate and endUpdate; without a name, the
     * page's theme is cleared if its own template has one.
     */
    fun applyTemplateStyle(providerTemplate: PhotoSourceProvider?) {
        // 封底不用修改
        if (providerTemplate != null && currentPage.isFrontCover()) {
            val book = BookManager.getInstance().currentProject
            val wdPage = book.getFrontCoverPage()
            if (!TextUtils.isEmpty(providerTemplate.themeName)) {
                wdPage.beginUpdate()
                wdPage.setTheme(CalendarProductConfig.getThemeByName(providerTemplate.themeName))
                wdPage.endUpdate()
            } else {
                if (wdPage.getTemplate() != null && wdPage.getTemplate().hasTheme) {
                    wdPage.clearTheme()
                }
            }
        }
    }

    /**
     * Each passed category's template list is replaced with only the ids present in templates, so
     * the category objects given here are modified.
     */
    fun populateCategories(categories: List<CategoryInfo>) {
        val categoryView = this.categoryView!!

        // 获取全部主题id
        val allCodes = templates!!.map { it.templateID.toInt() }

        // 过滤主题
        for (categoryInfo in categories) {
            val filteredTemplates = categoryInfo.templates.filter { allCodes.contains(it.templateId) }
            categoryInfo.templates = filteredTemplates
        }

        // Categories left with no templates are dropped.
        val filteredCategories = categories.filter { it.templates.size > 0 }

        // The bar stays hidden unless at least one category remains; in that case a selected "All"
        // entry is put first and the list adapter is refreshed.
        categoryView.visibility = View.GONE
        categoryView.categories.clear()
        val allCategory = CategoryInfo()
        allCategory.selected = true
        allCategory.setName(categoryView.resources.getString(R.string.cal_TXT_ALL))
        for (categoryInfo in filteredCategories) {
            categoryInfo.selected = false
        }
        categoryView.categories.addAll(filteredCategories)
        if (!categoryView.categories.isEmpty()) {
            categoryView.visibility = View.VISIBLE
            categoryView.categories.add(0, allCategory)
            categoryView.binding.categoryList.adapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For either request code, a successful result carries the jump flags forward, applies the
        // selected page's template and theme, and returns the data as this activity's result.
        if (requestCode == 1007 || requestCode == 1006) {
            // 成功后应用主题
            if (resultCode == Activity.RESULT_OK) {
                if (jumpToEditPage) {
                    data!!.putExtra("jumptoeditpage", true)
                }
                if (isJumpFromFoilAlert) {
                    data!!.putExtra("isJumpFromFoilAlert", true)
                }

                val wdPage = BookManager.getInstance().currentProject.getSelectedPage()
                val providerTemplate = wdPage.getTemplate()
                onTemplateSelected(wdPage, providerTemplate)
                applyTemplateStyle(providerTemplate)

                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Leaving from the merge page resets PhotoBookState to 0 and returns OK with an undo flag.
        // Otherwise a pending jump to edit is cancelled and recorded in preferences.
        if (isFromMergePage) {
            try {
                PhotoBookState.setState(0)
                val intent = Intent()
                intent.putExtra("undo_from_merge_page", true)
                setResult(Activity.RESULT_OK, intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            if (jumpToEditPage) {
                jumpToEditPage = false
                AppPreferences.instance().putBoolean("isCancelSelectLayout", true)
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    public override fun onResume() {
        super.onResume()
        // Rebuilds the options menu each time the screen comes back.
        this.invalidateOptionsMenu()
        Analytics.sendTaplyticsView(this, "DesignBook-SelectCover")
    }

    public override fun onStart() {
        super.onStart()
        AmplitudeTracker.sendAmplitudeEvent("Calendars.SelectCoverLayoutPage.View")
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Adapter whose rows come from allTemplates; display metrics are read once, when it is
     * constructed.
     */
    inner class CoverAdapter(c: Context) : LayoutAdapter(c) {
        var themeRowPositions: HashSet<Int> = HashSet()
        var metrics: DisplayMetrics

        init {
            metrics = DisplayMetrics()
            val wm = this@CALSelectCoverActivity.activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
        }

        override fun getCount(): Int {
            return allTemplates.size
        }

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
            val currentBook = BookManager.getInstance().currentProject

            val templateProvider = allTemplates[pos]
            val templateId = templateProvider.getLayoutId()
            // A recycled view is reused only when its tag, set at the end of getView, matches both
            // the column mode and the layout id; any other view is rebuilt.
            if (convertView != null && convertView.tag!!.toString() == "$isTwoColumn$templateId") {
                return convertView
            }

            val v: View

            // Screens with density above 3 get a 5dp top margin on each row.
            val verticalMargin = if (java.lang.Float.compare(metrics.density, 3.0f) > 0) {
                DisplayUtils.dipToPixels(5f)
            } else {
                0
            }
            val page = pagesByTemplateId[templateId]
            val activePage = currentPage
            // The preview is flagged paid when the page supports premium, the template has upgrade
            // info, isn't free, and the current page isn't locked. It is flagged changed when it
            // differs from the applied layout.
            if (page != null && activePage != null) {
                val templateProvider1 = TemplateManager.getInstance().getTemplate(currentBook, templateId)
                val providerTemplate = activePage.getTemplate()
                if (activePage.supportsPremium() && templateProvider1.upgradeInfo != null && !templateProvider1.isFree() && !activePage.locked) {
                    page.isPaid = true
                }
                if (providerTemplate == null || !TextUtils.equals(providerTemplate.getLayoutId(), templateProvider1.getLayoutId())) {
                    page.setChanged(true)
                }
            }

            val pageView: CALPageView = CALPageView.allocPageViewByPageType(this@CALSelectCoverActivity, page!!.pageType)
            var needshowframe = false
            // A frame is shown when the current page has no captions and the first group has an
            // element list; with captions it depends on the page not being merged. Any exception,
            // such as a template without groups, leaves it false.
            try {
                val p1 = currentPage
                val templateProvider = TemplateManager.getInstance().getTemplate(currentBook, templateId)
                val group = templateProvider.groups[0]
                val cpt = templateProvider.getElements(group)
                if (p1!!.getCaptions().size == 0 && cpt != null) {
                    needshowframe = templateProvider.showFrame || templateProvider.hasFrame(group)

                } else {
                    needshowframe = false
                    val count = p1.getCaptions().size
                    for (i in 0 until count) {
                        if (!currentPage!!.merged) {
                            needshowframe = templateProvider.showFrame || templateProvider.hasFrame(group)
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            val layoutWidth = getItemWidth().toInt()
            val layoutHeight = getItemHeight().toInt()

            // A CoverFrame is built only when a frame, a border or foil must be drawn.
            var cf: CoverFrame? = if (needshowframe || page.hasBorder() || page.hasFoil()) {
                CoverFrame(needshowframe, page)
            } else {
                null
            }

            // Thumbnails have every interaction turned off, so taps reach the root's click
            // listener.
            pageView.thumbnailMode = true
            pageView.setPage(page, layoutWidth, layoutHeight, cf, false, true)
            pageView.editable = false
            pageView.draggable = false
            pageView.scalable = false
            pageView.rotatable = false
            pageView.selectable = false
            pageView.setCaptionEditable(false)

            val wrapperView = RelativeLayout(this@CALSelectCoverActivity.activityContext)
            v = wrapperView
            val rootLayout = FrameLayout(this@CALSelectCoverActivity.activityContext)
            wrapperView.addView(rootLayout)

            val params = rootLayout.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)

            v.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT)

            val root = CALSelectLayoutViewGroup(this@CALSelectCoverActivity.activityContext)

            // Paddings scale with item width over BASE_WIDTH; for example, an item twice
            // BASE_WIDTH wide gets doubled paddings around the page view.
            val scale = getItemWidth() / ArrangePageConfig.BASE_WIDTH
            val viewWidth = getItemWidth() + scale * ArrangePageConfig.PADDING_LEFT + scale * ArrangePageConfig.PADDING_RIGHT
            val viewHeight = getItemHeight() + scale * ArrangePageConfig.PADDING_TOP + scale * ArrangePageConfig.PADDING_BOTTOM
            val rootParams = FrameLayout.LayoutParams(viewWidth.toInt(), viewHeight.toInt())
            rootParams.gravity = Gravity.CENTER_HORIZONTAL
            rootParams.topMargin = verticalMargin
            root.setLayoutParams(rootParams)

            root.foreground = resources.getDrawable(R.drawable.cal_page_cover_front_bg)

            val params3 = FrameLayout.LayoutParams(pageView.pageWidth,
                    pageView.pageHeight)
            params3.gravity = Gravity.CENTER_HORIZONTAL
            params3.topMargin = (scale * ArrangePageConfig.PADDING_TOP).toInt()

            root.addView(pageView, params3)

            val final_root = root
            final_root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AmplitudeTracker.sendAmplitudeEvent("Calendars.SelectCoverLayoutPage.Click")
                    val activity = this@CALSelectCoverActivity
                    // Tapping a front cover first stores the tapped template's foil flag on the
                    // project and saves it.
                    if (activity.currentPage.pageType == CALPage.PageType.CoverFront) {
                        if (currentBook != null) {
                            currentBook.hasFoil = templateProvider.isFoil()
                            currentBook.save()
                        }
                    }

                    val targetTemplate = activity.currentPage.getTemplate()
                    var realClick = false
                    // A Boolean tag on the clicked view marks a real click, which skips the
                    // shortcut for the already-applied layout.
                    if (v.tag != null) {
                        realClick = v.tag as Boolean
                    }

                    // 判断点击当前模板
                    if (activity.currentPage.isTemplateApplied() && targetTemplate.getLayoutId() != null && targetTemplate.getLayoutId() == templateId) {
                        // Tapping the template already applied, without a forced reselect, resets
                        // its paid and changed flags, writes it back in its place and returns without
                        // opening caption editing.
                        if (!forceReselect && !realClick) {
                            if (currentBook != null && pagesByTemplateId.containsKey(targetTemplate.getLayoutId())) {
                                val targetPage = pagesByTemplateId[targetTemplate.getLayoutId()]
                                if (targetPage != null) {
                                    targetPage.isPaid = false
                                    targetPage.setChanged(false)
                                }
                                // updatePage is called only when a page for that id exists, so a
                                // missing entry skips the update; the page picked for is written.
                                currentBook.updatePage(pagesByTemplateId[targetTemplate.getLayoutId()], pageIndex)
                            }

                            val wdPage = pageView.wdPage
                            replacePage(wdPage)
                            onTemplateSelected(wdPage, templateProvider)

                            val data = Intent()
                            if (jumpToEditPage) {
                                data.putExtra("jumptoeditpage", true)
                            }
                            data.putExtra("page_index", pageIndex)
                            setResult(Activity.RESULT_OK, data)
                            applyTemplateStyle(templateProvider)
                            finish()
                            return
                        }
                    }
                    if (pageView == null) {
                        return
                    }

                    // For a front cover, the cart item for this project's line has its template
                    // selections cleared, and the cart is saved.
                    if (currentBook != null) {
                        if (activity.currentPage.pageType == CALPage.PageType.CoverFront) {
                            val pbCart = CALPBCart.getInstance()
                            val lineId = currentBook.lineId
                            if (pbCart.items.containsKey(lineId)) {
                                val item = pbCart.items[lineId]
                                val selections = item!!.templateSelections
                                if (selections != null) {
                                    selections.clear()
                                }
                                pbCart.save()
                            }
                        }
                    }

                    val wdPage = pageView.wdPage
                    if (wdPage != null) {
                        wdPage.isRecommended = false
                        wdPage.isPaid = false
                        wdPage.setChanged(false)
                    }
                    // 移除新模板中没有对应照片框的照片
                    if (wdPage != null && wdPage.photos.size > 0) {
                        val targetTemplate = wdPage.getTemplate()
                        val needRemovePhotos = mutableListOf<CALPhoto>()
                        val validPhotoIds = targetTemplate.getPhotoSlots(wdPage.layoutMode)
                        var photoIsNotExsist = false
                        if (validPhotoIds != null && validPhotoIds.size > 0) {
                            for (photo in wdPage.photos) {
                                for (photoId in validPhotoIds) {
                                    if (photo.slotId.equals(photoId.slotName, ignoreCase = true)) {
                                        photoIsNotExsist = true
                                        break
                                    }
                                }
                                if (!photoIsNotExsist) {
                                    needRemovePhotos.add(photo)
                                } else {
                                    photoIsNotExsist = false
                                }
                            }
                            for (photo in needRemovePhotos) {
                                wdPage.removePhoto(photo)
                            }
                        }
                    }
                    // In edit mode, with captions and no photo loss, the page is applied and the
                    // screen finishes without asking to open caption editing.
                    if (activity.currentPage.getCaptions() != null && activity.currentPage.getCaptions().size > 0) {
                        if (isEditMode && !wdPage.checkPhotoLoss(activity)) {
                            replacePage(wdPage)
                            onTemplateSelected(wdPage, templateProvider)

                            val data = Intent()
                            if (jumpToEditPage) {
                                data.putExtra("jumptoeditpage", true)
                            }
                            data.putExtra("page_index", pageIndex)
                            setResult(Activity.RESULT_OK, data)
                            applyTemplateStyle(templateProvider)
                            finish()
                            return
                        }
                    }

                    // On the default path, the first caption's text becomes the project title when
                    // there is no custom title and the page is a front cover; the result then asks
                    // to open the edit page with caption editing.
                    replacePage(wdPage)
                    onTemplateSelected(wdPage, templateProvider)

                    //封面填充String
                    if (!currentBook.hasCustomTitle) {
                        val captionList = wdPage!!.getCaptions()
                        if (captionList != null && captionList.size > 0) {
                            val caption = captionList[0]
                            val title = caption.getText()
                            if (!TextUtils.isEmpty(title) && currentBook != null && (wdPage).isFrontCover()) {
                                currentBook.setTitle(title)
                            }
                        }
                    }

                    val data = Intent()
                    data.putExtra("jumptoeditpage", true)
                    data.putExtra("auto_show_edit_caption", true)
                    data.putExtra("page_index", pageIndex)
                    setResult(Activity.RESULT_OK, data)
                    applyTemplateStyle(templateProvider)
                    finish()
                }
            })
            rootLayout.addView(root)

            // Badge size is 35% of item height, placed with margins from the center, and the root
            // is made taller to fit. Example: item height 400, width 300 and no margin give a 140
            // badge, a left margin of 136, a top margin of -151 and a height of 442.
            var url = TemplateBadges.getTemplateBadgesUrl(templateProvider.templateID)
            if (!TextUtils.isEmpty(url)) {
                val topView = ImageView(this@CALSelectCoverActivity.activityContext)
                topView.scaleType = ImageView.ScaleType.FIT_CENTER
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().displayImage(url, topView, PurpleRainApp.getThumbnailDisplayOptions(), BadgeLoadingListener())
                }
                val itemHeight = getItemHeight()
                val itemWidth = getItemWidth()

                val badgeWidth = (0.35f * itemHeight).toInt()
                val topParams = FrameLayout.LayoutParams(badgeWidth, badgeWidth)
                topParams.run {
                    gravity = Gravity.CENTER
                    leftMargin = (itemWidth / 2.0f).toInt() - (badgeWidth * 0.5f / 5.0f).toInt()
                    topMargin = (badgeWidth * 1.75f / 5.0f).toInt() + verticalMargin + (-1.0f * itemHeight / 2.0f).toInt()
                }
                rootLayout.addView(topView, topParams)

                val params0 = rootLayout.layoutParams as RelativeLayout.LayoutParams
                params0.height = ((badgeWidth * 0.5f + Math.abs(topParams.topMargin) - 0.5f * itemHeight) * 2.0f + itemHeight).toInt()
                rootLayout.layoutParams = params0
            }

            //主题推荐逻辑
            val themeID = templateProvider.templateID
            val isPremium = currentBook.isPremium

            val linkedThemeCache = LinkedThemesHelper.linkedThemeCache
            var linkedThemeList: List<PageOverlay>

            // Linked overlays are cached per template id, and an empty result is cached as an
            // empty list, so a later lookup for that id finds it in the cache.
            if (linkedThemeCache[themeID] != null) {
                Logger.i("LinkedThemesHelper", "getLinkedThemeListFromCache")
                linkedThemeList = linkedThemeCache[themeID] ?: emptyList()
            } else {
                var origin = LinkedThemesHelper.linkedThemeNames[themeID]
                val overlays = arrayListOf<PageOverlay>()

                if (origin != null && !origin.isEmpty()) {
                    origin.forEach { theme ->
                        var overlay: PageOverlay? = null
                        // Names starting with "theme_" resolve to themes and names starting with
                        // "#" resolve to colors; all other names resolve to patterns. Unresolved
                        // names are dropped.
                        if (theme.startsWith("theme_")) {
                            overlay = CalendarProductConfig.getThemeByName(theme)
                        } else if (theme.startsWith("#")) {
                            overlay = CalendarProductConfig.getColorByName(theme)

                        } else {
                            overlay = CalendarProductConfig.getPatternByName(theme)
                        }
                        if (overlay != null) {
                            overlays.add(overlay)
                        }
                    }
                    //排序：主题，纹理，颜色
                    val menuList = CalendarProductConfig.getMenuList(isPremium)
                    var filterList = mutableListOf<PageOverlay>()
                    var colorList = mutableListOf<PageOverlay>()
                    var patternList = mutableListOf<PageOverlay>()
                    var themeList = mutableListOf<PageOverlay>()
                    if (menuList != null) {
                        menuList.forEach { item ->
                            if (overlays.contains(item)) {
                                if (item.colorName.startsWith("theme_")) {
                                    themeList.add(item)
                                } else if (item.colorName.startsWith("#")) {
                                    colorList.add(item)
                                } else {
                                    patternList.add(item)
                                }
                            }
                        }
                    }
                    filterList.addAll(themeList)
                    filterList.addAll(patternList)
                    filterList.addAll(colorList)
                    LinkedThemesHelper.linkedThemeCache[themeID] = filterList
                    linkedThemeList = filterList
                } else {
                    linkedThemeCache[themeID] = emptyList<PageOverlay>()
                    linkedThemeList = emptyList()
                }
            }
            // With linked overlays, an 85dp row with a title and a horizontal list as wide as the
            // page is added below the thumbnail. In two-column mode the position is recorded for
            // its neighbour.
            if (linkedThemeList.size > 0) {
                //开始添加列表
                if (isTwoColumn) {
                    themeRowPositions.add(pos)
                }
                // Generated ids let the RelativeLayout BELOW rules point at rootLayout and the
                // title.
                pageView.id = View.generateViewId()
                rootLayout.id = View.generateViewId()

                var layout = RelativeLayout(this@CALSelectCoverActivity.activityContext)
                layout.id = View.generateViewId()
                var listView = RecyclerView(this@CALSelectCoverActivity.activityContext)
                listView.id = View.generateViewId()
                var ll = LinearLayoutManager(this@CALSelectCoverActivity.activityContext)
                ll.orientation = LinearLayoutManager.HORIZONTAL
                listView.layoutManager = ll

                var themeTitle = TextView(this@CALSelectCoverActivity.activityContext)
                themeTitle.id = View.generateViewId()
                themeTitle.gravity = Gravity.CENTER
                themeTitle.text = PriceFormatter.getString(R.string.cal_TXT_RECOMMEND_THEME)

                layout.addView(themeTitle)
                layout.addView(listView)

                var themelayoutLP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dipToPixels(this@CALSelectCoverActivity.activityContext, 85.0f))
                themelayoutLP.addRule(RelativeLayout.BELOW, rootLayout.id)
                wrapperView.addView(layout, themelayoutLP)

                var listLP = listView.layoutParams as RelativeLayout.LayoutParams
                listLP.addRule(RelativeLayout.BELOW, themeTitle.id)
                listLP.addRule(RelativeLayout.CENTER_HORIZONTAL)
                listLP.topMargin = DeviceUtils.dipToPixels(this@CALSelectCoverActivity.activityContext, 10.0f)
                listLP.width = pageView.pageWidth

                var titleLP = themeTitle.layoutParams as RelativeLayout.LayoutParams
                titleLP.addRule(RelativeLayout.CENTER_HORIZONTAL)
                titleLP.width = pageView.pageWidth

                var adapter = CoverRowAdapter(this@CALSelectCoverActivity, linkedThemeList, root, pageView)
                listView.adapter = adapter
            } else if (isTwoColumn && (pos % 2) == 1 && pos - 1 in themeRowPositions) {
                //不显示推荐主题的一列，添加占位布局
                rootLayout.id = View.generateViewId()
                var nullLayout = RelativeLayout(this@CALSelectCoverActivity.activityContext)
                var nullLayoutLP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dipToPixels(this@CALSelectCoverActivity.activityContext, 85.0f))
                nullLayoutLP.addRule(RelativeLayout.BELOW, rootLayout.id)
                wrapperView.addView(nullLayout, nullLayoutLP)
            }

            // The tag records column mode and layout id, for the reuse check at the start of
            // getView.
            v.tag = "$isTwoColumn$templateId"

            return v
        }
    }

    companion object {
        const val FIRST_PAGE_INDEX = 0

        @JvmStatic
        fun intersectRects(a: RectF, b: RectF): RectF {
            val x1 = Math.max(a.left, b.left).toDouble()
            val y1 = Math.max(a.top, b.top).toDouble()
            val x2 = Math.min(a.right, b.right).toDouble()
            val y2 = Math.min(a.bottom, b.bottom).toDouble()

            return RectF(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())
        }
    }

}
