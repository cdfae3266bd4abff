/*
 * Shows one year's month albums in a two-column grid, using years as page keys so that later years
 * load as further pages. loadData clears the list on the first page and starts a coroutine.
 * loadYearAlbums gets the albums from the repository and passes onPageLoaded the next year found
 * in the "years" argument. While started, the page listens for expired URLs and replaces the
 * affected album in place. Tapping an album asks the grandparent GooglePhotoFragment to open a
 * month page, passing the month tags of every loaded month album.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import adapter.GooglePhotoAlbumAdapter
import albumtag.getMonthFromTag
import albumtag.getYearFromTag
import albumtag.monthToString
import jd.MonthItem as LiveData2
import lf.TitleHolder
import loading.LoadingIndicator
import model.GalleryBean
import model.GallerySource
import model.PageType
import photourl.getNewAlbumOnUrlExpired
import repository.GooglePhotoRepository
import kotlinx.coroutines.launch

class GooglePhotoMonthAlbumsChildPage : BaseGalleryContentPagingFragment<Album, Int, Any>(), TitleHolder.UrlExpiredListener {

    override fun getGallerySource(): GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    override fun showItemSpacing(): Boolean = true
    override fun getPageType(): PageType = PageType.PAGE_SECONDARY
    /**
     * One adapter instance is shared by loading, URL refresh and selection, so all three see the
     * same list.
     */
    val adapter = GooglePhotoAlbumAdapter()
    override fun getAdapter2() = adapter
    override fun getLayoutManager2(): RecyclerView.LayoutManager =
        GridLayoutManager(requireContext(), 2)
    override fun getTopOffset(): Int =
        resources.getDimensionPixelSize(R.dimen.g_album_tab_bar_height)

    override fun onStart() {
        super.onStart()
        TitleHolder.register(this)
    }

    override fun onStop() {
        super.onStop()
        // Unregistering pairs with the register call in onStart.
        TitleHolder.unregister(this)
    }

    override fun urlExpired(item: GalleryBean) {
        // Items that are not albums are ignored.
        val album = item as? Album ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // The position is looked up when the coroutine runs, so an album no longer in the
            // list, for example after a reload cleared it, is left alone.
            val position = adapter.getItemPosition(album)
            if (position < 0) {
                return@launch
            }

            // A null refresh result keeps the old album as it is.
            val updatedItem = getNewAlbumOnUrlExpired(album) ?: return@launch

            adapter.setData(position, updatedItem)
        }
    }

    override fun loadData(pageKey: Int?) {
        // The page key is a year; null means the first page, which uses the "year" argument.
        val year = pageKey
        LoadingIndicator.showLoading(this, true)
        // Only the first page clears the list; later years keep the albums already shown.
        if (year == null) adapter.clear()
        viewLifecycleOwner.lifecycleScope.launch {
            loadYearAlbums(year)
        }
    }

    override fun onItemSelected(item: Album, position: Int) {
        val album = item as Album
        // The tap is ignored unless the parent's parent is a GooglePhotoFragment.
        val parent = parentFragment?.parentFragment as? GooglePhotoFragment ?: return
        // Albums whose tag yields no year or month do nothing when tapped.
        val year = album.tag.getYearFromTag() ?: return
        val month = album.tag.getMonthFromTag() ?: return

        // This is built from every loaded album of month type, not only the tapped one; entries
        // whose tag lacks a year or month are dropped.
        val monthsTag = adapter.data
            .filter { it.type == AlbumType.ALBUM_TYPE_MONTH }.mapNotNull {
                val y = it.tag.getYearFromTag()
                val m = it.tag.getMonthFromTag()
                if (y != null && m != null) {
                    LiveData2(y, m, m.monthToString())
                } else {
                    null
                }
            }

        // For year Y and month M the page tag is "month:Y-M", and each array entry has the form
        // "year/month-monthName".
        parent.showSecondaryPage(
            "month:$year-$month",
            bundleOf("monthsTag" to monthsTag.map { "${it.year}/${it.month}-${it.monthName}" }
                .toTypedArray())
        )

    }

    private fun requireYear(): Int {
        // Only a missing bundle throws; the value comes straight from the bundle's "year" entry.
        val arguments = arguments ?: throw IllegalArgumentException("The year argument is required")
        return arguments.getInt("year")
    }

    private fun requireYears(): List<Int> {
        return arguments?.getIntArray("years")?.toList()
            ?: throw IllegalArgumentException("The years argument is required")
    }

    // Loads the month albums of one year; the following year in the list is the next page key.
    private suspend fun loadYearAlbums(year: Int?) {
        val years = requireYears()
        val currentYear = year ?: requireYear()
        val albums = GooglePhotoRepository.instance.getMonthAlbums(currentYear)
        // With years [a, b, c], current year b gives c as the next key, and c gives null because
        // index 3 is out of range. A year not in the list has index -1, so the first year becomes
        // the next key.
        val nextYear = years.getOrNull(years.indexOf(currentYear) + 1)
        onPageLoaded(albums, nextYear)
    }
}
