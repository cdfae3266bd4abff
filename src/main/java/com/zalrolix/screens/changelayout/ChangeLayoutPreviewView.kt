/*
 * Shows a horizontally paging preview that snaps one page at a time, with a page indicator and an
 * empty view. setup must run first, because it creates the adapter, layout manager and offset
 * function that every other member reads through lateinit fields. setLayoutData then swaps in the
 * list and updates the indicator's count and visibility. While the list scrolls,
 * PageIndicatorSyncListener reduces the snapped view's adapter position modulo the real item count
 * and stores it in the indicator, which currentItem and currentPosition read back.
 */
package com.zalrolix.screens.changelayout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import databinding.ChangeLayoutPreviewBinding

class ChangeLayoutPreviewView<T, H : RecyclerView.ViewHolder> @JvmOverloads constructor(
    context: Context
) : FrameLayout(context) {

    lateinit var infinitySizeAdapter: InfiniteSizeAdapter<T, H>
    lateinit var layoutManager: LinearLayoutManager
    lateinit var getStartOffset: (pos: Int) -> Int

    // Number of repetitions to jump into the repeated item range for endless scrolling
    private val repeatCount = 5000

    var goneWhenSingle: Boolean = false

    val binding = ChangeLayoutPreviewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setup(
        onCreateViewHolder: LayoutChangeHandler<H>,
        onBindViewHolder: PreviewListener<H>,
        goneWhenSingle: Boolean = false,
        getStartOffset: (pos: Int) -> Int
    ) {
        this.getStartOffset = getStartOffset
        this.goneWhenSingle = goneWhenSingle
        // Starts with an empty list; the real items arrive through setLayoutData.
        infinitySizeAdapter = InfiniteSizeAdapter(listOf(), onCreateViewHolder, onBindViewHolder)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvPager.layoutManager = layoutManager
        binding.rvPager.adapter = infinitySizeAdapter
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.rvPager)
        binding.rvPager.addOnScrollListener(PageIndicatorSyncListener(snapHelper, this))
    }

    val currentItem: T
        get() {
            return infinitySizeAdapter.items[binding.pageIndicator.currentItem]
        }

    var currentPosition: Int
        get() {
            // Returns 0 while there are no items.
            if (infinitySizeAdapter.realCount() == 0) {
                return 0
            }
            // The indicator holds the real index of the snapped page, e.g. with 3 real items
            // snapped position 15002 gives 2.
            return binding.pageIndicator.currentItem
        }
        set(value) {
            // Above the adapter's minCount, the target lands deep in the repeated range at a
            // multiple of realCount plus value, so the listener's modulo maps it back to value and
            // paging works in both directions; e.g. 4 items and value 1 give 20001, and 20001 % 4
            // = 1. Otherwise value is used directly as the adapter position.
            if (infinitySizeAdapter.realCount() > infinitySizeAdapter.minCount) {
                layoutManager.scrollToPositionWithOffset(
                    infinitySizeAdapter.realCount() * repeatCount + value,
                    getStartOffset(value)
                )
            } else {
                layoutManager.scrollToPosition(value)
            }
        }

    val data: List<T>
        get() = infinitySizeAdapter.items

    val recyclerView: View
        get() = binding.rvPager

    fun setLayoutData(listData: List<T>) {
        infinitySizeAdapter.items = listData
        infinitySizeAdapter.notifyDataSetChanged()
        binding.pageIndicator.setCount(listData.size)
        binding.rvPager.overScrollMode = OVER_SCROLL_NEVER
        // The indicator shows only with more than one item. With zero or one item it is removed
        // from layout when goneWhenSingle is set, and otherwise hidden while keeping its space.
        binding.pageIndicator.visibility = when {
            listData.size > 1 -> View.VISIBLE
            goneWhenSingle -> View.GONE
            else -> View.INVISIBLE
        }
        binding.emptyView.visibility = if (listData.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setPreviewBackgroundColor(color: Int) {
        binding.previewBackground.setBackgroundColor(color)
    }

    class PageIndicatorSyncListener(
        private val snapHelper: PagerSnapHelper,
        private val changeLayoutView: ChangeLayoutPreviewView<*, *>
    ) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val currentView = snapHelper.findSnapView(
                changeLayoutView.binding.rvPager.layoutManager
            )
            val lp = currentView?.layoutParams as RecyclerView.LayoutParams? ?: return
            // Skips the update when there are no real items, since the modulo below would divide
            // by zero.
            if (changeLayoutView.infinitySizeAdapter.realCount() == 0) {
                return
            }
            changeLayoutView.binding.pageIndicator
                .setCurrentItem(lp.bindingAdapterPosition % changeLayoutView.infinitySizeAdapter.realCount())
        }
    }
}
