/*
 * Lists the signed-in user's Jallator albums in a CloudAlbumAdapter and hands a tapped album to
 * the parent JallatorFragment. loadData needs a token; it shows a loading indicator for the first
 * page, clears the adapter and runs loadAlbumPage on lifecycleScope. onResume drops a leading "In
 * Your Order" entry, and onItemSelected opens the album's detail page.
 */
package com.zalrolix.gallerylib.jallator.fragment

import adapter.CloudAlbumAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.fragment.BaseMainFragment
import com.zalrolix.gallerylib.jallator.bean.Album
import format.FileNameFormatter
import kotlinx.coroutines.launch
import model.GalleryBean
import model.GallerySource
import model.LoadStatus
import signin.SignInRegistry
import loading.LoadingIndicator
import viewmodel.FreeprintsViewModel

internal class JallatorMainPage : BaseMainFragment<GalleryBean, Int, Any>() {
    override fun getGallerySource(): GallerySource {
        return GallerySource.GALLERY_SOURCE_JALLATOR
    }

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> {
        return adapter
    }

    private fun getPreviousOrderAlbum(): Album? {
        return null
    }

    fun onItemBound(item: GalleryBean, position: Int) {
        //no need to do anything here.
    }

    /**
     * Param is the page to load, with null meaning the first page (0); without a token nothing is
     * loaded and no indicator appears.
     */
    override fun loadData(param: Int?) {
        val integer = param
        val session = SignInRegistry.token ?: return
        val page = integer ?: 0
        // Only the first page shows the loading indicator, so later pages load without one.
        if (page == 0) {
            LoadingIndicator.showLoading(this, true)
        }
        adapter.clear()
        // loadAlbumPage gets both the resolved page and the raw param, which is still null on a
        // first load.
        lifecycleScope.launch { loadAlbumPage(this@JallatorMainPage, page, session, integer) }
    }

    override fun getSelectAllStatus(): LoadStatus {
        return LoadStatus.STAUS_NONE
    }

    override fun onResume() {
        super.onResume()
        //remove the first item if it is "In Your Order"
        val first = adapter.data.firstOrNull() ?: return
        // The match is on galleryId. Removing the item from data and notifying position 0 keeps
        // the list view in step with the adapter.
        if (first.galleryId == "In Your Order") {
            adapter.data.removeFirstOrNull()
            adapter.notifyItemRemoved(0)
        }
    }

    override fun onItemSelected(item: GalleryBean, position: Int) {
        val album = item as Album
        // Clicks are ignored unless hosted by JallatorFragment. Albums with a null id are
        // ignored too.
        val parent = parentFragment as? JallatorFragment ?: return
        val albumId = album.album_id
        if (albumId != null) {
            // A null album name becomes an empty string before it is formatted and wrapped by
            // newArguments for the detail page.
            parent.showSecondaryPage(albumId, BaseGalleryContentPagingFragment.newArguments(FileNameFormatter.format(album.name ?: "")))
        }
    }

    private val viewModel: FreeprintsViewModel by activityViewModels<FreeprintsViewModel>()

    private val adapter = CloudAlbumAdapter(1)
}
