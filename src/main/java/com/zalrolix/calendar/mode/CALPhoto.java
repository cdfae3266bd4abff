package com.zalrolix.calendar.mode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A book photo placed in a slot of a page. */
public class CALPhoto implements Serializable {
    public String slotId;
    public String photoId;

    public CALPhoto(String slotId, String photoId) {
        this.slotId = slotId;
        this.photoId = photoId;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("slot", slotId).put("photo", photoId);
    }

    public static CALPhoto fromJson(JSONObject json) {
        return new CALPhoto(json.optString("slot"), json.optString("photo", null));
    }
}
