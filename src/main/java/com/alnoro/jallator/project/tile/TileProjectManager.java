package com.alnoro.jallator.project.tile;

import cart.CartManager;

/** The tile workflow's way to the project being worked on, which CartManager holds. */
public final class TileProjectManager {

    private static final TileProjectManager instance = new TileProjectManager();

    public static TileProjectManager getInstance() {
        return instance;
    }

    public PTProject getCurrentProject() {
        return CartManager.getInstance().getCurrentProject();
    }
}
