package drive

import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import model.GalleryBean
import model.GalleryGroup
import model.SeparatorBean
import photo.BasePhotoAdapter
import util.ResourceHelper

/**
 * A cloud drive's list: separators and group headers span the row (types 0, 1), folders take half
 * of it (type 3) and photos a quarter (type 2), as BaseDriveFragment lays them out.
 */
class DriveAdapter(private val spacing: Int) : BasePhotoAdapter<GalleryBean>(R.layout.g_item_photo) {
    /** isFileMixed: photos of this listing go among its folders instead of into a fake folder. */
    class ListState {
        var isFileMixed = false
    }

    private val listState = ListState()

    fun getListState() = listState

    /** Empties the list (and its empty state) before a load. */
    fun clear() = setList(null)

    override fun getDefItemViewType(position: Int) = data[position].let {
        when {
            it is SeparatorBean -> 0
            it is GalleryGroup -> 1
            it.isImageType() -> 2
            else -> 3
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        0 -> createBaseViewHolder(parent, R.layout.g_item_album_title)
        1 -> createBaseViewHolder(parent, R.layout.g_item_photo_header)
        3 -> createBaseViewHolder(parent, R.layout.g_item_album)
        else -> createBaseViewHolder(parent, R.layout.g_item_photo).also {
            val inset = ResourceHelper.dp2px(spacing / 4f)
            it.itemView.setPadding(inset, inset, inset, inset)
        }
    }

    override fun convert(holder: BaseViewHolder, item: GalleryBean) {
        when (holder.itemViewType) {
            0 -> holder.setText(R.id.tv_title, item.galleryName).setGone(R.id.tv_view_all, true)
            1 -> holder.setText(R.id.tv_title, item.galleryName)
                .setText(R.id.tv_select_all, if ((item as GalleryGroup).allSelected) R.string.g_photos_deselect_all else R.string.g_photos_select_all)
            3 -> {
                holder.setText(R.id.tv_album_name, item.galleryName).setText(R.id.tv_album_count, "")
                val cover = holder.getView<ImageView>(R.id.iv_album_cover)
                Glide.with(cover).load(item.iconThumbnailPath).centerCrop().placeholder(R.drawable.g_ic_default_image).into(cover)
            }
            else -> bindPhoto(holder, item)
        }
    }
}
