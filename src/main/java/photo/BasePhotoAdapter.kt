/*
 * Binds photo cells of a quick-adapter grid that supports loading more. bindPhoto loads the
 * thumbnail with Glide, centre-cropped over a placeholder. It wires the preview button to open
 * GalleryPreviewActivity with the current page's name, UUID and theme. It ends by drawing the
 * selection through refreshSelectState, which subclasses may override and which can be called
 * alone to redraw a cell.
 */
package photo

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.MediaStoreSignature
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.preview.activity.GalleryPreviewActivity
import lf.PageStateStore
import lf.SelectedPhotoManager
import lf.TitleHolder
import listener.ThumbnailRequestListener
import model.GalleryBean
import model.GallerySource

/**
 * Grid of photos: each cell shows the thumbnail, a check mark while selected, and a button that
 * opens the photo full screen.
 */
abstract class BasePhotoAdapter<T : GalleryBean>(layoutResId: Int) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId), LoadMoreModule {

    fun bindPhoto(holder: BaseViewHolder, item: T) {
        val image = holder.getView<ImageView>(R.id.iv_photo)
        val options = RequestOptions().centerCrop().placeholder(R.drawable.g_ic_default_image)
        // Local photos are cache-keyed by MIME type, modification time and orientation, so an
        // edited or rotated file gets a new entry. Only the transformed result is kept on disk.
        if (item.sourceType == GallerySource.GALLERY_SOURCE_LOCAL) {
            options.signature(MediaStoreSignature(item.galleryMimeType ?: "", item.galleryModifyTimestamp, item.galleryOrientation))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        }
        Glide.with(image).load(item.iconThumbnailPath).apply(options).listener(ThumbnailRequestListener(item)).into(image)
        holder.getView<ImageView>(R.id.iv_preview).setOnClickListener {
            (context as? FragmentActivity)?.let {
                GalleryPreviewActivity.startActivity(it, item.sourceType, PageStateStore.currentPageName, item.galleryId,
                    PageStateStore.currentPageUUID, TitleHolder.themeResId)
            }
        }
        refreshSelectState(holder, item)
    }

    open fun refreshSelectState(holder: BaseViewHolder, item: T) {
        val selected = SelectedPhotoManager.isSelected(item)
        holder.itemView.isSelected = selected
        // With getViewOrNull, a layout that has no check mark view skips the icon but still gets
        // the selected state.
        holder.getViewOrNull<ImageView>(R.id.iv_select)?.setImageResource(
            if (selected) R.drawable.g_gallery_checkmark else R.drawable.g_gallery_unchecked)
    }
}
