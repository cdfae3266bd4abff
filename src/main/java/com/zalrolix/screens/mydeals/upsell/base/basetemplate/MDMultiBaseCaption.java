/*
 * Getters read data's keys with opt calls, and setters write through put, which prints JSON errors
 * instead of throwing. setConfig merges a config such as DEFAULT_CONFIG into data. The no-argument
 * constructor leaves data null, so it must be assigned before any getter, setter or setConfig
 * runs.
 */
package com.zalrolix.screens.mydeals.upsell.base.basetemplate;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A caption of a product page: its text, font, colour and slot, all kept in one JSON object
 * (data), which is also what travels by Parcel.
 */
public abstract class MDMultiBaseCaption implements Parcelable {

    /** The slot and text settings a new caption starts from. */
    public static final String DEFAULT_CONFIG = "{\"slot_x\":0.1,\"slot_y\":0.8,\"slot_w\":0.8,\"slot_h\":0.1,"
            + "\"slot_rotate\":0,\"slot_scale\":1,\"line_height\":0.05,\"max_h\":0.2,\"default_h\":0.1,"
            + "\"text_leading\":0,\"color\":\"#000000\",\"font\":\"default\",\"str\":\"\",\"placeholder\":\"\"}";

    public JSONObject data;

    protected MDMultiBaseCaption() {
    }

    protected MDMultiBaseCaption(Parcel in) {
        String text = in.readString();
        try {
            // A null string leaves data null; an unparseable one becomes an empty object.
            data = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            data = new JSONObject();
        }
    }

    /** Copies every key of the config into data. */
    public void setConfig(String config) throws JSONException {
        // Config keys overwrite matching ones in data and leave the rest; a malformed config
        // throws before anything is copied.
        JSONObject json = new JSONObject(config);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.get(key));
        }
    }

    private float number(String key) {
        // A missing or non-numeric key yields NaN, as optDouble does.
        return (float) data.optDouble(key);
    }

    private void put(String key, Object value) {
        try {
            // A JSONException, for example from a NaN value, is printed and the key keeps its old
            // value.
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public float getSlotX() { return number("slot_x"); }

    public float getSlotY() { return number("slot_y"); }

    public float getSlotWidth() { return number("slot_w"); }

    public float getSlotHeight() { return number("slot_h"); }

    public float getSlotRotate() { return number("slot_rotate"); }

    public float getSlotScale() { return number("slot_scale"); }

    public float getLineHeight() { return number("line_height"); }

    public void setSlotX(float x) { put("slot_x", x); }

    public void setSlotY(float y) { put("slot_y", y); }

    public void setSlotWidth(float w) { put("slot_w", w); }

    public void setSlotHeight(float h) { put("slot_h", h); }

    /** The text typed; with usePlaceholder, the placeholder while nothing is typed. */
    public String getText(boolean usePlaceholder) {
        String text = data.optString("str");
        // optString gives an empty string for a missing key, so str "" with usePlaceholder true
        // returns the placeholder, and with false returns "".
        return usePlaceholder && TextUtils.isEmpty(text) ? data.optString("placeholder") : text;
    }

    public void setText(String text) { put("str", text); }

    public String getColor() { return data.optString("color"); }

    public void setColor(String color) { put("color", color); }

    public String getFont() { return data.optString("font"); }

    public void setFont(String font) { put("font", font); }

    public void setTextSlotRecalculated(boolean recalculated) { put("is_text_slot_recalculated", recalculated); }
}
