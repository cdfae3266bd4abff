/*
 * Passes a bitmap that Glide loaded to a loading listener, keyed by the request's url.
 */
package ig

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

/** Hands a bitmap Glide loaded for [request] to a loader listener. */
class ImageLoadTarget(private val listener: ImageLoadingListener, private val request: ImageLoader.Request) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // No view is involved, so the listener gets null for it.
        listener.onLoadingComplete(request.url, null, resource)
    }

    /**
     * The target keeps no bitmap, so clearing has nothing to drop.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}
