package com.alnoro.jallator;

import android.content.Context;

import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.PTProject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cart.CartManager;
import cart.CartStorage;

/** The cart being ordered: its photos, and what it costs as the server last priced it. */
public final class Cart {

    private static final Cart instance = new Cart();

    /** Total of the cart from the last order summary. */
    public float cartCost;
    public boolean isSquareBorderlessCard;
    /** Names the cart's stored project; a new cart gets a new id. */
    public String cartId = UUID.randomUUID().toString();
    private final ArrayList<CartItem> items = new ArrayList<>();
    /** The remote photos' paths, each once. */
    private final ArrayList<String> photoPaths = new ArrayList<>();

    private Cart() {
    }

    public static Cart getInstance() {
        return instance;
    }

    /** The project the cart is for: CartManager's current project. */
    public PTProject getCurrentProject() {
        return CartManager.getInstance().currentProject;
    }

    public void setCurrentProject(PTProject project) {
        CartManager.getInstance().currentProject = project;
    }

    /** The folder where a saved project's cart is kept: its tiles (8) project folder. */
    public static String getCartCachePathByProject(Context context, String uuid) {
        return CartStorage.getInstance().getProjectDir(uuid, 8).getPath();
    }

    public List<CartItem> getItems() {
        return items;
    }

    /** The cart's products: each item is a printed photo. */
    public List<CartItem> getProducts() {
        return new ArrayList<>(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public CartItem findItem(String photoId) {
        for (CartItem item : items) {
            if (photoId != null && photoId.equals(item.photoId)) return item;
        }
        return null;
    }

    public void addItem(CartItem item) {
        items.add(item);
    }

    public void removeItem(CartItem item) {
        items.remove(item);
    }

    public void addPhotoPath(String path) {
        if (!photoPaths.contains(path)) photoPaths.add(path);
    }

    public JSONArray getContents() {
        JSONArray contents = new JSONArray();
        for (CartItem item : items) contents.put(item.getContent());
        return contents;
    }

    /** An empty cart under a new id. */
    public void reset() {
        items.clear();
        photoPaths.clear();
        cartCost = 0;
        cartId = UUID.randomUUID().toString();
    }
}
