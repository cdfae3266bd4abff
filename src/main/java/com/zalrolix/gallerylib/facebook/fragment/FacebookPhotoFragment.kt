/*
 * Shows the photos of one Facebook page. Loading follows the main page's pattern: show the
 * indicator for a null result, clear the adapter, then call loadPhoto. Between onStart and onStop
 * the fragment is registered with TitleHolder as a listener for expired URLs. When one is
 * reported, it fetches a fresh bean by id and swaps it into the adapter in place.
 */
package com.zalrolix.gallerylib.facebook.fragment

import androidx.fragment.app.activityViewModels
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import kotlinx.coroutines.launch
import adapter.PhotoAdapter
import lf.TitleHolder
import loading.LoadingIndicator
import model.GalleryBean
import model.GallerySource
import viewmodel.FacebookViewModel

internal class FacebookPhotoFragment : BasePhotoFragment<Any, Any>(), TitleHolder.UrlExpiredListener {
    val adapter: PhotoAdapter = PhotoAdapter(2)
    override fun getAdapter2() = adapter
    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_FACEBOOK
    private val viewModel: FacebookViewModel by activityViewModels()

    override fun loadData(result: Any?) {
        val request = if (result == null) {
            LoadingIndicator.showLoading(this, true)
            null
        } else {
            result as GraphRequest
        }
        adapter.clear()
        launch { loadPhoto(this@FacebookPhotoFragment, request) }
    }

    override fun onStart() =
        super.onStart().also { TitleHolder.register(this) }

    override fun onStop() =
        super.onStop().also { TitleHolder.unregister(this) }

    override fun urlExpired(item: GalleryBean) {
        if (item is FacebookBean) {
            // Items without an id cannot be refetched and are left as they are.
            val id = item.id ?: return
            // Replace the expired item with a freshly fetched copy
            launch {
                // If the fetch returns null, the expired item stays in the list.
                val bean = viewModel.fetchBean(id) ?: return@launch
                // The position is looked up after the fetch, because the list may change
                // meanwhile. For example, if loadData clears the adapter, indexOf returns -1 and
                // nothing is replaced.
                val pos = adapter.data.indexOf(item)
                if (pos < 0) return@launch
                // Any exception from the replacement or the notify call is caught and dropped, and
                // the coroutine ends.
                try {
                    adapter.data[pos] = bean
                    adapter.notifyItemChanged(pos)
                } catch (_: Exception) {}
            }
        }
    }
}
