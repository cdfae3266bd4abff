/*
 * Root page that lists Facebook albums. loadData shows the loading indicator for a first load with
 * no request, or continues from a GraphRequest passed in. In both cases it clears the adapter and
 * runs loadAlbums in the fragment's lifecycle scope. Tapping an album that has an id asks the
 * parent FacebookFragment to open a secondary page for that id, passing the album name in the
 * arguments.
 */
package com.zalrolix.gallerylib.facebook.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.Album
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.fragment.BaseMainFragment
import kotlinx.coroutines.launch
import adapter.CloudAlbumAdapter as AlbumAdapter
import loading.LoadingIndicator
import model.GalleryBean
import model.GallerySource
import model.LoadStatus
import model.PageType
import viewmodel.FacebookViewModel

internal class FacebookMainPage : BaseMainFragment<GalleryBean, Any, Any>() {
    private val viewModel: FacebookViewModel by activityViewModels()
    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_FACEBOOK
    val adapter: AlbumAdapter = AlbumAdapter(0)
    override fun getAdapter2() = adapter
    override fun getPageType(): PageType = PageType.PAGE_ROOT
    override fun getSelectAllStatus(): LoadStatus = LoadStatus.STAUS_NONE

    fun onItemBound(item: GalleryBean, position: Int) {
        item as Album
    }

    override fun loadData(result: Any?) {
        // A null result means a fresh load and shows the indicator. Any other value must be a
        // GraphRequest, or the cast throws ClassCastException.
        val request = if (result == null) {
            LoadingIndicator.showLoading(this, true)
            null
        } else {
            result as GraphRequest
        }
        // The adapter is cleared on every call, so albums from an earlier load are dropped before
        // loadAlbums runs.
        adapter.clear()
        // lifecycleScope cancels the load once the fragment's lifecycle is destroyed.
        lifecycleScope.launch { loadAlbums(this@FacebookMainPage, request) }
    }

    override fun onItemSelected(album: GalleryBean, position: Int) {
        album as Album
        // If the parent is not a FacebookFragment, the tap is ignored.
        val parent = parentFragment as? FacebookFragment
        if (parent != null) {
            val id = album.id
            // Albums with a null or empty id cannot be opened and are skipped.
            if (!id.isNullOrEmpty()) {
                // A missing album name becomes an empty string.
                val args = BaseGalleryContentPagingFragment.newArguments(album.name ?: "")
                parent.showSecondaryPage(id, args)
            }
        }
    }
}
