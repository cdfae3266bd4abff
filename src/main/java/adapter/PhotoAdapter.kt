/*
 * Binds one flat list that mixes group headers, a footer and photos. Each row's runtime type picks
 * a view type, the view type picks a layout, and convert fills that layout. Headers show the
 * group's name and a select-all or deselect-all label that follows allSelected. The footer shows a
 * count taken over the whole list, and photo rows go to the base class's bindPhoto.
 */
package adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import display.GalleryFooter
import model.GalleryBean
import model.GalleryGroup
import photo.BasePhotoAdapter
import util.ResourceHelper
import java.text.NumberFormat

/** Photos under their group headers; cells are inset by spacing dp. */
class PhotoAdapter(private val spacing: Int) : BasePhotoAdapter<GalleryBean>(R.layout.g_item_photo) {

    override fun getDefItemViewType(position: Int) = when (data[position]) {
        is GalleryGroup -> TYPE_HEADER
        is GalleryFooter -> TYPE_FOOTER
        else -> TYPE_PHOTO
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        TYPE_HEADER -> createBaseViewHolder(parent, R.layout.g_item_photo_header)
        TYPE_FOOTER -> createBaseViewHolder(parent, R.layout.g_item_photo_footer)
        else -> createBaseViewHolder(parent, R.layout.g_item_photo).also {
            // Each photo cell is padded by a quarter of spacing on every side, so two neighbouring
            // cells leave half of spacing between them: spacing 8 gives 2 dp a side, converted to
            // pixels, and 4 dp between cells.
            val inset = ResourceHelper.dp2px(spacing / 4f)
            it.itemView.setPadding(inset, inset, inset, inset)
        }
    }

    override fun convert(holder: BaseViewHolder, item: GalleryBean) {
        when (item) {
            is GalleryGroup -> {
                holder.setText(R.id.tv_title, item.name)
                holder.setText(R.id.tv_select_all, if (item.allSelected) R.string.g_photos_deselect_all else R.string.g_photos_select_all)
            }
            is GalleryFooter -> holder.setText(R.id.tv_footer,
                context.resources.getQuantityString(R.plurals.g_photo_count, photoCount(), NumberFormat.getInstance().format(photoCount())))
            else -> bindPhoto(holder, item)
        }
    }

    /** Empties the list before a load. */
    fun clear() = setList(null)

    /**
     * Counts the rows whose isImageType() is true; this one number both picks the plural form and,
     * formatted for the locale, fills it in.
     */
    private fun photoCount() = data.count { it.isImageType() }

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_FOOTER = 2
        private const val TYPE_PHOTO = 3
    }
}
