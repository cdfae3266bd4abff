package adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import model.GalleryBean

/** A photo cloud's albums as tiles: cover and name (mode as the device AlbumAdapter's; cloud albums have no "view all"). */
class CloudAlbumAdapter(mode: Int) : BaseQuickAdapter<GalleryBean, BaseViewHolder>(R.layout.g_item_album), LoadMoreModule {

    /** Empties the list before a load. */
    fun clear() = setList(null)

    override fun convert(holder: BaseViewHolder, item: GalleryBean) {
        holder.setText(R.id.tv_album_name, item.galleryName).setText(R.id.tv_album_count, "")
        val cover = holder.getView<ImageView>(R.id.iv_album_cover)
        Glide.with(cover).load(item.iconThumbnailPath).centerCrop().placeholder(R.drawable.g_ic_default_image).into(cover)
    }
}
