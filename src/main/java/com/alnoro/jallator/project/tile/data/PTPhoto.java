/*
 * Holds one photo placed in a named slot of a tile, with optional edit settings: offset, rotation,
 * zoom, flips and a gray filter. The JSON constructor and toJson map these to the "edit" object's
 * keys, and the Parcel constructor and writeToParcel carry the same three fields in a fixed order.
 * The gray filter is stored as filterEffect, where 1 means gray and 0 means none.
 */
package com.alnoro.jallator.project.tile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTPhoto implements Parcelable {

    public String slot;
    public String photoId;
    public PhotoEditHelper.ImageMeta imageMeta;

    public PTPhoto() {

    }

    /**
     * The "edit" object is written only when imageMeta exists. filterEffect 1 becomes grayed true,
     * and any other value becomes false.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("slot", slot);
            result.put("photo_id", photoId);
            if (imageMeta != null) {
                JSONObject edit = new JSONObject();
                edit.put("relativeOffsetX", imageMeta.offsetX);
                edit.put("relativeOffsetY", imageMeta.offsetY);
                edit.put("rotate", imageMeta.rotation);
                edit.put("relativeZoom", imageMeta.zoom);
                edit.put("flipped", imageMeta.flipped);
                edit.put("flippedV", imageMeta.flippedVertically);
                edit.put("grayed", imageMeta.filterEffect == 1 ? true : false);

                result.put("edit", edit);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * A read failure is logged, and any fields not yet read are left null.
     */
    public PTPhoto(Parcel in) {
        try {
            slot = in.readString();
            photoId = in.readString();

            imageMeta = in.readParcelable(PhotoEditHelper.ImageMeta.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<PTPhoto> CREATOR = new Creator<PTPhoto>() {
        @Override
        public PTPhoto createFromParcel(Parcel in) {
            return new PTPhoto(in);
        }

        @Override
        public PTPhoto[] newArray(int size) {
            return new PTPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads: slot, photo id, then metadata.
        dest.writeString(slot);
        dest.writeString(photoId);

        dest.writeParcelable(imageMeta, flags);
    }

    public PTPhoto(JSONObject jsonObject) {
        slot = jsonObject.optString("slot");
        photoId = jsonObject.optString("photo_id");
        JSONObject jsonObjectPreview = jsonObject.optJSONObject("edit");
        // Without an "edit" object imageMeta stays null, and toJson then omits "edit".
        if (jsonObjectPreview != null) {
            imageMeta = new PhotoEditHelper.ImageMeta();
            // Defaults to no filter, which holds when "grayed" is absent or unreadable.
            imageMeta.filterEffect = 0;
            if (jsonObjectPreview.has("grayed")) {
                try {
                    boolean grayed = jsonObjectPreview.getBoolean("grayed");
                    imageMeta.filterEffect = grayed ? 1 : 0;

                } catch (JSONException e) {
                    // "grayed" may also be an array of filter objects
                    try {
                        JSONArray filtersJson = jsonObjectPreview.optJSONArray("grayed");
                        if (filtersJson != null) {
                            // Only the first object entry decides the filter. For example,
                            // [{"name":"gray"}] gives 1, [{"name":"sepia"},{"name":"gray"}] gives
                            // 0, and an array with no object entries keeps 0.
                            for (int i = 0; i < filtersJson.length(); i++) {
                                JSONObject filterJson = filtersJson.optJSONObject(i);
                                if (filterJson != null) {
                                    String name = filterJson.optString("name", "");
                                    if (name.equals("gray")) {
                                        imageMeta.filterEffect = 1;
                                    } else {
                                        imageMeta.filterEffect = 0;
                                    }

                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            imageMeta.flipped = jsonObjectPreview.optBoolean("flipped");
            imageMeta.flippedVertically = jsonObjectPreview.optBoolean("flippedV");
            // Absent edit values fall back to the neutral settings: zero offset, no rotation and a
            // zoom of 1.
            imageMeta.offsetX = (float) jsonObjectPreview.optDouble("relativeOffsetX", 0.0);
            imageMeta.offsetY = (float) jsonObjectPreview.optDouble("relativeOffsetY", 0.0);
            imageMeta.rotation = (float) jsonObjectPreview.optDouble("rotate", 0.0);
            imageMeta.zoom = (float) jsonObjectPreview.optDouble("relativeZoom", 1.0f);
        }
    }
}
