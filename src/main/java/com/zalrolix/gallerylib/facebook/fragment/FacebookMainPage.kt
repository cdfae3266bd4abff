package com.zalrolix.gallerylib.facebook.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import ce.FacebookViewModel
import com.facebook.GraphRequest
import com.zalrolix.gallerylib.facebook.bean.Album
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.fragment.BaseMainFragment
import kotlinx.coroutines.launch
import md.GalleryBean
import md.GallerySource
import md.LoadStatus
import md.PageType
import vd.LoadingIndicator
import wd.AlbumAdapter
import zd.loadAlbums

internal class FacebookMainPage : BaseMainFragment() {
    private val viewModel: FacebookViewModel by activityViewModels()
    override val galleryRootSource: GallerySource
        get() = GallerySource.GALLERY_SOURCE_FACEBOOK
    override val adapter: AlbumAdapter = AlbumAdapter(0)
    override val pageType: PageType
        get() = PageType.PAGE_ROOT
    override val selectAllStatus: LoadStatus
        get() = LoadStatus.STAUS_NONE

    override fun onItemBound(item: GalleryBean, position: Int) {
        item as Album
    }

    override fun onRequestResult(result: Any?) {
        // A null result shows the loading indicator and loads albums with a null request. Any
        // other result must be a GraphRequest, or the cast throws ClassCastException.
        val request = if (result == null) {
            LoadingIndicator.showLoading(this, true)
            null
        } else {
            result as GraphRequest
        }
        adapter.t()
        // Runs in the fragment's lifecycleScope, so the load is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch { loadAlbums(request) }
    }

    override fun onAlbumClicked(album: GalleryBean, position: Int) {
        album as Album
        // Clicks are ignored unless this page is hosted by FacebookFragment and the album has a
        // non-empty id, because the id keys the secondary page.
        val parent = parentFragment as? FacebookFragment
        if (parent != null) {
            val id = album.id
            if (!id.isNullOrEmpty()) {
                val args = BaseGalleryContentPagingFragment.createArguments(album.name)
                parent.showSecondaryPage(id, args)
            }
        }
    }
}
