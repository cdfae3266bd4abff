package listener

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import lf.TitleHolder
import model.GalleryBean
import model.GallerySource

/** A cloud thumbnail that fails to load has an expired URL: the pages showing it fetch a new one. */
class ThumbnailRequestListener(private val bean: GalleryBean) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        if (bean.sourceType != GallerySource.GALLERY_SOURCE_LOCAL) TitleHolder.urlExpired(bean)
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean) = false
}
