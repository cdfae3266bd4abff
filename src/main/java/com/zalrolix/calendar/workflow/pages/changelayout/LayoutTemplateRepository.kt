package com.zalrolix.calendar.workflow.pages.changelayout

import catalog.CategoryRepository
import catalog.LinkedThemesHelper
import catalog.TemplateBadges
import com.zalrolix.calendar.mode.CALPage
import com.zalrolix.calendar.mode.CALPhoto
import com.zalrolix.calendar.mode.PhotoSourceProvider

/**
 * The layouts a page can take, from its calendar's design (calendar/templates.json): those of one
 * group (the design's category: "cover", "page", "inside"), with the cover categories, badges and
 * linked themes the design gives them.
 */
class LayoutTemplateRepository {
    var templateList = ArrayList<PhotoSourceProvider>()

    fun load(page: CALPage, group: String?, force: Boolean, flag: Int) {
        templateList = ArrayList()
        val design = page.project?.designData
        val layouts = design?.optJSONArray("layouts")
        for (i in 0 until (layouts?.length() ?: 0)) {
            val json = layouts!!.optJSONObject(i)
            val template = PhotoSourceProvider.fromJson(json)
            if (template.category != group) continue
            templateList.add(template)
            json.optString("badge", null)?.let { TemplateBadges.badgeUrls[template.templateID] = it }
            val themes = json.optJSONArray("linked_themes")
            if (themes != null) LinkedThemesHelper.linkedThemeNames[template.templateID] = (0 until themes.length()).map { themes.optString(it) }
        }
        CategoryRepository.load(design)
    }

    /** A copy of the page laid out with that layout: the selected photo first, then the page's photos in their order, each knowing its book photo. */
    fun createPage(templateId: String, page: CALPage, selectedPhoto: CALPhoto?): CALPage {
        val copy = CALPage.fromJson(page.toJson(), page.project)
        val selected = copy.photos.firstOrNull { selectedPhoto != null && it.photoId == selectedPhoto.photoId }
        if (selected != null) {
            copy.photos.remove(selected)
            copy.photos.add(0, selected)
        }
        copy.applyTemplate(templateList.first { it.getLayoutId() == templateId })
        for (photo in copy.photos) photo.photoInfo = page.project.findPhoto(photo.photoId)
        return copy
    }

    companion object {
        private val INSTANCE = LayoutTemplateRepository()

        @JvmStatic
        fun instance() = INSTANCE
    }
}
