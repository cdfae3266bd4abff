package com.zalrolix.calendar.mode;

import android.graphics.PointF;

import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import photos.BookPhoto;

/** A book photo placed in a slot of a page. */
public class CALPhoto implements Serializable {
    public String slotId;
    public String photoId;
    /** Where the photo sits in the slot (its centre, zoom, angle) and how it takes the slot: 0 fills it, 1 fits in it. */
    public transient PointF center;
    public float scale = 1f;
    public Float angle;
    public int fillMode;
    public transient PhotoEditHelper editHelper;
    /** The book photo shown, when the page was made for a preview. */
    public transient BookPhoto photoInfo;

    public CALPhoto(String slotId, String photoId) {
        this.slotId = slotId;
        this.photoId = photoId;
    }

    public BookPhoto getPhotoInfo() {
        return photoInfo;
    }

    /** Takes the slot in that mode, from the mode's own zoom. */
    public void applyFillMode(int fillMode) {
        this.fillMode = fillMode;
        scale = 1f;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("slot", slotId).put("photo", photoId);
    }

    public static CALPhoto fromJson(JSONObject json) {
        return new CALPhoto(json.optString("slot"), json.optString("photo", null));
    }
}
