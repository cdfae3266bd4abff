package com.zalrolix.calendar.mode;

import android.graphics.PointF;

import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import photos.BookPhoto;

/** A book photo placed in a slot of a page, and how it sits there (zoom, shift, turn, flips). */
public class CALPhoto implements Serializable {
    public String slotId;
    public String photoId;
    /** Where the photo sits in the slot (its centre, zoom, angle) and how it takes the slot: 0 fills it, 1 fits in it. */
    public transient PointF center;
    public float scale = 1f;
    public Float angle;
    public int fillMode;
    public transient PhotoEditHelper editHelper;
    public boolean edited;
    public float offsetX;
    public float offsetY;
    public int rotation;
    public boolean flipH;
    public boolean flipV;
    public boolean grayscale;
    /** The book photo shown (set when the page hands the photo out, or made for a preview). */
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

    public void setEditInfo(CALPhotoEditHelperBase.ImageMeta meta) {
        scale = meta.scale;
        offsetX = meta.offsetX;
        offsetY = meta.offsetY;
        rotation = meta.rotation;
        flipH = meta.flipH;
        flipV = meta.flipV;
        grayscale = meta.grayscale;
    }

    public CALPhotoEditHelperBase.ImageMeta getEditInfo() {
        CALPhotoEditHelperBase.ImageMeta meta = new CALPhotoEditHelperBase.ImageMeta();
        meta.scale = scale;
        meta.offsetX = offsetX;
        meta.offsetY = offsetY;
        meta.rotation = rotation;
        meta.flipH = flipH;
        meta.flipV = flipV;
        meta.grayscale = grayscale;
        return meta;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("slot", slotId).put("photo", photoId).put("edited", edited).put("scale", scale)
                .put("dx", offsetX).put("dy", offsetY).put("rotation", rotation).put("flipH", flipH).put("flipV", flipV)
                .put("gray", grayscale);
    }

    public static CALPhoto fromJson(JSONObject json) {
        CALPhoto photo = new CALPhoto(json.optString("slot"), json.optString("photo", null));
        photo.edited = json.optBoolean("edited");
        photo.scale = (float) json.optDouble("scale", 1);
        photo.offsetX = (float) json.optDouble("dx", 0);
        photo.offsetY = (float) json.optDouble("dy", 0);
        photo.rotation = json.optInt("rotation");
        photo.flipH = json.optBoolean("flipH");
        photo.flipV = json.optBoolean("flipV");
        photo.grayscale = json.optBoolean("gray");
        return photo;
    }
}
