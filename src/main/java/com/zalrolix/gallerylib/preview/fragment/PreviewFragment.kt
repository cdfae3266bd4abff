/*
 * Shows a horizontally paging, snap-to-page viewer of image entries and keeps a select or deselect
 * bar in step with the page on screen. init seeds the adapter from
 * SelectedPhotoManager.currentGallerys, scrolls to the requested gallery id and paints the bar.
 * Further pages are requested through TitleHolder.loadMore and arrive through the PageStateStore
 * callbacks, matched by pageUUID. Page changes are passed on to TitleHolder.previewListeners, and
 * expired remote items are fetched again and swapped in place. The shared-registry listeners are
 * added in onResume and removed in onPause, so those callbacks reach the fragment only while it is
 * resumed.
 */
package com.zalrolix.gallerylib.preview.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.viewbinding.ViewBinding
import be.FacebookClient
import cf.InstagramClient
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import com.zalrolix.gallerylib.fragment.BaseBindingFragment
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import core.ActivityTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import le.DriveFileBean
import lf.PreviewCloseBus
import lf.PageStateStore
import lf.SelectedPhotoManager
import lf.TitleHolder
import model.GalleryBean
import model.GallerySource
import model.PhotoSelectState
import model.isLocal
import mf.CloudFileBean
import od.FragmentPreviewBinding
import oe.DriveClient
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import qf.CloudFileClient
import params.PreviewParams
import tf.PreviewAdapter
import uf.OnPageSelectedListener
import uf.PageSnapScrollListener
import ve.GoogleAuthClient
import java.util.UUID

/**
 * Implements five listener interfaces. Four shared registries hold it only between onResume and
 * onPause, while OnPageSelectedListener is fed by the scroll listener attached in init.
 */
