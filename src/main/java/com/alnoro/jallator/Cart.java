package com.alnoro.jallator;

import android.content.Context;

import com.alnoro.jallator.project.tile.PTProject;

import java.io.File;

import cart.CartManager;

/** The cart being ordered: what it costs as the server last priced it. */
public final class Cart {

    private static final Cart instance = new Cart();

    /** Total of the cart from the last order summary. */
    public float cartCost;
    public boolean isSquareBorderlessCard;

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

    /** The folder where a saved project's cart is kept. */
    public static String getCartCachePathByProject(Context context, String uuid) {
        return new File(context.getFilesDir(), "carts/" + uuid).getPath();
    }
}
