package com.alnoro.jallator.project.tile;

import com.alnoro.jallator.project.tile.data.PTCaption;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.project.tile.data.PTPhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A tile project: its product, type ("normal", "multi", "gallery"), style code and tiles. */
public class PTProject {

    public String productType = "tiles";
    public String projectType = "normal";
    public String styleCode;
    /** The saved project's id; null until it is first saved. */
    public String uuid;
    /** Set while the project is the one opened from the saved projects. */
    public boolean active;
    public ArrayList<PTItem> items = new ArrayList<>();

    public PTProject() {
    }

    /** Reads what toJson wrote. */
    public PTProject(JSONObject json) {
        productType = json.optString("product_type", productType);
        projectType = json.optString("project_type", projectType);
        styleCode = json.optString("style_code", null);
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(new PTItem(array.optJSONObject(i), this));
        }
    }

    public boolean isTileProject() {
        return "tiles".equals(productType);
    }

    /** A gallery wall shows its empty places as tiles to add, whatever the screen asks. */
    public boolean forcesFakeAddPlaceholder() {
        return "gallery".equals(projectType);
    }

    /** The project as saved: each item under the keys PTItem(JSONObject, PTProject) reads. */
    public JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (PTItem item : items) {
            JSONArray photos = new JSONArray();
            for (PTPhoto photo : item.photos) photos.put(photo.toJson());
            JSONArray texts = new JSONArray();
            for (PTCaption caption : item.captions) texts.put(caption.toJson());
            JSONObject obj = new JSONObject().put("skuId", item.skuId).put("quantity", item.quantity)
                    .put("type", item.type).put("shape_url", item.shapeUrl).put("shape_color", item.shapeColor)
                    .put("shape_name", item.shapeName).put("photos", photos).put("texts", texts)
                    .put("x", item.position.x).put("y", item.position.y)
                    .put("show_add_placeholder", item.showAddPlaceholder)
                    .put("force_show_fake_add_placeholder", item.forceShowFakeAddPlaceholder).put("isTemp", item.isTemp);
            if (item.cartItem != null) obj.put("cartitem", item.cartItem.toJson());
            array.put(obj);
        }
        return new JSONObject().put("product_type", productType).put("project_type", projectType)
                .put("style_code", styleCode).put("items", array);
    }
}
