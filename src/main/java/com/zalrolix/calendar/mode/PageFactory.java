package com.zalrolix.calendar.mode;

import org.json.JSONArray;

import java.util.ArrayList;

import photos.BookPhoto;

/**
 * Lays a calendar out: front cover, its inside, one page per month, the rear inside and the rear
 * cover, each with the template pagesData names for its kind. The photos fill the slots in the order
 * they were picked: the front cover first, then the months.
 */
public class PageFactory {
    private static final PageFactory INSTANCE = new PageFactory();

    public static PageFactory getInstance() {
        return INSTANCE;
    }

    public ArrayList<CALPage> createPages(CALCalendarProject project) {
        String cover = project.pagesData.optString("cover");
        String month = project.pagesData.optString("month");
        String inside = project.pagesData.optString("inside");
        ArrayList<CALPage> pages = new ArrayList<>();
        pages.add(new CALPage(CALPage.PageType.CoverFront, cover, -1, project));
        pages.add(new CALPage(CALPage.PageType.CoverFrontBack, inside, -1, project));
        for (int i = 0; i < project.monthCount; i++) {
            pages.add(new CALPage(CALPage.PageType.Page, month, i, project));
        }
        pages.add(new CALPage(CALPage.PageType.CoverRearBack, inside, -1, project));
        pages.add(new CALPage(CALPage.PageType.CoverRear, project.pagesData.optString("rear", inside), -1, project));
        int next = 0;
        ArrayList<BookPhoto> photos = project.getPhotos();
        for (CALPage page : pages) {
            PhotoSourceProvider template = page.getTemplate();
            for (int i = 0; template != null && i < template.slots.size() && next < photos.size(); i++) {
                page.photos.add(new CALPhoto(template.slots.get(i).slotName, photos.get(next++).id));
            }
        }
        return pages;
    }

    /** The first layout of the current calendar's design in the category. */
    public PhotoSourceProvider createPageForTemplate(String category) {
        CALCalendarProject project = BookManager.getInstance().project;
        JSONArray layouts = project == null || project.designData == null ? null : project.designData.optJSONArray("layouts");
        for (int i = 0; layouts != null && i < layouts.length(); i++) {
            if (layouts.optJSONObject(i).optString("category").equals(category)) return PhotoSourceProvider.fromJson(layouts.optJSONObject(i));
        }
        return null;
    }

    /** The rear cover's layout of the current calendar. */
    public PhotoSourceProvider createRearPage(boolean foil) {
        CALCalendarProject project = BookManager.getInstance().project;
        return TemplateManager.getInstance().getTemplate(project, project.pagesData.optString("rear", project.pagesData.optString("inside")));
    }
}
