package com.zalrolix.screens.mydeals.upsell.base.basetemplate;

import org.json.JSONException;
import org.json.JSONObject;

/** A caption of a design as JSON: its slot, text, colour and font keys. */
public class MDBaseCaption {
    public final JSONObject json;

    public MDBaseCaption(JSONObject json) {
        this.json = json;
    }

    public String getColorHex() {
        return json.optString("color", "#000000");
    }

    public void setColorHex(String colorHex) throws JSONException {
        json.put("color", colorHex);
    }
}