class PreviewFragment : BaseBindingFragment<ViewBinding>(), OnPageSelectedListener, PageStateStore.LoadListener,
    SelectedPhotoManager.Listener, PreviewCloseBus.Listener, TitleHolder.UrlExpiredListener {

    /**
     * Holds only image entries, because both init and the load-more callbacks filter with
     * isImageType before adding.
     */
    val adapter = PreviewAdapter()

    /**
     * Created with the fragment, before any view exists, so it takes ActivityTracker.context
     * rather than the fragment's own context. It is attached to the list in init.
     */
    val layoutManager = LinearLayoutManager(ActivityTracker.context, LinearLayoutManager.HORIZONTAL, false)

    // Currently showing index in the adapter, used to detect item selected.
    var selectedPosition: Int = -1

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentPreviewBinding.inflate(inflater, container, false)
    }

    override fun init() {
        // viewBinding is cast to the nullable concrete binding, so every view access below does
        // nothing when no binding is present.
        val binding = viewBinding as FragmentPreviewBinding?
        binding?.previewList?.layoutManager = layoutManager

        adapter.loadMoreModule.loadMoreView = SimpleLoadMoreView()
        // Asks for the next page for this source and pageUUID. The answer comes back later through
        // onLoadMoreEnd, onLoadMoreComplete or onLoadMoreFail.
        adapter.loadMoreModule.setOnLoadMoreListener {
            TitleHolder.loadMore(source, pageUUID)
        }
        // Load-more fires once the list is within five items of its end, so the next page is
        // requested before the last loaded page is reached.
        adapter.loadMoreModule.preLoadNumber = 5
        binding?.previewList?.adapter = adapter

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding?.previewList)
        // PagerSnapHelper snaps one page at a time. The scroll listener gets this fragment as its
        // OnPageSelectedListener, which drives onPageSelected.
        binding?.previewList?.addOnScrollListener(PageSnapScrollListener(snapHelper, this))

        // Show image only.
        val imageData = SelectedPhotoManager.currentGallerys.filter {
            it.isImageType()
        }.toMutableList()
        adapter.setNewInstance(imageData)

        if (imageData.isNotEmpty()) {
            val desiredGalleryId = arguments?.getString(PreviewParams.PARAM_PREVIEW_GALLERY_ID).let {
                // With no gallery id argument, the start item comes from one end of the list. A
                // non-local source, or a list whose last timestamp is not newer than its first,
                // starts at the first item; a local list with a newer last item starts at the
                // last. Example: local source, first at 100 and last at 300, so the last id is
                // used. A null from the if-expression also falls back to the last id.
                if (it.isNullOrEmpty()) {
                    val newest = imageData.first().galleryId
                    (if (!isLocal(this@PreviewFragment.source) || imageData.last().galleryTimestamp <= imageData.first().galleryTimestamp) {
                        newest
                    } else {
                        null
                    }) ?: imageData.last().galleryId
                } else {
                    it
                }
            }
            // indexOfFirst gives -1 when the id is not in the list, and coercing it to 0 opens the
            // first page instead.
            val index = imageData.indexOfFirst { it.galleryId == desiredGalleryId }.coerceAtLeast(0)
            if (index >= 0) {
                (viewBinding as FragmentPreviewBinding?)?.previewList?.scrollToPosition(index)
                // updateSelection also sets selectedPosition, which lets selectedChanged start
                // reacting.
                updateSelection(index)
            }
        }

        val color = requireContext().getColor(R.color.g_color_Accent)
        // Keeps the accent colour's red, green and blue bytes and replaces its alpha with 240,
        // about 94% opaque. For example, 0xFF3366CC becomes 0xF03366CC.
        val colorWithAlpha = Color.argb(
            240,
            color shr 16 and 0xff,
            color shr 8 and 0xff,
            color and 0xff
        )
        (viewBinding as FragmentPreviewBinding?)?.bottomBar?.setBackgroundColor(colorWithAlpha)

        (viewBinding as FragmentPreviewBinding?)?.selectText?.setOnClickListener {
            // Tapping the select text finishes the host activity, the same path taken when
            // PreviewCloseBus requests a close.
            onCloseRequested()
        }
    }

    /**
     * For each handled remote item type, fetches the item again by id on Dispatchers.IO, writes
     * the result into the adapter at the item's current index and redraws that row. A missing id,
     * a null fetch result or an index of -1 ends the work with no change, and other types are
     * ignored.
     */
    override fun urlExpired(item: GalleryBean) {
        if (item is GooglePhotoBean) {
            val photoId = item.id ?: return

            launch {
                val client = GoogleAuthClient.getInstance()

                // withContext returns to the launching context before the adapter is touched.
                val batchGetResult = withContext(Dispatchers.IO) {
                    client.fetchGooglePhotos(listOf(photoId))
                } ?: return@launch

                // Only the result whose mediaItem id matches the expired item is used. A missing
                // or non-matching result list ends the coroutine.
                val newItem = batchGetResult.mediaItemResults?.firstOrNull {
                    it.mediaItem?.id == item.id
                }?.mediaItem ?: return@launch

                // The data may have changed while fetching, so update on a best-effort basis.
                val index = adapter.data.indexOf(newItem)
                if (index < 0) return@launch
                // The list may have changed during the fetch. Any exception from the write or
                // notify is swallowed, and the old item stays.
                try {
                    adapter.data[index] = newItem
                    adapter.notifyItemChanged(index)
                } catch (e: Exception) {
                }
            }
        } else if (item is FacebookBean) {
            val photoId = item.id ?: return

            launch {
                val client = FacebookClient.instance

                val facebookBean = withContext(Dispatchers.IO) {
                    client.fetchPhotoDetail(photoId)
                } ?: return@launch

                // The data may have changed while fetching, so update on a best-effort basis.
                val index = adapter.data.indexOf(item)
                if (index < 0) return@launch
                try {
                    adapter.data[index] = facebookBean
                    adapter.notifyItemChanged(index)
                } catch (e: Exception) {
                }
            }
        } else if (item is DriveFileBean) {
            val photoId = item.file.id ?: return

            launch {
                val client = DriveClient.getInstance()

                val updatedItem = withContext(Dispatchers.IO) {
                    client.fetchDriveFile(photoId)
                } ?: return@launch

                // The data may have changed while fetching, so update on a best-effort basis.
                val index = adapter.data.indexOf(item)
                if (index < 0) return@launch
                try {
                    // The fetched value is wrapped in a new DriveFileBean, as the CloudFileBean
                    // branch does, while the Facebook and Instagram branches store the fetched
                    // bean directly.
                    adapter.data[index] = DriveFileBean(updatedItem)
                    adapter.notifyItemChanged(index)
                } catch (e: Exception) {
                }
            }
        } else if (item is InstagramBean) {
            val photoId = item.id ?: return

            launch {
                val client = InstagramClient.instance

                val instagramBean = withContext(Dispatchers.IO) {
                    client.fetchInstagramBean(photoId)
                } ?: return@launch

                // The data may have changed while fetching, so update on a best-effort basis.
                val index = adapter.data.indexOf(item)
                if (index < 0) return@launch
                try {
                    adapter.data[index] = instagramBean
                    adapter.notifyItemChanged(index)
                } catch (e: Exception) {
                }
            }
        } else if (item is CloudFileBean) {
            val photoId = item.file.id ?: return

            launch {
                val client = CloudFileClient.getInstance()

                val mediaFile = withContext(Dispatchers.IO) {
                    client.fetchMediaFile(photoId)
                } ?: return@launch

                // The data may have changed while fetching, so update on a best-effort basis.
                val index = adapter.data.indexOf(item)
                if (index < 0) return@launch
                try {
                    adapter.data[index] = CloudFileBean(mediaFile)
                    adapter.notifyItemChanged(index)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Read from arguments on every access. Without the argument, each read gives a fresh random
     * string.
     */
    val pageUUID: String
        get() {
            return arguments?.getString(PreviewParams.PARAM_PREVIEW_UUID) ?: UUID.randomUUID().toString()
        }

    /**
     * Falls back to GALLERY_SOURCE_UNKNOWN when the argument is absent or is not a GallerySource.
     */
    val source: GallerySource
        get() {
            return arguments?.getSerializable(PreviewParams.PARAM_PREVIEW_SOURCE) as? GallerySource
                ?: GallerySource.GALLERY_SOURCE_UNKNOWN
        }

    override fun onLoadMoreEnd(pageUUID: String, data: List<GalleryBean>) {
        // Results tagged with another pageUUID are dropped.
        if (pageUUID != this.pageUUID) {
            return
        }

        val imageData = data.filter {
            it.isImageType()
        }

        // Uses the same image-only filter as init, then loadMoreEnd marks that no more pages
        // follow.
        adapter.addData(imageData)
        adapter.loadMoreModule.loadMoreEnd()
    }


    override fun onLoadMoreComplete(pageUUID: String, data: List<GalleryBean>) {
        if (pageUUID != this.pageUUID) {
            return
        }

        val imageData = data.filter {
            it.isImageType()
        }

        adapter.addData(imageData)
        // Unlike loadMoreEnd, loadMoreComplete leaves loading enabled, so coming near the end
        // again requests another page.
        adapter.loadMoreModule.loadMoreComplete()

    }

    override fun onLoadMoreFail(pageUUID: String) {
        if (pageUUID != this.pageUUID) {
            return
        }
        // Only the load-more footer changes to its failure state, and the rows already loaded
        // stay.
        adapter.loadMoreModule.loadMoreFail()
    }

    override fun onCloseRequested() {
        activity?.finish()
    }

    /**
     * Left empty, so the bar is refreshed only through selectedChanged and updateSelection.
     */
    override fun clearAllSelected() {}

    override fun onPageSelected(position: Int) {
        // An out-of-range position gives null and stops here.
        val item = try {
            adapter.data[position]
        } catch (e: Exception) {
            null
        } ?: return

        // The getters are read once, so every listener gets the same source and pageUUID.
        val source = source
        val pageUUID = pageUUID
        // Locks the list itself, guarding the iteration against other code that locks the same
        // list while changing it.
        synchronized(TitleHolder.previewListeners) {
            TitleHolder.previewListeners.forEach {
                it.onSelectionChanged(source, item, pageUUID)
            }
        }

        updateSelection(position)
    }

    fun updateSelection(position: Int) {
        val item = try {
            adapter.data[position]
        } catch (e: Exception) {
            null
        } ?: return
        // Set only after the lookup succeeds, so a bad position keeps the previous value.
        selectedPosition = position

        // There are three outcomes. STATE_ALREADY_SELECTED shows the checkmark with select text;
        // any other non-null state shows the minus circle with deselect text; null shows the
        // checkmark with select text.
        val lastSelectState = SelectedPhotoManager.findSelected(item)
        val canSelectMore = lastSelectState != null
        val isAlreadySelected = lastSelectState?.state == PhotoSelectState.STATE_ALREADY_SELECTED

        if (isAlreadySelected) {
            (viewBinding as FragmentPreviewBinding?)?.selectIcon?.setImageResource(R.drawable.g_gallery_checkmark)
            (viewBinding as FragmentPreviewBinding?)?.selectText?.setText(R.string.g_preview_select_photo)
        } else {
            (viewBinding as FragmentPreviewBinding?)?.selectIcon?.setImageResource(if (canSelectMore) R.drawable.g_gallery_minus_circle else R.drawable.g_gallery_checkmark)
            (viewBinding as FragmentPreviewBinding?)?.selectText?.setText(if (canSelectMore) R.string.g_preview_deselect_photo else R.string.g_preview_select_photo)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each registry is locked on its own collection while adding. onPause mirrors these steps,
        // so the fragment leaves all four registries when it pauses.
        synchronized(PageStateStore.loadListeners) {
            PageStateStore.loadListeners.add(this)
        }
        synchronized(SelectedPhotoManager.listeners) {
            SelectedPhotoManager.listeners.add(this)
        }
        PreviewCloseBus.addListener(this)
        synchronized(TitleHolder.urlExpiredListeners) {
            TitleHolder.urlExpiredListeners.add(this)
        }
    }

    override fun onPause() {
        super.onPause()
        synchronized(PageStateStore.loadListeners) {
            PageStateStore.loadListeners.remove(this)
        }
        synchronized(SelectedPhotoManager.listeners) {
            SelectedPhotoManager.listeners.remove(this)
        }
        PreviewCloseBus.removeListener(this)
        synchronized(TitleHolder.urlExpiredListeners) {
            TitleHolder.urlExpiredListeners.remove(this)
        }
    }

    override fun selectedChanged(bean: GalleryBean) {
        // Ignored until updateSelection has run once, since selectedPosition starts at -1.
        if (selectedPosition < 0) {
            return
        }
        // A bean missing from the adapter, such as a non-image entry, gives -1 and is ignored.
        // Otherwise the bar is redrawn for that bean's row, which also moves selectedPosition to
        // it.
        val position = adapter.data.indexOf(bean)
        if (position < 0) {
            return
        }
        updateSelection(position)
    }

    companion object {
        const val INITIAL_POSITION = 0
    }

}
