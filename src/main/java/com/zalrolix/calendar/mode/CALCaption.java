package com.zalrolix.calendar.mode;

import org.json.JSONException;
import org.json.JSONObject;

/** A text of a page, in one of its text slots (the page's text, a dedication). */
public class CALCaption {
    /** The page's one text that the layout prints in its own place. */
    public static final int TYPE_SPECIAL = 2;
    public String slotName;
    public String text = "";
    public int type;
    public transient CALPage page;

    public CALCaption(String slotName, int type, CALPage page) {
        this.slotName = slotName;
        this.type = type;
        this.page = page;
    }

    public String getSlotName() {
        return slotName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** Takes the style (and unless keepText the text) of the given caption, and redraws the page when refresh. */
    public void applyStyle(boolean refresh, CALCaption style, boolean keepText) {
        if (style != null) {
            type = style.type;
            if (!keepText) text = style.text;
        }
        if (refresh && page != null) page.refresh();
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("slot", slotName).put("text", text).put("type", type);
    }

    public static CALCaption fromJson(JSONObject json, CALPage page) {
        CALCaption caption = new CALCaption(json.optString("slot"), json.optInt("type"), page);
        caption.text = json.optString("text");
        return caption;
    }
}
