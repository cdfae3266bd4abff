/*
 * Converts a caption between a project JSON description and the data JSONObject that the base
 * caption class keeps. The constructors seed data with the base default config and then overwrite
 * fields from the incoming JSON. toJson reads those fields back into the same key layout, nesting
 * the four slot bounds under "area". Parceling moves only the data object's text form, and
 * getCaptionSpec resolves the caption's font through the shared font manager.
 */
package com.alnoro.jallator.project.tile.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDMultiBaseCaption;

import com.alnoro.jallator.fonts.FontManager;

import typeface.FontInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PTCaption extends MDMultiBaseCaption {

    public PTCaption() {}

    /**
     * Numeric fields read straight from data use optDouble, so a missing one becomes NaN. Putting
     * NaN throws a JSONException, which is logged, and the partly filled result is returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        JSONObject areaJsonObject = new JSONObject();
        try {
            areaJsonObject.put("x", getSlotX());
            areaJsonObject.put("y", getSlotY());
            areaJsonObject.put("w", getSlotWidth());
            areaJsonObject.put("h", getSlotHeight());
            result.put("area", areaJsonObject);
            result.put("slot_rotate", getSlotRotate());
            // Example: if data has no "max_h", NaN reaches put and the call throws. Only "area"
            // and "slot_rotate" end up in the result.
            result.put("max_h", (float) data.optDouble("max_h"));
            result.put("str", getText(false));
            result.put("color", getColor());
            result.put("font", getFont());
            result.put("line_height", getLineHeight());
            result.put("default_h", (float) data.optDouble("default_h"));
            result.put("slot_scale", getSlotScale());
            result.put("line_breaks", data.optString("line_breaks"));
            // The 0.0 fallback keeps a missing top_spacing from aborting serialization.
            result.put("top_spacing", (float) data.optDouble("top_spacing", 0.0));
            result.put("is_text_slot_recalculated", data.optBoolean("is_text_slot_recalculated", false));
            result.put("text_leading", (float) data.optDouble("text_leading"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up font details in the FontManager singleton, keyed by the current font value.
     */
    public FontInfo getCaptionSpec() {
        return FontManager.getInstance().getFontInfo(getFont());
    }

    /**
     * Starts from an empty data object so that setConfig has somewhere to write defaults. If
     * applying the config throws, the error is only logged and data keeps whatever was set before
     * the failure.
     */
    public PTCaption(PTItem parent) {
        data = new JSONObject();
        try {
            setConfig(MDMultiBaseCaption.DEFAULT_CONFIG);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PTCaption(PTItem parent, JSONObject jsonObject) {
        // Chaining first gives every field its default, so anything the JSON omits or fails to
        // parse keeps that default.
        this(parent);
        try {
            // Round-trips through a string to strip every U+00A4 character. From here on the local
            // variable points to the cleaned copy, and the caller's object is left untouched.
            String part = jsonObject.toString().replaceAll("\\u00A4", "");
            jsonObject = new JSONObject(part);

            JSONObject jsonObjectArea = jsonObject.optJSONObject("area");
            // Without an "area" object the slot bounds stay at their config defaults.
            if (jsonObjectArea != null) {
                setSlotX((float) jsonObjectArea.optDouble("x"));
                setSlotY((float) jsonObjectArea.optDouble("y"));
                setSlotWidth((float) jsonObjectArea.optDouble("w"));
                setSlotHeight((float) jsonObjectArea.optDouble("h"));
            }

            // A missing number reads as NaN, which put rejects with JSONException. Here that ends
            // parsing through the outer catch, so later fields keep their defaults. Only max_h,
            // line_breaks and text_leading have their own catch and top_spacing falls back to 0, so
            // these cannot stop parsing.
            data.put("slot_rotate", (float) jsonObject.optDouble("slot_rotate"));

            // A failure to store this value is logged and parsing goes on
            try {
                data.put("max_h", (float) jsonObject.optDouble("max_h"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // optString returns an empty string for absent keys, so text, color and font become
            // empty rather than null.
            setText(jsonObject.optString("str"));
            setColor(jsonObject.optString("color"));
            setFont(jsonObject.optString("font"));
            data.put("line_height", (float) jsonObject.optDouble("line_height"));
            data.put("default_h", (float) jsonObject.optDouble("default_h"));
            data.put("slot_scale", (float) jsonObject.optDouble("slot_scale"));

            try {
                data.put("line_breaks", jsonObject.optString("line_breaks"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            data.put("top_spacing", (float) jsonObject.optDouble("top_spacing", 0.0));
            // A missing flag reads as false.
            setTextSlotRecalculated(jsonObject.optBoolean("is_text_slot_recalculated"));

            try {
                data.put("text_leading", (float) jsonObject.optDouble("text_leading"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PTCaption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PTCaption> CREATOR = new Parcelable.Creator<PTCaption>() {
        @Override
        public PTCaption createFromParcel(Parcel in) {
            return new PTCaption(in);
        }

        @Override
        public PTCaption[] newArray(int size) {
            return new PTCaption[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Only the data JSON is written, as a single string. A null data object is written as a
        // null string.
        dest.writeString(data == null ? null : data.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
