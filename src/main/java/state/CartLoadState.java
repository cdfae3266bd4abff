package state;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.wrenda.commonlibrary.tools.Logger;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Whether a saved project's cart is being read back from its cache folder. */
public final class CartLoadState {
    private static final CartLoadState instance = new CartLoadState();

    /** The project opened has cache files to read. */
    public volatile boolean cacheReady;
    /** Reading them is under way; "save_order_load_finished" is broadcast when it ends. */
    public volatile boolean loadingCache;

    public static CartLoadState getInstance() {
        return instance;
    }

    /**
     * Reads the saved project into the current project and makes the cart hold its photos under
     * the project's id (on the app's task thread), then, on the main thread, broadcasts
     * "save_order_load_finished".
     */
    public void loadCache(File folder, String[] files) {
        PTProject saved = null;
        try {
            for (String name : files) {
                saved = new PTProject(new JSONObject(new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            Logger.e("CartLoadState", "loadCache: " + e);
        }
        PTProject project = Cart.getInstance().getCurrentProject();
        Cart cart = Cart.getInstance();
        cart.reset();
        if (saved != null && project != null) {
            project.productType = saved.productType;
            project.projectType = saved.projectType;
            project.styleCode = saved.styleCode;
            project.templateId = saved.templateId;
            project.items = saved.items;
            cart.cartId = project.uuid;
            for (PTItem item : project.items) {
                if (item.cartItem != null) cart.addItem(item.cartItem);
            }
        }
        AppContext.getApplication().post(() -> {
            loadingCache = false;
            LocalBroadcastManager.getInstance(AppContext.getApplication()).sendBroadcast(new Intent("save_order_load_finished"));
        });
    }
}
