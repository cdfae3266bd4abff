/*
 * A singleton that hands each request straight to the Universal Image Loader's displayImage, which
 * loads the image into the view.
 */
package com.zalrolix.common.image

import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

/** Shows images through the app's cached loader. */
class ImageCacheManager private constructor() {

    /**
     * Java callers get a two argument overload with no listener.
     */
    @JvmOverloads
    fun loadImage(url: String?, view: ImageView, listener: ImageLoadingListener? = null) {
        ImageLoader.getInstance().displayImage(url, view, listener)
    }

    companion object {
        private val instance = ImageCacheManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
