package cart;

import com.alnoro.jallator.AppContext;

import java.io.File;

/** A cart's stored project: files/carts/CART_ID/project.KIND (8: a tiles cart). */
public final class CartStorage {

    private static final CartStorage instance = new CartStorage();

    public static CartStorage getInstance() {
        return instance;
    }

    public File getProjectFile(String cartId, int kind) {
        return new File(AppContext.getApplication().getFilesDir(), "carts/" + cartId + "/project." + kind);
    }

    public void deleteProject(String cartId, int kind) {
        getProjectFile(cartId, kind).delete();
    }
}
