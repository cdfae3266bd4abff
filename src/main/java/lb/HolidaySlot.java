package lb;

import android.graphics.Color;

import org.json.JSONObject;

/** Where a calendar size prints its holidays: a box as fractions of the page, a colour and a text size. */
public class HolidaySlot {
    public float left;
    public float top;
    public float width;
    public float height;
    public int color;
    /** Text height as a fraction of the box's height. */
    public float textSizeRatio;
    public String resourceName;

    public static HolidaySlot fromJson(JSONObject json) {
        if (json == null) return null;
        HolidaySlot slot = new HolidaySlot();
        slot.left = (float) json.optDouble("left");
        slot.top = (float) json.optDouble("top");
        slot.width = (float) json.optDouble("width");
        slot.height = (float) json.optDouble("height");
        slot.color = Color.parseColor(json.optString("color", "#000000"));
        slot.textSizeRatio = (float) json.optDouble("text_size_ratio", 0.1);
        slot.resourceName = json.optString("resource", null);
        return slot;
    }
}
