package com.zalrolix.calendar.mode;

import org.json.JSONArray;

import java.util.ArrayList;

/** The layouts of a project's design (its designData's "layouts"). */
public class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    /** A layout the page's layout can be changed to. */
    public static class TemplateItem {
        public final PhotoSourceProvider template;

        public TemplateItem(PhotoSourceProvider template) {
            this.template = template;
        }
    }

    /** The current calendar's layouts of the same kind (cover, month, inside) as the given one. */
    public ArrayList<TemplateItem> getTemplateList(String templateId) {
        CALCalendarProject project = BookManager.getInstance().project;
        PhotoSourceProvider template = getTemplate(project, templateId);
        if (template == null) return null;
        ArrayList<TemplateItem> items = new ArrayList<>();
        JSONArray layouts = project.designData.optJSONArray("layouts");
        for (int i = 0; layouts != null && i < layouts.length(); i++) {
            PhotoSourceProvider layout = PhotoSourceProvider.fromJson(layouts.optJSONObject(i));
            if (layout.category.equals(template.category)) items.add(new TemplateItem(layout));
        }
        return items;
    }

    public PhotoSourceProvider getTemplateById(String templateId) {
        return getTemplate(BookManager.getInstance().project, templateId);
    }

    /** A month page's layout of the current calendar (a calendar has no wide pages). */
    public PhotoSourceProvider getDefaultTemplate(boolean wide) {
        CALCalendarProject project = BookManager.getInstance().project;
        return project == null || project.pagesData == null ? null : getTemplate(project, project.pagesData.optString("month"));
    }

    public PhotoSourceProvider getTemplate(CALCalendarProject project, String templateId) {
        JSONArray layouts = project == null || project.designData == null ? null : project.designData.optJSONArray("layouts");
        for (int i = 0; layouts != null && i < layouts.length(); i++) {
            if (layouts.optJSONObject(i).optString("id").equals(templateId)) return PhotoSourceProvider.fromJson(layouts.optJSONObject(i));
        }
        return null;
    }
}
