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
    /** The places of the page's texts (a month page's text, the inside cover's dedication). */
    public final ArrayList<PhotoSlot> texts = new ArrayList<>();
    public boolean fullBleed;
    public boolean hasText;
    public boolean isExtra;
    public boolean needsRedraw;
    public int slotCount;
    public ArrayList<CALPage.LayoutMode> layoutModes = new ArrayList<>();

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
        array = json.optJSONArray("texts");
        for (int i = 0; array != null && i < array.length(); i++) {
            template.texts.add(PhotoSlot.fromJson(array.optJSONObject(i)));
        }
        template.slotCount = template.slots.size();
        template.hasText = !template.texts.isEmpty();
        template.fullBleed = json.optBoolean("full_bleed");
        template.layoutModes.add(CALPage.LayoutMode.Normal);
        if (template.slotCount > 0) template.layoutModes.add(CALPage.LayoutMode.Enlarged);
        return template;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    /** A layout of texts only, no photos. */
    public boolean isLayoutOnly() {
        return slots.isEmpty();
    }

    public boolean isPhotoTemplate() {
        return !slots.isEmpty();
    }

    public boolean isTextOnly() {
        return slots.isEmpty() && hasText;
    }

    public PhotoSlot getTextSlot(String slotName) {
        for (PhotoSlot slot : texts) {
            if (slot.slotName.equals(slotName)) return slot;
        }
        return null;
    }

    public PhotoSlot getSlot(String slotName) {
        for (PhotoSlot slot : slots) {
            if (slot.slotName.equals(slotName)) return slot;
        }
        return null;
    }
}
