/*
 * Models one tile of a tile project: its SKU, placed photos, caption, quantity, shape details,
 * grid position and placeholder flags, plus an optional link to a cart item. An item is built from
 * project JSON, rebuilt from a Parcel, or duplicated with copy. Photos and captions are copied one
 * by one, while the cart item is shared between copies. Setting the type or the placeholder flag
 * reaches into global state, namely the current style code and the current project. getTileSize
 * derives the tile's edge length from the SKU configuration.
 */
package com.alnoro.jallator.project.tile.data;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.PTProject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import files.StorageUtils;

import sku.SkuManager;

import strings.StringUtils;

import cart.CartManager;

public class PTItem implements Parcelable {
    public String skuId;

    public ArrayList<PTPhoto> photos = new ArrayList<>();
    public ArrayList<PTCaption> captions = new ArrayList<>();
    public int quantity = 0;
    public String type;
    public CartItem cartItem;

    public String shapeUrl;
    public String shapeColor;
    public String shapeName;

    /**
     * Sentinel for "not placed". Both position fields start out referring to this same shared
     * instance.
     */
    public static final Point NO_POSITION = new Point(-1, -1);
    public Point position = NO_POSITION;

    public boolean showAddPlaceholder = false;
    public boolean forceShowFakeAddPlaceholder = false;
    public Point originalPosition = NO_POSITION;

    public boolean isTemp = false;

    public PTItem() {}

    public void setPosition(Point position) {
        // A null argument is ignored, so this setter never makes position null.
        if (position == null) return;

        this.position = position;
    }

    /**
     * The force flag does not depend on the argument. It is recomputed from the current project on
     * every call and becomes false when there is no current project.
     */
    public void setShowAddPlaceholder(boolean show) {
        showAddPlaceholder = show;

        PTProject theProject = CartManager.getInstance().getCurrentProject();
        if (theProject != null && theProject.forcesFakeAddPlaceholder()) {
            forceShowFakeAddPlaceholder = true;
        } else {
            forceShowFakeAddPlaceholder = false;
        }
    }

    /**
     * Clears the list before adding, so after this call the item holds exactly one caption.
     */
    public void addCaption(PTCaption caption) {
        captions.clear();
        captions.add(caption);
    }

    public void setType(String type) {
        this.type = type;

        // With a cart item attached, the type is also recorded under the current style code in
        // typesByStyle. Without one, only the field changes.
        if (cartItem != null) {
            String styleCode = Price.getInstance().getCurrentStyleCode();
            cartItem.typesByStyle.put(styleCode, type);
        }
    }

