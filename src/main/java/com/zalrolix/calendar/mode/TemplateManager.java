package com.zalrolix.calendar.mode;

import org.json.JSONArray;

/** The layouts of a project's design (its designData's "layouts"). */
public class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public PhotoSourceProvider getTemplate(CALCalendarProject project, String templateId) {
        JSONArray layouts = project == null || project.designData == null ? null : project.designData.optJSONArray("layouts");
        for (int i = 0; layouts != null && i < layouts.length(); i++) {
            if (layouts.optJSONObject(i).optString("id").equals(templateId)) return PhotoSourceProvider.fromJson(layouts.optJSONObject(i));
        }
        return null;
    }
}
