package com.zalrolix.calendar.mode;

import org.json.JSONObject;

import java.io.Serializable;

/** A place for a photo on a page, as fractions of the page's width and height. */
public class PhotoSlot implements Serializable {
    public String slotName;
    public float x;
    public float y;
    public float width;
    public float height;

    public static PhotoSlot fromJson(JSONObject json) {
        PhotoSlot slot = new PhotoSlot();
        slot.slotName = json.optString("name");
        slot.x = (float) json.optDouble("x");
        slot.y = (float) json.optDouble("y");
        slot.width = (float) json.optDouble("width");
        slot.height = (float) json.optDouble("height");
        return slot;
    }
}
