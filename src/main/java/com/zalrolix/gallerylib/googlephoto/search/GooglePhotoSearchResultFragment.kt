/*
 * Shows Google Photos search results for the keyword in the fragment arguments as a four-column
 * grid, on top of the paging gallery base fragment. loadData clears the adapter and starts each
 * load on the view's lifecycle scope. While started, the fragment is registered with TitleHolder
 * as a URL-expiry listener. urlExpired then fetches a fresh bean for a stale photo and puts it
 * back at the same adapter position. A Glide preloader attached in init fetches thumbnails ahead
 * of the scroll.
 */
package com.zalrolix.gallerylib.googlephoto.search

import adapter.PhotoAdapter
import analytics.AmplitudeTracker
import android.app.Activity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import core.ActivityTracker
import databinding.SecondPageBinding
import display.ActivitySizeConfig
import display.DefaultSizeConfig
import display.GalleryFooter as FullWidthItem
import display.SizeConfig as ThumbnailSizeConfig
import kotlinx.coroutines.launch
import lf.TitleHolder
import listener.ThumbnailRequestListener
import photourl.getNewPhotoOnUrlExpired
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import model.PageType
import loading.LoadingIndicator

class GooglePhotoSearchResultFragment : BaseGalleryContentPagingFragment<GalleryBean, String, Any>(), TitleHolder.UrlExpiredListener {
    companion object {
        const val DEFAULT_INDEX3 = 0
    }

    //-----------------------------------------------------------
    // fields
    //-----------------------------------------------------------
    private val gallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    private val adapter = PhotoAdapter(6)

    //-----------------------------------------------------------
    // override
    //-----------------------------------------------------------
    override fun getAlbumName(): String {
        // The keyword argument doubles as the album name; a fragment created without it throws
        // here instead of running an empty search.
        return arguments?.getString("keyword") ?: throw IllegalArgumentException("The keyword argument is required")
    }

    override fun getPageType(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun loadData(pageToken: String?) {
        val pageToken1 = pageToken
        // A null token shows the loading indicator; calls that pass a token load without it.
        if (pageToken1 == null) {
            LoadingIndicator.showLoading(this, true)
        }

        adapter.clear()
        // The load runs on the view lifecycle scope, so it is cancelled when the view is destroyed
        // rather than writing into a dead adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            loadSearchResults(pageToken1)
        }
    }

    override fun urlExpired(item: GalleryBean) {
        if (item is GooglePhotoBean) {
            viewLifecycleOwner.lifecycleScope.launch {
                // The position is looked up inside the coroutine; if the item has left the adapter
                // by then, for example after a clear, nothing is refreshed.
                val positionInAdapter = adapter.getItemPosition(item)
                if (positionInAdapter < 0) return@launch

                // A null result from the refresh leaves the stale item in place; otherwise the new
                // bean replaces it at the position found above.
                val newItem = getNewPhotoOnUrlExpired(item) ?: return@launch
                adapter.setData(positionInAdapter, newItem)
            }
        }
    }

    override fun getAdapter2(): BaseQuickAdapter<GalleryBean, BaseViewHolder> {
        return adapter
    }

    override fun isSameGroup(group: GalleryGroup, bean: GalleryBean): Boolean {
        // Every bean is reported as part of every group.
        return true
    }

    override fun init() {
        super.init()

        requireView().setBackgroundColor(android.graphics.Color.WHITE)

        // The select-all view has to be registered as a child click target, or the listener below
        // never receives taps on it.
        adapter.addChildClickViewIds(R.id.tv_select_all)

        // Only taps on group rows select anything; a child click on any other item type does
        // nothing.
        adapter.setOnItemChildClickListener { _, _, position ->
            (adapter.getItem(position) as? GalleryGroup)?.let { selectGroupItems(it) }
        }

        (viewBinding as SecondPageBinding?)?.refreshLayout?.setEnabled(false)

        // Glide preloads thumbnails for up to 20 positions beyond the visible ones as the list
        // scrolls.
        val listPreloader = RecyclerViewPreloader(
            Glide.with(this),
            ThumbnailPreloader<GalleryBean>(),
            ViewPreloadSizeProvider<GalleryBean>(), 20
        )
        recyclerView.addOnScrollListener(listPreloader)
    }

    override fun getLayoutManager2(): RecyclerView.LayoutManager {
        // A group header or full-width item takes the whole row and every other item one cell, so
        // a header followed by six photos lays out as one full row, then rows of 4 and 2.
        val layoutManager = GridLayoutManager(requireContext(), 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItem(position)) {
                    is GalleryGroup -> layoutManager.spanCount
                    is FullWidthItem -> layoutManager.spanCount
                    else -> 1
                }
            }
        }
        return layoutManager
    }

    override fun getGallerySource(): GallerySource {
        return gallerySource
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so expiry reports reach urlExpired only
        // while the fragment is started.
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        TitleHolder.unregister(this)
    }

    override fun onItemSelected(item: GalleryBean, position: Int) {
        // Group headers and full-width items are not selectable
        if (item !is GalleryGroup && item !is FullWidthItem) {
            if (item is GooglePhotoBean) {
                // Only photos flagged high quality in their print metadata are tracked; a null
                // anywhere in that chain counts as not high quality.
                if (item.mediaMetadata?.photo?.printMetadata?.isHighQuality == true) {
                    AmplitudeTracker.sendAmplitudeEvent("PhotoSelection.HighQualityPhotos.Tapped", null)
                }
            }
            super.onItemSelected(item, position)
        }
    }

    //-----------------------------------------------------------
    // classes
    //-----------------------------------------------------------
    private inner class ThumbnailPreloader<T : GalleryBean> : ListPreloader.PreloadModelProvider<T> {
        /**
         * Preload sizes come from the host activity's size config.
         */
        private val sizeConfig: ThumbnailSizeConfig = requireActivity().let { context ->
            if (context is Activity) {
                ActivitySizeConfig(context)
            } else {
                ActivityTracker.currentActivity?.let { ActivitySizeConfig(it) } ?: DefaultSizeConfig()
            }
        }

        override fun getPreloadItems(position: Int): List<T> {
            // A position past the end or a non-image item yields an empty list, so Glide preloads
            // nothing for it.
            val item = adapter.getItemOrNull(position) as T? ?: return mutableListOf()
            if (!item.isImageType()) return mutableListOf()

            return mutableListOf(item)
        }

        override fun getPreloadRequestBuilder(item: T): RequestBuilder<*> {
            // Glide reuses a preloaded image only when the later load asks for the same model,
            // size and transformations, so these options decide whether preloading pays off.
            val glideOptions = RequestOptions()
                .override(sizeConfig.width(), sizeConfig.height())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.g_ic_default_image)

            return Glide.with(this@GooglePhotoSearchResultFragment)
                .load(item.iconThumbnailPath)
                .apply(glideOptions)
                .listener(ThumbnailRequestListener(item))
        }
    }
}
