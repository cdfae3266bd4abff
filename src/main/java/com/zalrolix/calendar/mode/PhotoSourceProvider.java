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
    /** The catalog's number of the layout (categories list layouts by it). */
    public String templateID;
    /** The calendar years a cover layout is offered for. */
    public final ArrayList<Integer> years = new ArrayList<>();
    /** Parts of the page the photos should leave free (the title), as fractions like the slots. */
    public final ArrayList<PhotoSlot> emptyCells = new ArrayList<>();
    /** The layout's element groups (text, frame art) by name. */
    public final ArrayList<String> groups = new ArrayList<>();
    public JSONObject elements;
    public ArrayList<String> suggestedLayouts;
    public String themeName;
    public boolean hasTheme;
    public JSONObject upgradeInfo;
    public boolean showFrame;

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
        template.templateID = json.optString("template_id", template.id);
        array = json.optJSONArray("years");
        for (int i = 0; array != null && i < array.length(); i++) template.years.add(array.optInt(i));
        array = json.optJSONArray("empty_cells");
        for (int i = 0; array != null && i < array.length(); i++) template.emptyCells.add(PhotoSlot.fromJson(array.optJSONObject(i)));
        template.elements = json.optJSONObject("elements");
        array = template.elements == null ? null : template.elements.names();
        for (int i = 0; array != null && i < array.length(); i++) template.groups.add(array.optString(i));
        template.themeName = json.optString("theme", null);
        template.hasTheme = template.themeName != null;
        template.upgradeInfo = json.optJSONObject("upgrade");
        template.showFrame = json.optBoolean("frame");
        return template;
    }

    public String getLayoutId() {
        return id;
    }

    public boolean isFoil() {
        return foil;
    }

    public boolean isFree() {
        return upgradeInfo == null;
    }

    public boolean hasElements() {
        return !groups.isEmpty();
    }

    /** The elements of a group; null when the layout has no such group. */
    public ArrayList<JSONObject> getElements(String group) {
        JSONArray array = elements == null ? null : elements.optJSONArray(group);
        if (array == null) return null;
        ArrayList<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.optJSONObject(i));
        return items;
    }

    /** Whether a group holds frame art. */
    public boolean hasFrame(String group) {
        ArrayList<JSONObject> items = getElements(group);
        for (int i = 0; items != null && i < items.size(); i++) {
            if ("frame".equals(items.get(i).optString("type"))) return true;
        }
        return false;
    }

    /** The slots for a page laid out in that mode (an enlarged page still fills the same slots). */
    public ArrayList<PhotoSlot> getPhotoSlots(CALPage.LayoutMode mode) {
        return slots;
    }

    public ArrayList<PhotoSlot> getEmptyCells(CALPage.LayoutMode mode) {
        return emptyCells;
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
