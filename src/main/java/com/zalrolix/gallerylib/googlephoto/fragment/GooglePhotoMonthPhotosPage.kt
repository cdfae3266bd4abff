/*
 * Builds the Google Photos month tabs and one child page per month. loadTabs parses month items
 * from a "monthsTag" string array in the arguments, or asks the repository for month items of the
 * page's year, and sorts them by month. createFragment hands each tab's year and month to a new
 * GooglePhotoMonthPhotosChildPage. The year and month fields start at the current date and
 * onCreate overwrites them from the arguments.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContentTabFragment
import java.util.Calendar
import albumtag.getMonthFromTimestamp
import jd.MonthItem as LiveData2
import jd.TabAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.GallerySource
import model.PageType
import repository.GooglePhotoRepository

class GooglePhotoMonthPhotosPage : BaseGalleryContentTabFragment<LiveData2>(null) {
    private val tabs: TabAdapter<LiveData2> = TabAdapter()
    private val source: GallerySource = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    private var year = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH is zero-based, so January is 0.
     */
    private var month = Calendar.getInstance().get(Calendar.MONTH)

    override fun getPageInfo(): GallerySource {
        return source
    }

    override fun createFragment(tab: LiveData2): Fragment {
        val google = tab
        val data = Bundle()
        // The year and the month are both taken from the tab.
        data.putInt("year", google.year)
        data.putInt("month", google.month)
        val fragment = GooglePhotoMonthPhotosChildPage()
        fragment.arguments = data
        return fragment
    }

    override fun getTabAdapter(): TabAdapter<LiveData2> {
        return tabs
    }

    override fun getDefaultTab(): LiveData2 {
        return LiveData2(year, month)
    }

    override fun getPageKind(): PageType {
        return PageType.PAGE_SECONDARY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so if arguments exist but lack "year" or
        // "month", that field becomes 0.
        arguments?.getInt("year")?.let {
            year = it
        }
        arguments?.getInt("month")?.let {
            month = it
        }
    }

    override suspend fun loadTabs(): List<LiveData2> {
        // Tabs come from this argument when it is present. The repository is used only when it is
        // absent.
        val months = arguments?.getStringArray("monthsTag")
        if (months != null) {
            // Each entry is "year/month-title"
            val monthBeans: MutableList<LiveData2> = mutableListOf()
            months.forEach { t ->
                if (t.contains("-")) {
                    val yearAndMonth = t.substringBefore("-")
                    val year = yearAndMonth.substringBefore("/").toInt()
                    val month = yearAndMonth.substringAfter("/").toInt()
                    val title = t.substringAfter("-")
                    monthBeans.add(LiveData2(year, month, title))
                }
            }
            return monthBeans.sortedWith(
                MonthComparator()
            )
        } else {
            val repository = GooglePhotoRepository.instance
            // Every tab gets this page's year. Only the month comes from each pair's second value,
            // read as a timestamp.
            val data = withContext(Dispatchers.IO) {
                repository.loadMonthItems(year)
            }
            val monthBeans = mutableListOf<LiveData2>()
            data.forEach {
                val month = getMonthFromTimestamp(it.second.toLong())
                val title = it.first
                val monthBean = LiveData2(year, month, title)
                monthBeans.add(monthBean)
            }
            return monthBeans.sortedWith(
                MonthComparator()
            )
        }
    }

    private class MonthComparator : Comparator<LiveData2> {
        override fun compare(left: LiveData2, right: LiveData2): Int {
            // Only the month is compared. The sort is stable, so equal months keep their input
            // order.
            return compareValues(left.month, right.month)
        }
    }
}
