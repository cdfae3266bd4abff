package sync;

import android.content.Context;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.project.CartItem;

import api.ApiClientHolder;
import dd.DownloadTaskManager;
import dd.UploadPhoto;

/** Sends the cart's photos to the server. */
public final class CartSync {

    private CartSync() {
    }

    /** Queues an upload for each photo of the cart not queued yet, after a cart load under way (the app's task thread). */
    public static void uploadCart(Context context) {
        PurpleRainApp.getLastInstance().postTask(() -> queueUploads(context.getApplicationContext()));
    }

    private static void queueUploads(Context context) {
        Cart cart = Cart.getInstance();
        for (CartItem item : cart.getItems()) {
            boolean queued = false;
            for (UploadPhoto photo : DownloadTaskManager.uploadPhotos) {
                queued |= item.photoId != null && item.photoId.equals(photo.photoID);
            }
            if (queued || item.getSourcePath() == null) continue;
            DownloadTaskManager.addTask(context, new UploadPhoto("normal", cart.cartId, item.photoId, item.photoId,
                    item.getSourcePath(), null, null, item.fallbackPath, item.source,
                    item.fileModified, ApiClientHolder.SourceType.OldAPI_Normal));
        }
    }
}
