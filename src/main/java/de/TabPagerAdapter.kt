/*
 * Creates one fragment per tab, asking the host tab fragment for both the page count and each
 * page.
 */
package de

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zalrolix.gallerylib.fragment.BaseGalleryContentTabFragment
import jd.TabItem

/** One page per tab of a tabbed gallery page. */
class TabPagerAdapter(host: BaseGalleryContentTabFragment<*>) : FragmentStateAdapter(host) {
    @Suppress("UNCHECKED_CAST")
    private val host = host as BaseGalleryContentTabFragment<TabItem>

    /**
     * Read from the host's tab list on every call, so the count follows that list's current size.
     */
    override fun getItemCount() = host.getTabAdapter().items.size

    override fun createFragment(position: Int): Fragment = host.createFragment(host.getTabAdapter().items[position])
}
