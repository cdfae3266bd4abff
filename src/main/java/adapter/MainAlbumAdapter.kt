package adapter

import bean.AlbumItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R

/** The device source's first page: All photos, Camera, then the albums under their title. */
class MainAlbumAdapter : AlbumAdapter(0) {
    /** Called when an album's cover is tapped. */
    var onFolderClick: ((AlbumItem) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: AlbumItem) {
        super.convert(holder, item)
        holder.getViewOrNull<android.view.View>(R.id.iv_album_cover)?.setOnClickListener { onFolderClick?.invoke(item) }
    }
}
