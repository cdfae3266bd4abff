/*
 * Hosts a horizontal tab strip above a ViewPager2 whose pages are child fragments, with subclasses
 * supplying the tab adapter, the page fragments, the tab list and the default tab. The init method
 * configures the pager and the tab RecyclerView, then loads the tabs in a coroutine and selects
 * the default tab. Both tab clicks and that first load go through selectTab, which marks the tab
 * in the adapter and jumps the pager to it. The page callback records the shown position so that
 * scroll offsets can be forwarded to the visible page fragment. The binding is set in
 * onViewCreated and cleared in onDestroyView, so every use of it is null-checked.
 */
package com.zalrolix.gallerylib.fragment

import ag.ScrollOffsetListener
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.zalrolix.easytiles.ww.R
import de.TabPagerAdapter
import jd.TabAdapter
import jd.TabItem
import kotlinx.coroutines.launch
import lf.PageStateStore
import lf.FeatureFlags
import lf.TutorialPopup
import model.GallerySource
import model.PageType
import od.GalleryContentTabBinding

abstract class BaseGalleryContentTabFragment<T : TabItem>(
    layoutId: Int? = null
) : BaseFragment(layoutId ?: R.layout.g_fragment_gallery_content_tab), ScrollOffsetListener, TutorialPopup.Listener {

    private var binding: GalleryContentTabBinding? = null

    abstract fun getTabAdapter(): TabAdapter<T>
    abstract fun createFragment(tab: T): Fragment
    abstract fun getPageInfo(): GallerySource
    abstract fun getPageKind(): PageType
    abstract suspend fun loadTabs(): List<T>
    abstract fun getDefaultTab(): T

    /**
     * Updated only by pageChangeListener and used to build the child fragment tag of the visible
     * page.
     */
    private var currentPosition = 0
    final override fun dispatchScrollOffset(scrollY: Int) {
        val adapter = binding?.viewPager?.adapter
        // FragmentStateAdapter tags its pages with "f" + item id
        val fragment = if (adapter is FragmentStateAdapter)
            // With currentPosition 2 this looks up "f2", so the lookup relies on the item id being
            // equal to the page position.
            childFragmentManager.findFragmentByTag("f" + currentPosition)
        else null
        // Pages that do not implement ScrollOffsetListener, or a missing page, simply drop the
        // offset.
        if (fragment is ScrollOffsetListener) {
            fragment.dispatchScrollOffset(scrollY)
        }
    }

    final override fun init() {
        binding?.viewPager?.apply {
            // Swiping is off, so the page changes only through selectTab.
            isUserInputEnabled = false
            // The pager does not save or restore its own state, so the page shown after recreation
            // comes from selectTab.
            setSaveEnabled(false)
            registerOnPageChangeCallback(pageChangeListener)
            adapter = TabPagerAdapter(this@BaseGalleryContentTabFragment)
        }

        binding?.rvGalleryTab?.apply {
            val params = layoutParams as FrameLayout.LayoutParams
            // If showMtb is set, the margin is always the source bar height; otherwise it is that
            // height for every page kind except PAGE_SECONDARY, which gets 0.
            params.topMargin =
                if (PageStateStore.showMtb)
                    this@BaseGalleryContentTabFragment.resources.getDimensionPixelSize(R.dimen.g_gallery_source_bar_height)
                else {
                    if (getPageKind() != PageType.PAGE_SECONDARY) this@BaseGalleryContentTabFragment.resources.getDimensionPixelSize(
                        R.dimen.g_gallery_source_bar_height
                    ) else 0
                }
            layoutParams = params
            getTabAdapter().addClickableChildId(R.id.tv_tag)
            // Maps the clicked row position back to its tab and selects it as a user action.
            getTabAdapter().clickHandler = { _, _, position -> selectTab(getTabAdapter().items[position], true) }
            adapter = getTabAdapter()
        }
        binding?.let {
            // Runs in the view lifecycle scope, so the load is cancelled if the view is destroyed,
            // and it keeps using the binding captured when init ran.
            viewLifecycleOwner.lifecycleScope.launch {
                val tabs = loadTabs()
                getTabAdapter().items = tabs.toMutableList()
                // The pager adapter is told its data changed after the tab items are replaced,
                // before any tab is selected.
                it.viewPager.adapter?.notifyDataSetChanged()
                // If the default tab is not among the loaded tabs, selectTab returns and nothing
                // is selected.
                selectTab(getDefaultTab(), false)
            }
        }
    }

    open fun selectTab(tab: T, userHint: Boolean) {
        val binding = this.binding ?: return
        // Matches with ==, so the first equal tab wins when there are duplicates.
        val position = getTabAdapter().items.indexOfFirst { it == tab }
        if (position < 0) return

        getTabAdapter().selectedTab = tab
        getTabAdapter().notifyDataSetChanged()
        // Jumps without animation, which fires onPageSelected and updates currentPosition.
        binding.viewPager.setCurrentItem(position, false)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPosition = position
        }
    }

    final override fun onDestroyView() {
        // Unregistered while the binding is still reachable, before it is nulled.
        binding?.viewPager?.unregisterOnPageChangeCallback(pageChangeListener)
        binding = null
        super.onDestroyView()
    }

    final override fun onResume() {
        super.onResume()
        FeatureFlags.updatePage(getPageInfo(), getPageKind(), null, true)
    }

    final override fun onScrollOffsetChanged(scrollY: Int) {
        // Shows the line only past 10 pixels; 10 hides it and 11 shows it.
        binding?.blurView?.setShowBottomLine(scrollY > 10)
    }

    final override fun onStart() {
        super.onStart()
        // The listener stays registered only between onStart and onStop.
        TutorialPopup.register(this)
    }

    final override fun onStop() {
        super.onStop()
        TutorialPopup.unregister(this)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = GalleryContentTabBinding.bind(requireView())
        super.onViewCreated(view, savedInstanceState)
    }

}
