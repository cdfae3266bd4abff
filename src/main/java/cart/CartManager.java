package cart;

import com.alnoro.jallator.project.tile.PTProject;

/** Holds the project being worked on. */
public final class CartManager {

    private static final CartManager instance = new CartManager();

    public PTProject currentProject;

    private CartManager() {
    }

    public static CartManager getInstance() {
        return instance;
    }

    public PTProject getCurrentProject() {
        return currentProject;
    }
}
