/*
 * Binds each gallery item into its ImageView with Glide, loading downloadPath when it is set and
 * iconThumbnailPath otherwise.
 */
package tf

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import listener.ThumbnailRequestListener
import model.GalleryBean

/** Full-screen pages of photos, one per screen width. */
class PreviewAdapter : BaseQuickAdapter<GalleryBean, BaseViewHolder>(R.layout.g_item_preview), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GalleryBean) {
        val image = holder.getView<ImageView>(R.id.iv_photo)
        // The thumbnail request shows while the main load runs; fitCenter keeps the whole photo in
        // view, and ThumbnailRequestListener hears how the main request ends.
        Glide.with(image).load(item.downloadPath ?: item.iconThumbnailPath).thumbnail(Glide.with(image).load(item.iconThumbnailPath))
            .fitCenter().listener(ThumbnailRequestListener(item)).into(image)
    }
}
