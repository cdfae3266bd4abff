package cart;

import com.alnoro.jallator.AppContext;

import java.io.File;

import store.ProjectDatabase;

/** Where a cart's project is kept on the device: files/projects/KIND/CART_ID. */
public final class CartStorage {

    private static final CartStorage instance = new CartStorage();

    public static CartStorage getInstance() {
        return instance;
    }

    public File getProjectDir(String cartId, int kind) {
        return new File(AppContext.getApplication().getFilesDir(), "projects/" + kind + "/" + cartId);
    }

    /** Deletes the project's folder and its place among the saved projects. */
    public void deleteProject(String cartId, int kind) {
        ProjectDatabase.getInstance().deleteProject(cartId);
        delete(getProjectDir(cartId, kind));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
