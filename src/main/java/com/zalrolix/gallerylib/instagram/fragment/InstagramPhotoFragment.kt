/*
 * Shows one album's photos in a BasePhotoFragment, loading them through loadPhoto with the given
 * key. Like the main page, it listens for expired URLs only between onStart and onStop. It
 * replaces an expired item with the copy that InstagramViewModel fetches by id.
 */
package com.zalrolix.gallerylib.instagram.fragment

import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import lf.TitleHolder
import kotlinx.coroutines.launch
import loading.LoadingIndicator
import model.GalleryBean
import model.GallerySource
import adapter.PhotoAdapter
import viewmodel.InstagramViewModel

/**
 * 照片二级页面
 */
class InstagramPhotoFragment: BasePhotoFragment<String, Any>(), TitleHolder.UrlExpiredListener {

    private val viewModel by activityViewModels<InstagramViewModel>()

    private val adapter = PhotoAdapter(7)

    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_INSTAGRAM

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> {
        return adapter
    }

    override fun onStart() {
        super.onStart()
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }

    override fun loadData(data: String?) {
        // Unlike the main page, the loading indicator is shown on every load, whatever the key.
        LoadingIndicator.showLoading(this@InstagramPhotoFragment, true)
        adapter.clear()

        launch {
            loadPhoto(this@InstagramPhotoFragment, data)
        }
    }


    override fun urlExpired(item: GalleryBean) {
        // Only InstagramBean items with a non-null id can be fetched again; any other item returns
        // at once.
        if (item !is InstagramBean) return
        val itemId = item.id ?: return

        launch {
            val refreshedItem = viewModel.fetchExpiredBean(itemId)

            // The position is looked up after the fetch returns, since the adapter may have been
            // cleared or reloaded during it. A result of -1 or a null fetch result leaves the list
            // as it is.
            val position = adapter.data.indexOf(item)
            if (refreshedItem == null || position < 0) return@launch

            try {
                adapter.data[position] = refreshedItem
                adapter.notifyItemChanged(position)
            } catch (e: Exception) {
                // 列表已变化时忽略本次刷新
            }
        }
    }

}
