package com.zalrolix.calendar.mode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** One page of a calendar: a cover, an inside cover or a month, laid out by a template. */
public class CALPage {
    public enum PageType {
        Page, CoverFront, CoverRear, CoverFrontBack, CoverRearBack
    }

    public PageType pageType = PageType.Page;
    public String templateId;
    /** The month printed on the page, counted from the calendar's first month; -1 on covers. */
    public int month = -1;
    public final ArrayList<CALPhoto> photos = new ArrayList<>();
    public transient CALCalendarProject project;

    public CALPage(PageType pageType, String templateId, int month, CALCalendarProject project) {
        this.pageType = pageType;
        this.templateId = templateId;
        this.month = month;
        this.project = project;
    }

    public CALTemplate getTemplate() {
        return TemplateManager.getInstance().getTemplate(project, templateId);
    }

    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (CALPhoto photo : photos) array.put(photo.toJson());
        return new JSONObject().put("type", pageType.name()).put("template", templateId).put("month", month).put("photos", array);
    }

    public static CALPage fromJson(JSONObject json, CALCalendarProject project) {
        CALPage page = new CALPage(PageType.valueOf(json.optString("type", PageType.Page.name())), json.optString("template"),
                json.optInt("month", -1), project);
        JSONArray array = json.optJSONArray("photos");
        for (int i = 0; array != null && i < array.length(); i++) {
            page.photos.add(CALPhoto.fromJson(array.optJSONObject(i)));
        }
        return page;
    }
}
