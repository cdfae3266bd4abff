/*
 * Binds device album entries into a grid with two row kinds: section rows for titles and year
 * headings, and album tiles. getDefItemViewType picks the kind from each item's folder type,
 * onCreateDefViewHolder inflates the matching layout, and convert fills the views, using mode to
 * decide whether tiles show "view all".
 */
package adapter

import android.view.ViewGroup
import android.widget.ImageView
import bean.AlbumItem
import bean.AlbumItem.FolderType
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import java.text.NumberFormat

/**
 * Album tiles: cover, name and photo count; section rows (titles, year headings) span the row.
 * In mode 1 (months by year) each month tile offers "view all".
 */
open class AlbumAdapter(private val mode: Int) : BaseQuickAdapter<AlbumItem, BaseViewHolder>(R.layout.g_item_album), LoadMoreModule {

    override fun getDefItemViewType(position: Int) = when (data[position].folderType) {
        FolderType.FOLDER_TYPE_TITLE, FolderType.FOLDER_TYPE_YEAR_GROUP -> TYPE_TITLE
        else -> TYPE_ALBUM
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(parent, if (viewType == TYPE_TITLE) R.layout.g_item_album_title else R.layout.g_item_album)

    override fun convert(holder: BaseViewHolder, item: AlbumItem) {
        // layoutPosition counts header rows, so headerLayoutCount is subtracted to index the data
        // list.
        if (getDefItemViewType(holder.layoutPosition - headerLayoutCount) == TYPE_TITLE) {
            holder.setText(R.id.tv_title, item.name)
            // "View all" stays visible on plain titles and is hidden on year group rows.
            holder.setGone(R.id.tv_view_all, item.folderType != FolderType.FOLDER_TYPE_TITLE)
            return
        }
        holder.setText(R.id.tv_album_name, item.name)
        // The count gets the default locale's digit grouping, e.g. 1234 becomes "1,234" in
        // English.
        holder.setText(R.id.tv_album_count, NumberFormat.getInstance().format(item.count))
        // Only mode 1 shows "view all" on tiles.
        holder.setGone(R.id.tv_view_all, mode != 1)
        val cover = holder.getView<ImageView>(R.id.iv_album_cover)
        Glide.with(cover).load(item.coverPath).centerCrop().placeholder(R.drawable.g_ic_default_image).into(cover)
    }

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_ALBUM = 2
    }
}
