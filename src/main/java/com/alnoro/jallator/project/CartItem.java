/*
 * Holds one cart photo and carries it in three ways. toJson and the JSONObject constructor store
 * and restore it, getContent gives that same JSON for the cart's contents, and the Parcel
 * constructor and writeToParcel pass it between components. JSON and Parcel both cover the same
 * twelve scalar fields plus typesByStyle; face and faces are carried by neither.
 */
package com.alnoro.jallator.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.jallator.project.tile.PTProject;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** A photo in the cart: its crop, the faces found in it and the material chosen per style code. */
public class CartItem implements Parcelable {

    /** State of an item whose device file changed after it was added (MediaStoreImageUpdateManager). */
    public static final int STATE_MODIFIED = 1;

    public String photoId;
    public String name;
    public String catalog;
    /** The photo as picked (a device path or the source's URL); keyPath keys its download. */
    public String sourcePath;
    public String fallbackPath;
    public String imagePath;
    public boolean fromCloud;
    /** Where the photo was picked (a cloud's photo is uploaded by a fresh link). */
    public Source source = Source.Local;
    public int state;
    /** The device file's last change time when the item was added (0 for remote photos). */
    public long fileModified;

    /**
     * Maps a style code to the material chosen for it; it is restored from "types_by_style" and
     * from the parcel map.
     */
    public HashMap<String, String> typesByStyle = new HashMap<>();
    /**
     * -1 marks a crop offset that isn't set; the JSON constructor uses the same -1 when the key is
     * absent.
     */
    public double cropOffsetX = -1;
    public double cropOffsetY = -1;
    public WDFace face;
    public List<WDFace> faces;

    public CartItem() {
    }

    public boolean isModified() {
        return state == STATE_MODIFIED;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoId(String photoId, boolean fromCloud) {
        this.photoId = photoId;
        this.fromCloud = fromCloud;
    }

    /**
     * Returns sourcePath, the same value as getSourcePath.
     */
    public String getKeyPath() {
        return sourcePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The item as the cart sends it: its photo and where it is. */
    public JSONObject getContent() {
        // toJson throws only when put rejects a value, such as a NaN crop offset; that is rethrown
        // unchecked so callers like Cart.getContents need no try.
        try {
            return toJson();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public CartItem(JSONObject json, PTProject project) {
        // toJson's put drops the key of a null field, so the null fallback of optString brings
        // that field back as null rather than as an empty string.
        photoId = json.optString("photo_id", null);
        name = json.optString("name", null);
        catalog = json.optString("catalog", null);
        sourcePath = json.optString("source_path", null);
        fallbackPath = json.optString("fallback_path", null);
        imagePath = json.optString("image_path", null);
        fromCloud = json.optBoolean("from_cloud");
        // Source.valueOf throws IllegalArgumentException for a name outside the enum; a missing
        // key gives Local.
        source = Source.valueOf(json.optString("source", Source.Local.name()));
        // A missing state, file_modified or from_cloud reads as 0 or false.
        state = json.optInt("state");
        fileModified = json.optLong("file_modified");
        cropOffsetX = json.optDouble("crop_offset_x", -1);
        cropOffsetY = json.optDouble("crop_offset_y", -1);
        JSONObject types = json.optJSONObject("types_by_style");
        if (types != null) {
            for (Iterator<String> keys = types.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each style's material is read back as a string through optString.
                typesByStyle.put(key, types.optString(key));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("photo_id", photoId).put("name", name).put("catalog", catalog)
                .put("source_path", sourcePath).put("fallback_path", fallbackPath).put("image_path", imagePath)
                .put("from_cloud", fromCloud).put("source", source.name()).put("state", state).put("file_modified", fileModified)
                .put("crop_offset_x", cropOffsetX).put("crop_offset_y", cropOffsetY)
                .put("types_by_style", new JSONObject(typesByStyle));
    }

    protected CartItem(Parcel in) {
        photoId = in.readString();
        name = in.readString();
        catalog = in.readString();
        sourcePath = in.readString();
        fallbackPath = in.readString();
        imagePath = in.readString();
        // Reads must follow writeToParcel's order exactly, or every later field shifts; fromCloud
        // travels as an int, 1 meaning true.
        fromCloud = in.readInt() == 1;
        source = Source.valueOf(in.readString());
        state = in.readInt();
        fileModified = in.readLong();
        cropOffsetX = in.readDouble();
        cropOffsetY = in.readDouble();
        // Fills the map the field already holds, using the String class loader for its values.
        in.readMap(typesByStyle, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        dest.writeString(name);
        dest.writeString(catalog);
        dest.writeString(sourcePath);
        dest.writeString(fallbackPath);
        dest.writeString(imagePath);
        dest.writeInt(fromCloud ? 1 : 0);
        dest.writeString(source.name());
        dest.writeInt(state);
        dest.writeLong(fileModified);
        dest.writeDouble(cropOffsetX);
        dest.writeDouble(cropOffsetY);
        dest.writeMap(typesByStyle);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };
}
