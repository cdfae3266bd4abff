/*
 * Shows the photos of one Jallator album in a PhotoAdapter; JallatorFragment.showSecondaryPage
 * adds it. loadData works like the album page: it needs a token, shows an indicator on page 0,
 * clears the adapter and runs loadPhotoPage in a coroutine. When the page is "In Your Order", each
 * resume reloads it from the start.
 */
package com.zalrolix.gallerylib.jallator.fragment

import adapter.PhotoAdapter
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import databinding.SecondPageBinding
import kotlinx.coroutines.launch
import model.GallerySource
import signin.SignInRegistry
import loading.LoadingIndicator
import viewmodel.FreeprintsViewModel

internal class JallatorSecondPage : BasePhotoFragment<Int, Any>() {
    override fun getGallerySource(): GallerySource {
        return GallerySource.GALLERY_SOURCE_JALLATOR
    }

    override fun getAdapter2(): PhotoAdapter {
        return adapter
    }

    /**
     * A null param loads page 0; the raw null is still passed to loadPhotoPage.
     */
    override fun loadData(param: Int?) {
        val integer = param
        val page = integer ?: 0
        val session = SignInRegistry.token ?: return
        if (page == 0) {
            LoadingIndicator.showLoading(this, true)
        }
        adapter.clear()

        launch { loadPhotoPage(this@JallatorSecondPage, page, session, integer) }
    }

    override fun onResume() {
        super.onResume()
        //reload the whole list
        if (pageId == "In Your Order") {
            (viewBinding as SecondPageBinding?)?.refreshLayout?.isRefreshing = true
            // Clearing pendingNextParam and passing null restarts paging at page 0, while the
            // refresh spinner shows the reload.
            this.pendingNextParam = null
            this.loadData(null)
        }
    }

    private val viewModel: FreeprintsViewModel by activityViewModels<FreeprintsViewModel>()

    private val adapter = PhotoAdapter(3)
}