    public static final Creator<PTItem> CREATOR = new Creator<PTItem>() {
        @Override
        public PTItem createFromParcel(Parcel in) {
            return new PTItem(in);
        }

        @Override
        public PTItem[] newArray(int size) {
            return new PTItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in PTItem(Parcel) field for field. A reordered
        // or skipped field shifts every later read.
        dest.writeString(skuId);
        dest.writeTypedList(photos);
        dest.writeTypedList(captions);
        dest.writeInt(quantity);
        dest.writeString(type);
        dest.writeParcelable(cartItem, flags);
        dest.writeParcelable(position, flags);
        dest.writeByte(showAddPlaceholder ? (byte) 1 : (byte) 0);
        dest.writeByte(forceShowFakeAddPlaceholder ? (byte) 1 : (byte) 0);
        dest.writeParcelable(originalPosition, flags);
        dest.writeString(shapeUrl);
        dest.writeString(shapeColor);
        dest.writeString(shapeName);
        dest.writeByte(isTemp ? (byte) 1 : (byte) 0);
    }

    public PTItem(Parcel in) {
        skuId = in.readString();
        photos = new ArrayList<>();
        in.readTypedList(photos, PTPhoto.CREATOR);
        captions = new ArrayList<>();
        in.readTypedList(captions, PTCaption.CREATOR);
        quantity = in.readInt();
        type = in.readString();
        cartItem = in.readParcelable(CartItem.class.getClassLoader());
        position = in.readParcelable(Point.class.getClassLoader());
        showAddPlaceholder = in.readByte() != 0;
        forceShowFakeAddPlaceholder = in.readByte() != 0;
        originalPosition = in.readParcelable(Point.class.getClassLoader());
        shapeUrl = in.readString();
        shapeColor = in.readString();
        shapeName = in.readString();
        isTemp = in.readByte() != 0;
    }

    /**
     * Missing string keys become empty strings and a missing quantity becomes 0. The photo and
     * caption lists are replaced only when their arrays are present.
     */
    public PTItem(JSONObject jsonObject, PTProject project) {
        skuId = jsonObject.optString("skuId");
        quantity = jsonObject.optInt("quantity", 0);
        type = jsonObject.optString("type");
        shapeUrl = jsonObject.optString("shape_url");
        shapeColor = jsonObject.optString("shape_color");
        shapeName = jsonObject.optString("shape_name");

        JSONArray photoArray = jsonObject.optJSONArray("photos");
        if (photoArray != null) {
            photos.clear();
            for (int i = 0; i < photoArray.length(); i++) {
                JSONObject objPhoto = photoArray.optJSONObject(i);
                // Array entries that are not JSON objects are skipped without a placeholder.
                if (objPhoto != null) {
                    PTPhoto photo = new PTPhoto(objPhoto);
                    photos.add(photo);
                }
            }
        }

        JSONArray captionArray = jsonObject.optJSONArray("texts");
        if (captionArray != null) {
            captions.clear();
            for (int i = 0; i < captionArray.length(); i++) {
                JSONObject objPhoto = captionArray.optJSONObject(i);
                if (objPhoto != null) {
                    PTCaption caption = new PTCaption(this, objPhoto);
                    captions.add(caption);
                }
            }
        }

        if (jsonObject.has("cartitem")) {
            // Built only when the key exists, so cartItem stays null for items without one.
            cartItem = new CartItem(jsonObject.optJSONObject("cartitem"), project);
        }

        // Missing coordinates default to -1. The result equals NO_POSITION in value but is a new
        // Point, not the sentinel instance.
        position = new Point(jsonObject.optInt("x", -1), jsonObject.optInt("y", -1));
        showAddPlaceholder = jsonObject.optBoolean("show_add_placeholder");
        forceShowFakeAddPlaceholder = jsonObject.optBoolean("force_show_fake_add_placeholder");
        isTemp = jsonObject.optBoolean("isTemp");
        // The original position is not stored in JSON, so it always starts at the sentinel here.
        originalPosition = NO_POSITION;
    }

    public PTItem copy() {
        PTItem ptItem = new PTItem();
        ptItem.skuId = skuId;
        ptItem.photos.clear();
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                PTPhoto photo = photos.get(i);
                // Each photo is passed through StorageUtils.copy with its CREATOR, so the copy
                // gets its own PTPhoto object rather than sharing the original.
                photo = StorageUtils.copy(photo, PTPhoto.CREATOR);

                ptItem.photos.add(photo);
            }
        }

        ptItem.captions.clear();
        if (captions != null) {
            for (int i = 0; i < captions.size(); i++) {
                PTCaption caption = captions.get(i);
                caption = StorageUtils.copy(caption, PTCaption.CREATOR);

                ptItem.addCaption(caption);
            }
        }

        ptItem.forceShowFakeAddPlaceholder = forceShowFakeAddPlaceholder;
        // setShowAddPlaceholder recomputes the force flag from the current project, replacing the
        // value assigned on the line before.
        ptItem.setShowAddPlaceholder(showAddPlaceholder);
        ptItem.quantity = quantity;
        // The copy's cartItem is still null at this point, so setType only sets the field and does
        // not touch any typesByStyle map.
        ptItem.setType(type);
        // The cart item reference is shared, not copied, so changes to it show up in both items.
        ptItem.cartItem = cartItem;
        ptItem.setPosition(position);
        if (originalPosition != null) {
            ptItem.originalPosition = originalPosition;
        }
        ptItem.shapeUrl = shapeUrl;
        ptItem.shapeColor = shapeColor;
        ptItem.shapeName = shapeName;
        ptItem.isTemp = isTemp;


        return ptItem;
    }

    /**
     * Only the "pt_12x12" SKU, matched case-insensitively, consults the SKU size config. Every
     * other SKU gets 8.
     */
    public double getTileSize() {
        if ("pt_12x12".equalsIgnoreCase(skuId)) {
            double tileSize12 = 12.5;
            String sizeString = null;
            if (SkuManager.getInstance().getConfig() != null && SkuManager.getInstance().getConfig().sizesBySku != null) {
                sizeString = SkuManager.getInstance().getConfig().sizesBySku.get(skuId);
            }
            if (TextUtils.isEmpty(sizeString)) return tileSize12;
            // Example: a size of "12x12" splits into ["12","12"] and returns 12.0. "12" alone
            // gives one element, so retSize stays 0 and falls back to 12.5. The split is
            // case-sensitive on a lowercase x.
            String[] array = sizeString.split("x");

            double retSize = 0.0;
            if (array.length == 2) {
                retSize = StringUtils.stringToDouble(array[0]);
            }
            // A value of 0, whether the format is wrong or the first part parses to 0, falls back
            // to the 12.5 default.
            if (retSize == 0) {
                retSize = tileSize12;
            }
            return retSize;
        }

        return 8;
    }
}
