/*
 * Feeds pages of selected GalleryBeans, each showing the photo through Glide and a remove button
 * that hands the bean to callback. Lists are swapped with submitList and compared through DIFF.
 */
package de

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrolix.easytiles.ww.R
import model.GalleryBean

/** The selected photos, one page each, with a button to take a photo off the selection. */
class SelectedPagerAdapter : ListAdapter<GalleryBean, SelectedPagerAdapter.PageHolder>(DIFF) {
    /**
     * While this is null, taps on remove do nothing.
     */
    var callback: SelectedPageCallback? = null

    class PageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = view.findViewById(R.id.iv_photo)
        val remove: View = view.findViewById(R.id.iv_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.g_item_selected_page, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val bean = getItem(position)
        // Prefers downloadPath and falls back to the thumbnail path when it is null, showing a
        // default image while loading.
        Glide.with(holder.photo).load(bean.downloadPath ?: bean.iconThumbnailPath).fitCenter()
            .placeholder(R.drawable.g_ic_default_image).into(holder.photo)
        holder.remove.setOnClickListener { callback?.onRemove(bean) }
    }

    companion object {
        /**
         * Both checks use equals, so a bean equal to one in the old list counts as the same
         * unchanged page and is not rebound.
         */
        private val DIFF = object : DiffUtil.ItemCallback<GalleryBean>() {
            override fun areItemsTheSame(a: GalleryBean, b: GalleryBean) = a == b
            override fun areContentsTheSame(a: GalleryBean, b: GalleryBean) = a == b
        }
    }
}
