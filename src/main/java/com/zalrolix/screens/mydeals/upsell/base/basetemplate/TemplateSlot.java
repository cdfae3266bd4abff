package com.zalrolix.screens.mydeals.upsell.base.basetemplate;

import org.json.JSONObject;

/**
 * The text slot of a layout ("text_slot"): its name, default text and font, and its place as
 * fractions of the overlay.
 */
public class TemplateSlot {
    public final String name;
    public final String defaultText;
    public final String fontId;
    public final float xRatio;
    public final float yRatio;
    public final float widthRatio;
    public final float heightRatio;
    public final float lineSpacingScale;
    public final JSONObject json;

    public TemplateSlot(JSONObject json) {
        this.json = json;
        name = json.optString("name");
        defaultText = json.optString("default_text");
        fontId = json.optString("font", "default");
        xRatio = (float) json.optDouble("x", 0);
        yRatio = (float) json.optDouble("y", 0);
        widthRatio = (float) json.optDouble("w", 1);
        heightRatio = (float) json.optDouble("h", 1);
        lineSpacingScale = (float) json.optDouble("line_spacing_scale", 0);
    }
}
