package com.alnoro.jallator.project.tile;

import android.graphics.Point;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.data.PTCaption;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.project.tile.data.PTPhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import com.alnoro.jallator.workflow.pages.selectlayout.LayoutTemplate;
import com.alnoro.jallator.workflow.pages.selectlayout.SelectLayoutManager;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

/** A tile project: its product, type ("normal", "multi", "gallery"), style code and tiles. */
public class PTProject {

    public String productType = "tiles";
    public String projectType = "normal";
    public String styleCode;
    /** The project's id, under which it is saved. */
    public String uuid = UUID.randomUUID().toString();
    /** Set while the project is the one opened from the saved projects. */
    public boolean active;
    public ArrayList<PTItem> items = new ArrayList<>();
    public String templateId;
    /** The user picked the layout (rather than the default being applied). */
    public boolean manualTemplate;

    public PTProject() {
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setManualTemplate(boolean manualTemplate) {
        this.manualTemplate = manualTemplate;
    }

    /** A gallery wall's layout is fixed once its places are filled: it keeps its template. */
    public boolean isLayoutFixed() {
        return "gallery".equals(projectType) && templateId != null;
    }

    public boolean isMultiTile() {
        return "multi".equals(projectType);
    }

    private LayoutTemplate template() {
        return templateId == null ? null : SelectLayoutManager.getInstance().getTemplate(templateId);
    }

    public int getMaxPhotoCount() {
        LayoutTemplate template = template();
        return template == null ? 0 : template.getMaxPhotoCount();
    }

    public boolean hasNoPhotoLimit() {
        return getMaxPhotoCount() <= 0;
    }

    public ArrayList<PTItem> getTileItems() {
        return items;
    }

    public int getPhotoCount() {
        int count = 0;
        for (PTItem item : items) {
            if (item.cartItem != null) count++;
        }
        return count;
    }

    public boolean isEmptyProject() {
        return getPhotoCount() == 0;
    }

    /** The tile showing this photo, or null. */
    public PTItem getItem(String photoId) {
        for (PTItem item : items) {
            if (item.cartItem != null && photoId != null && photoId.equals(item.cartItem.photoId)) return item;
        }
        return null;
    }

    /**
     * A tile for the photo, its cart item in the cart; a photo already in the project keeps its tile.
     * isTemp: added while photos are being picked, until finishPhotoSelection.
     */
    public PTItem addPhoto(String path, String fallbackPath, String lowResPath, Photo photo, boolean isTemp) {
        PTItem item = getItem(photo.id);
        if (item != null) return item;
        CartItem cartItem = new CartItem();
        cartItem.photoId = photo.id;
        cartItem.sourcePath = path;
        cartItem.fallbackPath = fallbackPath;
        cartItem.imagePath = lowResPath;
        cartItem.source = photo.from;
        if (photo.from == Source.Local && path != null) cartItem.fileModified = new File(path).lastModified();
        Cart.getInstance().addItem(cartItem);
        item = new PTItem();
        item.cartItem = cartItem;
        item.quantity = 1;
        item.isTemp = isTemp;
        items.add(item);
        return item;
    }

    /** An own-cloud photo: it is on the app's server already. */
    public PTItem addJallaTorPhoto(String path, String fallbackPath, String lowResPath, Photo photo, boolean isTemp) {
        PTItem item = addPhoto(path, fallbackPath, lowResPath, photo, isTemp);
        item.cartItem.fromCloud = true;
        return item;
    }

    public void removePhoto(String photoId) {
        PTItem item = getItem(photoId);
        if (item != null) {
            items.remove(item);
            Cart.getInstance().removeItem(item.cartItem);
        }
    }

    /** The tiles left close up the gap. */
    public void onItemRemoved(PTItem item) {
        if (item != null && templateId != null) buildTiles();
    }

    /** The photos picked are the project's now. */
    public void finishPhotoSelection() {
        for (PTItem item : items) item.isTemp = false;
    }

    /** Each photo's tile gets the project's style and the style's first material (once prices are in). */
    public void prepareItems() {
        String styleCode = Price.getStyleCodeForProject(this);
        ArrayList<?> materials = Price.getInstance().getStyleNames();
        for (PTItem item : items) {
            if (item.cartItem == null) continue;
            item.skuId = styleCode;
            if ((item.type == null || item.type.isEmpty()) && !materials.isEmpty()) item.setType((String) materials.get(0));
        }
    }

    /**
     * Places the tiles by the template: the photos in order, then, on a gallery wall, a tile to add
     * a photo to for each place left.
     */
    public void buildTiles() {
        LayoutTemplate template = template();
        if (template == null) return;
        prepareItems();
        ArrayList<PTItem> tiles = new ArrayList<>();
        for (PTItem item : items) {
            if (item.cartItem != null) tiles.add(item);
        }
        for (int i = tiles.size(); i < template.getMaxPhotoCount(); i++) {
            PTItem placeholder = new PTItem();
            placeholder.setShowAddPlaceholder(true);
            tiles.add(placeholder);
        }
        for (int i = 0; i < tiles.size(); i++) {
            tiles.get(i).setPosition(template.getPosition(i));
        }
        items = tiles;
    }

    /** Reads what toJson wrote. */
    public PTProject(JSONObject json) {
        productType = json.optString("product_type", productType);
        projectType = json.optString("project_type", projectType);
        styleCode = json.optString("style_code", null);
        templateId = json.optString("template_id", null);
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
                .put("style_code", styleCode).put("template_id", templateId).put("items", array);
    }
}
