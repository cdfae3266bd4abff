package com.zalrolix.calendar.mode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A page layout (template) of the design: its category ("cover", "page", "inside") and its photo slots. */
public class PhotoSourceProvider {
    public String id;
    public String category;
    public String name;
    public int year;
    public boolean foil;
    public final ArrayList<PhotoSlot> slots = new ArrayList<>();

    public static PhotoSourceProvider fromJson(JSONObject json) {
        PhotoSourceProvider template = new PhotoSourceProvider();
        template.id = json.optString("id");
        template.category = json.optString("category");
        template.name = json.optString("name", template.id);
        template.year = json.optInt("year");
        template.foil = json.optBoolean("foil");
        JSONArray array = json.optJSONArray("slots");
        for (int i = 0; array != null && i < array.length(); i++) {
            template.slots.add(PhotoSlot.fromJson(array.optJSONObject(i)));
        }
        return template;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public PhotoSlot getSlot(String slotName) {
        for (PhotoSlot slot : slots) {
            if (slot.slotName.equals(slotName)) return slot;
        }
        return null;
    }
}
