package com.zalrolix.gallerylib.jallator.fragment

import adapter.GalleryListAdapter
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BasePhotoFragment
import databinding.SecondPageBinding
import kotlinx.coroutines.launch
import loader.PhotoPageLoader
import model.GallerySource
import photo.PhotoAdapter
import signin.SignInRegistry
import util.LoadingIndicator
import viewmodel.FreeprintsViewModel

internal class JallatorSecondPage : BasePhotoFragment() {
    override fun getSource(): GallerySource {
        return GallerySource.GALLERY_SOURCE_JALLATOR
    }

    override fun getAdapter2(): GalleryListAdapter {
        return adapter
    }

    override fun loadPage(param: Any?) {
        val integer = param as Int?
        val page = integer ?: 0
        // With no token, the method returns before the spinner or the clear, so the list stays as
        // it was.
        val session = SignInRegistry.token ?: return
        if (page == 0) {
            LoadingIndicator.showLoading(this, true)
        }
        adapter.clear()

        launch(block = PhotoPageLoader(this, page, session, integer))
    }

    override fun onResume() {
        super.onResume()
        //reload the whole list
        if (pageId == "In Your Order") {
            (viewBinding as SecondPageBinding?)?.swipeRefresh?.isRefreshing = true
            // Dropping the pending next-page param makes the reload start again from page 0
            // instead of continuing.
            this.pendingNextParam = null
            this.loadPage(null)
        }
    }

    private val viewModel: FreeprintsViewModel by activityViewModels<FreeprintsViewModel>()

    private val adapter = PhotoAdapter(3)
}
