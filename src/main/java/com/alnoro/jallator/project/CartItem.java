package com.alnoro.jallator.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.jallator.project.tile.PTProject;
import com.zalrolix.fplib.mode.WDFace;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** A photo in the cart: its crop, the faces found in it and the material chosen per style code. */
public class CartItem implements Parcelable {

    public HashMap<String, String> typesByStyle = new HashMap<>();
    public double cropOffsetX = -1;
    public double cropOffsetY = -1;
    public WDFace face;
    public List<WDFace> faces;

    public CartItem() {
    }

    public CartItem(JSONObject json, PTProject project) {
        cropOffsetX = json.optDouble("crop_offset_x", -1);
        cropOffsetY = json.optDouble("crop_offset_y", -1);
        JSONObject types = json.optJSONObject("types_by_style");
        if (types != null) {
            for (Iterator<String> keys = types.keys(); keys.hasNext(); ) {
                String key = keys.next();
                typesByStyle.put(key, types.optString(key));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("crop_offset_x", cropOffsetX).put("crop_offset_y", cropOffsetY)
                .put("types_by_style", new JSONObject(typesByStyle));
    }

    protected CartItem(Parcel in) {
        cropOffsetX = in.readDouble();
        cropOffsetY = in.readDouble();
        in.readMap(typesByStyle, String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(cropOffsetX);
        dest.writeDouble(cropOffsetY);
        dest.writeMap(typesByStyle);
    }

    @Override
    public int describeContents() {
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
