/*
 * Binds Google Photos album pages made of four row kinds: titles, a search field, a horizontal
 * list of albums, and album tiles. getDefItemViewType maps each album's type to a row kind,
 * onCreateDefViewHolder inflates the matching layout, and convert fills it. List rows inflate one
 * tile per contained album and bind it through the same bindAlbum as ordinary tiles, so both get
 * the same cover loading and click handling.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import listener.ThumbnailRequestListener

/**
 * The rows of the Google Photos album pages: titles, a search bar, a list row holding albums (the
 * years) side by side, and album tiles. Tiles and list entries go to albumClickListener when set,
 * else to the page's item click; the search bar's search action goes to searchSubmitListener.
 */
class GooglePhotoAlbumAdapter : BaseQuickAdapter<Album, BaseViewHolder>(R.layout.g_item_album), LoadMoreModule {
    /**
     * Read each time a tile is bound, so it must be set before binding for tiles to receive
     * clicks.
     */
    var albumClickListener: ((Album) -> Unit)? = null
    /** Fetches an album again when its cover URL expired. */
    var albumUrlExpiredHandler: (suspend (Album) -> Album?)? = null
    /**
     * Returning true consumes the search action; false or no listener lets the field handle it
     * normally.
     */
    var searchSubmitListener: ((EditText) -> Boolean)? = null

    /** Empties the list before a load. */
    fun clear() = setList(null)

    /**
     * Each of the five title types maps to the title row; any type not listed becomes an album
     * tile.
     */
    override fun getDefItemViewType(position: Int) = when (data[position].type) {
        AlbumType.ALBUM_TYPE_YEARS_TITLE, AlbumType.ALBUM_TYPE_ALBUMS_TITLE, AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_CATEGORIES_TITLE, AlbumType.ALBUM_TYPE_OTHER_TITLE -> TYPE_TITLE
        AlbumType.ALBUM_TYPE_SEARCH_BAR -> TYPE_SEARCH
        AlbumType.ALBUM_TYPE_LIST -> TYPE_LIST
        else -> TYPE_ALBUM
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = createBaseViewHolder(parent, when (viewType) {
        TYPE_TITLE -> R.layout.g_item_album_title
        TYPE_SEARCH -> R.layout.g_item_google_photo_search_bar
        TYPE_LIST -> R.layout.g_item_album_list
        else -> R.layout.g_item_album
    })

    override fun convert(holder: BaseViewHolder, item: Album) {
        // itemViewType is the value getDefItemViewType chose when the holder was created, so each
        // branch matches its layout.
        when (holder.itemViewType) {
            TYPE_TITLE -> holder.setText(R.id.tv_title, item.galleryName).setGone(R.id.tv_view_all, true)
            // Returns true only for the search action when the listener itself returns true.
            TYPE_SEARCH -> holder.getView<EditText>(R.id.et_search).setOnEditorActionListener { view, action, _ ->
                action == EditorInfo.IME_ACTION_SEARCH && searchSubmitListener?.invoke(view as EditText) == true
            }
            TYPE_LIST -> holder.getView<LinearLayout>(R.id.ll_albums).apply {
                // A recycled list row still holds the tiles from its previous album, so they are
                // cleared before adding new ones.
                removeAllViews()
                item.albums.forEach { album ->
                    val tile = LayoutInflater.from(context).inflate(R.layout.g_item_album, this, false)
                    // The inflated tile is wrapped in a holder so bindAlbum can fill it like a
                    // top-level tile.
                    bindAlbum(BaseViewHolder(tile), album)
                    addView(tile)
                }
            }
            else -> bindAlbum(holder, item)
        }
    }

    private fun bindAlbum(holder: BaseViewHolder, album: Album) {
        // A null item count shows as empty text.
        holder.setText(R.id.tv_album_name, album.galleryName).setText(R.id.tv_album_count, album.mediaItemsCount ?: "")
        val cover = holder.getView<ImageView>(R.id.iv_album_cover)
        Glide.with(cover).load(album.iconThumbnailPath).centerCrop().placeholder(R.drawable.g_ic_default_image)
            .listener(ThumbnailRequestListener(album)).into(cover)
        // The click listener is attached only when albumClickListener is set at bind time.
        albumClickListener?.let { click -> holder.itemView.setOnClickListener { click(album) } }
    }

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_SEARCH = 2
        private const val TYPE_LIST = 3
        private const val TYPE_ALBUM = 4
    }
}
