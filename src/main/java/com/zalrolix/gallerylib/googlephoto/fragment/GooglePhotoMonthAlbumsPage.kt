/*
 * Shows one tab per year, and each tab hosts a GooglePhotoMonthAlbumsChildPage. Tabs come from the
 * "yearsTag" argument when it is present. Otherwise they come from the repository's year covers,
 * read on the IO dispatcher. Tabs are sorted by ascending year. createFragment gives each child
 * the full list of tab years plus its own year, so the child can page on into later years.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentTabFragment
import albumtag.getYearFromTimestamp
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import jd.TabAdapter
import jd.YearItem as YearTab
import model.GallerySource
import model.PageType
import model.SourceAnalytics
import repository.GooglePhotoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

class GooglePhotoMonthAlbumsPage : BaseGalleryContentTabFragment<YearTab>(null) {

    override fun getPageInfo(): GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    override fun getPageKind(): PageType = PageType.PAGE_SECONDARY
    private val tabAdapter: TabAdapter<YearTab> = TabAdapter()
    override fun getTabAdapter() = tabAdapter
    /**
     * Reads currentYear when called, so after onCreate it reflects the "year" argument.
     */
    override fun getDefaultTab(): YearTab = YearTab(currentYear)

    /**
     * Starts as the current calendar year.
     */
    var currentYear = Calendar.getInstance().get(Calendar.YEAR)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When an arguments bundle exists, its "year" value replaces the calendar year.
        arguments?.getInt("year")?.let { currentYear = it }
    }

    override suspend fun loadTabs(): List<YearTab> {
        val yearsTag = arguments?.getStringArray("yearsTag")
        val years = if (yearsTag != null) {
            // Each tag has the form "<year>-<value>"
            yearsTag.mapNotNull {
                if (it.contains("-")) {
                    // The split is at the first "-", so "12-a-b" gives year 12 and the value
                    // "a-b"; a non-numeric year part makes toInt throw.
                    val year = it.substringBefore("-").toInt()
                    YearTab(year, it.substringAfter("-"))
                } else {
                    // Tags without a "-" are skipped.
                    null
                }
            }
        } else {
            val repository = GooglePhotoRepository.instance
            withContext(Dispatchers.IO) { repository.getYearCovers() }.map {
                // The second element of each cover pair is converted to a year, and the first
                // element becomes the tab's other field.
                YearTab(it.second.getYearFromTimestamp(), it.first)
            }
        }

        // Sorting is ascending and stable, so tabs with equal years keep their input order.
        return years.sortedWith(AlbumYearComparator())
    }

    override fun selectTab(tab: YearTab, force: Boolean) {
        super.selectTab(tab, force)
        // Only forced selections are logged as year clicks.
        if (force) {
            EventTracker.logYearClick(
                tab.year,
                SourceAnalytics.eventPropertyValue(GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS)
            )
        }
    }

    override fun createFragment(tab: YearTab): Fragment {
        // The years follow the tab adapter's order, which the child uses to find the next year to
        // load.
        val years = tabAdapter.data.map { it.year }.toIntArray()
        return GooglePhotoMonthAlbumsChildPage().apply {
            arguments = Bundle().apply {
                putIntArray("years", years)
                putInt("year", tab.year)
            }
        }
    }


    private class AlbumYearComparator : Comparator<YearTab> {
        override fun compare(a: YearTab, b: YearTab): Int {
            // Only the year is compared; the tab's other field plays no part in the order.
            return compareValues(a.year, b.year)
        }
    }
}
