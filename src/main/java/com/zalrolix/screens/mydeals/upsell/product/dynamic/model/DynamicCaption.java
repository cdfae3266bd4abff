package com.zalrolix.screens.mydeals.upsell.product.dynamic.model;

import android.graphics.PointF;

import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.TemplateSlot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A design's caption in its text slot: the slot name, text, placeholder, colour, font and size,
 * kept as JSON; its place in the preview is set when the preview lays it out.
 */
public class DynamicCaption extends MDBaseCaption {
    private final PointF position = new PointF();

    public DynamicCaption(JSONObject json) {
        super(json);
    }

    /** A new caption of the slot: its name, default text and font. */
    public static DynamicCaption of(TemplateSlot slot) {
        JSONObject json = new JSONObject();
        try {
            json.put("slot", slot.name).put("text", slot.defaultText).put("font", slot.fontId)
                    .put("font_size", slot.json.optInt("font_size", 24))
                    .put("color", slot.json.optString("color", "#000000"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DynamicCaption(json);
    }

    public String getSlotName() {
        return json.optString("slot");
    }

    public String getText() {
        return json.optString("text");
    }

    public void setText(String text) throws JSONException {
        json.put("text", text);
    }

    public String getPlaceholder() {
        return json.optString("place_holder");
    }

    /** Whether the user has edited the text. */
    public boolean hasUserText() {
        return json.optBoolean("is_local_edited");
    }

    public String getFontId() {
        return json.optString("font");
    }

    public void setFontName(String name) throws JSONException {
        json.put("font", name);
    }

    public void setFontFile(String file) throws JSONException {
        json.put("font_file", file);
    }

    public int getFontSize() {
        return json.optInt("font_size", 24);
    }

    /** Preview pixels per overlay pixel. */
    public float getScale() {
        return (float) json.optDouble("scale", 1);
    }

    public void setXRatio(float ratio) throws JSONException {
        json.put("x_ratio", ratio);
    }

    public void setYRatio(float ratio) throws JSONException {
        json.put("y_ratio", ratio);
    }

    public void setWidthRatio(float ratio) throws JSONException {
        json.put("width_ratio", ratio);
    }

    public void setHeightRatio(float ratio) throws JSONException {
        json.put("height_ratio", ratio);
    }

    /** The caption's top left in the preview. */
    public PointF getPosition() {
        return position;
    }

    public DynamicCaption copy() {
        try {
            return new DynamicCaption(new JSONObject(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
