/*
 * Shows the Instagram root list in a paging fragment and routes taps by media type: single images
 * go to the base selection handling, and albums open a photo page in the parent InstagramFragment.
 * Data is loaded on lifecycleScope through loadMainPage, with the paging key passed as data. While
 * started, the page is registered with TitleHolder as a URL-expiry listener. An expired item is
 * fetched again by id through the activity-scoped InstagramViewModel and swapped into the adapter
 * in place.
 */
package com.zalrolix.gallerylib.instagram.fragment

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import lf.TitleHolder
import adapter.PhotoAdapter as InstagramMainAdapter
import kotlinx.coroutines.launch
import loading.LoadingIndicator
import model.GalleryBean
import model.GallerySource
import model.PageType
import viewmodel.InstagramViewModel

/**
 * 主页
 */
class InstagramMainPage: BaseGalleryContentPagingFragment<GalleryBean, String, Any>(), TitleHolder.UrlExpiredListener {

    private val viewModel by activityViewModels<InstagramViewModel>()

    private val adapter = InstagramMainAdapter(7)

    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_INSTAGRAM

    override fun getPageType(): PageType {
        return PageType.PAGE_ROOT
    }

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> {
        return adapter
    }

    /**
     * Registered in onStart and removed in onStop, so each register is paired with one unregister.
     */
    override fun onStart() {
        super.onStart()
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }

    override fun loadData(data: String?) {
        // The loading indicator is shown only for a null or empty key; a non-empty key loads
        // without it.
        if (data.isNullOrEmpty()) {
            LoadingIndicator.showLoading(this@InstagramMainPage, true)
        }
        adapter.clear()

        lifecycleScope.launch {
            loadMainPage(this@InstagramMainPage, data)
        }
    }


    override fun onItemSelected(item: GalleryBean, position: Int) {
        // The cast throws if any other GalleryBean type reaches this page. media_type then picks
        // the branch: an album needs a non-null id and a parent that is an InstagramFragment, and
        // unknown types are ignored.
        item as InstagramBean
        when (item.media_type) {
            "IMAGE" -> {
                super.onItemSelected(item, position)
            }
            "CAROUSEL_ALBUM" -> {
                (this@InstagramMainPage.parentFragment as? InstagramFragment)?.let { fragment ->
                    fragment.showSecondaryPage(
                        item.id!!,
                        BaseGalleryContentPagingFragment.newArguments("")
                    )
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun urlExpired(item: GalleryBean) {
        if (item !is InstagramBean) return
        val itemId = item.id ?: return

        launch {
            val refreshedItem = viewModel.fetchExpiredBean(itemId)

            // The position is looked up after the suspending fetch, because the list may change in
            // the meantime. indexOf matches by equality and gives -1 when the item is gone, which
            // skips the update, as does a null fetch result.
            val position = adapter.data.indexOf(item)
            if (refreshedItem == null || position < 0) return@launch

            try {
                // Only that one row is replaced and redrawn, which leaves the rest of the list and
                // its scroll position untouched.
                adapter.data[position] = refreshedItem
                adapter.notifyItemChanged(position)
            } catch (e: Exception) {
                // 列表已变化时忽略本次刷新
            }
        }
    }

}
