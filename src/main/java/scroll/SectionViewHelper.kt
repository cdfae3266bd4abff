/*
 * Adapts a RecyclerView grid to a fast scroller. Listeners pass the scroller draw, scroll and
 * touch events. The scroll range, offset and jumps are computed from section counts and heights
 * supplied by subclasses rather than from laid-out rows. Section 0 spans the header, each later
 * section one anchor height, and one bubble height closes the content.
 */
package scroll

import android.graphics.Canvas
import android.view.MotionEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.fastscroll.FastScroller
import me.zhanghai.android.fastscroll.Predicate

/**
 * Fast-scroll geometry of a grid laid out as a header, rows of photos (sections) and a footer:
 * the scroll range and offset come from the section sizes, not from measuring every row.
 */
abstract class SectionViewHelper(
    private val recyclerView: RecyclerView,
    private val popupText: (Int) -> String
) : FastScroller.ViewHelper {

    abstract fun getHeaderHeight(): Int
    abstract fun getBubbleHeight(): Int
    abstract fun getBubbleVerticalAnchorViewHeight(): Int
    abstract fun getSections(): Int
    abstract fun getSectionForPosition(pos: Int): Int
    abstract fun getPositionForSection(section: Int): Int

    override fun addOnPreDrawListener(onPreDraw: Runnable) {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // An item decoration's onDraw runs whenever the list draws, so the scroller is
            // refreshed each frame.
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) = onPreDraw.run()
        })
    }

    override fun addOnScrollChangedListener(onScrollChanged: Runnable) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = onScrollChanged.run()
        })
    }

    override fun addOnTouchEventListener(onTouchEvent: Predicate<MotionEvent>) {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // The predicate's answer decides interception, so the scroller takes over the gesture
            // once it returns true; onTouchEvent ignores the answer.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = onTouchEvent.test(e)
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                onTouchEvent.test(e)
            }
        })
    }

    /**
     * For example, a header of 200, 5 sections, an anchor of 100 and a bubble of 40 give 200 + 4 ×
     * 100 + 40 = 640.
     */
    private fun contentHeight() = getHeaderHeight() + (getSections() - 1) * getBubbleVerticalAnchorViewHeight() + getBubbleHeight()

    override fun getScrollRange(): Int = recyclerView.paddingTop + contentHeight() + recyclerView.paddingBottom

    override fun getScrollOffset(): Int {
        val first = recyclerView.getChildAt(0) ?: return 0
        val position = recyclerView.getChildAdapterPosition(first)
        if (position < 0) return 0
        val section = getSectionForPosition(position)
        val sectionTop = if (section == 0) 0 else getHeaderHeight() + (section - 1) * getBubbleVerticalAnchorViewHeight()
        // Section top plus how far the first child has scrolled above the list. For example, with
        // the first child in section 3 and its top at -30, the offset is paddingTop + 200 + 200 +
        // 30.
        return recyclerView.paddingTop + sectionTop - recyclerView.layoutManager!!.getDecoratedTop(first)
    }

    override fun scrollTo(offset: Int) {
        recyclerView.stopScroll()
        val content = offset - recyclerView.paddingTop
        // The inverse of getScrollOffset. Content offset 450, with header 200 and anchor 100,
        // gives section 1 + 250 / 100 = 3. coerceAtLeast(1) keeps a zero anchor height from
        // dividing by zero.
        val section = if (content < getHeaderHeight()) 0 else 1 + (content - getHeaderHeight()) / getBubbleVerticalAnchorViewHeight().coerceAtLeast(1)
        // The item is placed at sectionTop - content. In the example that is 400 - 450 = -50, so
        // it sits 50 px above the padding. Only a GridLayoutManager scrolls.
        val sectionTop = if (section == 0) 0 else getHeaderHeight() + (section - 1) * getBubbleVerticalAnchorViewHeight()
        (recyclerView.layoutManager as? GridLayoutManager)
            ?.scrollToPositionWithOffset(getPositionForSection(section), recyclerView.paddingTop + sectionTop - content)
    }

    override fun getPopupText(): CharSequence? {
        // The popup follows the first child on screen; an empty list shows none.
        val first = recyclerView.getChildAt(0) ?: return null
        return popupText(recyclerView.getChildAdapterPosition(first))
    }
}
