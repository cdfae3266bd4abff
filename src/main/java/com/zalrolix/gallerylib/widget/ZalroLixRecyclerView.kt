/*
 * Extends RecyclerView with drag selection, edge auto-scroll and a pinch listener that turns quick
 * pinches into zoom callbacks. Single-pointer touches go from dispatchTouchEvent into
 * handleDragSelectTouch when the feature flag is on. A drag begins when a caller invokes
 * setDragSelectActive with an anchor position. After that, each move reports the anchor and the
 * item under the finger to DragSelectListener. Moves inside the 100 px bands that onMeasure places
 * at the top and bottom start a Handler loop that scrolls every 25 ms, and an up or cancel event
 * clears the drag and stops that loop.
 */
package com.zalrolix.gallerylib.widget

import grid.DelayedSelectionRunnable
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lf.FeatureFlags

/**
 * Open so apps can subclass it, but dispatchTouchEvent and onMeasure are final, so custom touch
 * behavior has to go through handleDragSelectTouch.
 */
open class ZalroLixRecyclerView : RecyclerView {
    private var isScaling: Boolean = false
    /**
     * Wall-clock milliseconds taken in onScaleBegin; onScaleEnd compares against it so that only
     * pinches of 500 ms or less count as zooms.
     */
    private var scaleStartTime: Long = 0
    /**
     * True from setDragSelectActive until the next up or cancel, and move events are consumed only
     * while it is set.
     */
    var dragSelectActive: Boolean = false

    // The listener is not stored; the getter always returns null.
    var zoomListener: ZoomListener?
        get() = null
        set(value) {}
    var dragSelectListener: DragSelectListener? = null
    /**
     * At most one of these two flags is true, because handleDragSelectTouch clears the other
     * whenever it sets one; the auto-scroll runnable reads them to choose a direction.
     */
    var inTopHotspot: Boolean = false
    var inBottomHotspot: Boolean = false
    /**
     * Hotspot bounds in pixels of view height, rewritten by onMeasure; both ranges are tested
     * inclusively.
     */
    var hotspotTopBoundStart: Int = 0
    var hotspotTopBoundEnd: Int = 0
    var hotspotBottomBoundStart: Int = 0
    var hotspotBottomBoundEnd: Int = 0
    /**
     * Pixels scrolled per tick, recomputed on every move inside a hotspot; the runnable negates it
     * when scrolling upward.
     */
    var autoScrollVelocity: Int = 0
    private val scaleDetector: ScaleGestureDetector
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * view, so the runnable runs on that thread.
     */
    val autoScrollHandler: Handler
    /**
     * Delay in ms before the first tick and between ticks, which gives about 40 scroll steps per
     * second.
     */
    val AUTO_SCROLL_DELAY: Long = 25
    val autoScrollRunnable: Runnable
    /**
     * A value of -1 means nothing has been reported yet in this drag, so the first item under the
     * finger always fires onDragSelectionChanged.
     */
    var lastDraggedIndex: Int = -1
    /**
     * Anchor position, passed as the start argument of every onDragSelectionChanged call.
     */
    var initialSelection: Int = -1
    /**
     * Height in pixels of each edge hotspot.
     */
    private val hotspotHeight = 100

    /**
     * All three constructors build the same scale listener, detector, Handler and runnable,
     * because these vals have no initializers and every constructor must assign them; a change to
     * one copy must be made in all three.
     */
    constructor(context: Context) : super(context) {
        val listener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
                // Only a GridLayoutManager gets its items disabled here; with any other layout
                // manager the gesture is still timed.
                if (layoutManager is GridLayoutManager) {
                    val gridLayoutManager = layoutManager as GridLayoutManager
                    val firstVisiblePosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
                    // The range assumes that the attached children hold consecutive positions
                    // starting at the first visible one, so a first position of 10 with 6 children
                    // covers 10 through 15.
                    val lastVisiblePosition: Int = firstVisiblePosition + childCount - 1
                    for (position in firstVisiblePosition..lastVisiblePosition) {
                        // Disables each visible item view for the length of the pinch;
                        // findViewByPosition returns null for positions that are not laid out, and
                        // those are skipped.
                        gridLayoutManager.findViewByPosition(position)?.isEnabled = false
                    }
                }
                isScaling = true
                scaleStartTime = System.currentTimeMillis()
                return true
            }

            override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
                if (layoutManager is GridLayoutManager) {
                    val gridLayoutManager = layoutManager as GridLayoutManager
                    val firstVisiblePosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePosition: Int = firstVisiblePosition + childCount - 1
                    // Reads the visible range again, since it may differ from the one seen at
                    // scale begin, and posts it with the layout manager to
                    // DelayedSelectionRunnable after the system long-press timeout.
                    postDelayed(
                        DelayedSelectionRunnable(
                            firstVisiblePosition,
                            lastVisiblePosition,
                            gridLayoutManager
                        ), ViewConfiguration.getLongPressTimeout().toLong()
                    )
                }
                // Only pinches of 500 ms or less count as zoom gestures, and slower ones produce
                // no callback.
                if (System.currentTimeMillis() - scaleStartTime <= 500) {
                    // Because onScale returns false, the detector keeps measuring from the span
                    // where the pinch began, so scaleFactor covers the whole pinch. A factor of
                    // 1.3 gives zoomIn, 0.75 gives zoomOut and 1.1 gives neither.
                    if (scaleGestureDetector.scaleFactor - 1.0f > 0.2f) {
                        zoomListener?.zoomIn()
                    } else if (1.0f - scaleGestureDetector.scaleFactor > 0.2f) {
                        zoomListener?.zoomOut()
                    }
                }
            }

            override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
                return false
            }
        }
        scaleDetector = ScaleGestureDetector(context, listener)
        autoScrollHandler = Handler()
        // Reposts itself every AUTO_SCROLL_DELAY ms while a hotspot flag is set, so a single post
        // keeps scrolling until removeCallbacks runs or the flags clear.
        autoScrollRunnable = object : Runnable {
            override fun run() {
                var velocity: Int
                if (inTopHotspot) {
                    // Upward scrolling continues while the list can still scroll toward the top.
                    if (canScrollVertically(-autoScrollVelocity)) {
                        scrollBy(0, -autoScrollVelocity)
                        autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
                    } else {
                        // When it cannot, velocity steps toward zero until canScrollVertically
                        // accepts a value, and any negative remainder is scrolled once. The
                        // runnable is not reposted, so the upward loop ends here.
                        velocity = -autoScrollVelocity
                        while (velocity < 0 && !canScrollVertically(velocity)) {
                            velocity++
                        }
                        if (velocity < 0) {
                            scrollBy(0, velocity)
                        }
                    }
                } else if (inBottomHotspot) {
                    // Downward scrolling does no end check and keeps reposting until the finger
                    // leaves the bottom hotspot or lifts.
                    scrollBy(0, autoScrollVelocity)
                    autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
                }
            }
        }
    }

    /**
     * Inflation constructor, with the same setup as the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val listener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
                if (layoutManager is GridLayoutManager) {
                    val gridLayoutManager = layoutManager as GridLayoutManager
                    val firstVisiblePosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePosition: Int = firstVisiblePosition + childCount - 1
                    for (position in firstVisiblePosition..lastVisiblePosition) {
                        gridLayoutManager.findViewByPosition(position)?.isEnabled = false
                    }
                }
                isScaling = true
                scaleStartTime = System.currentTimeMillis()
                return true
            }

            override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
                if (layoutManager is GridLayoutManager) {
                    val gridLayoutManager = layoutManager as GridLayoutManager
                    val firstVisiblePosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePosition: Int = firstVisiblePosition + childCount - 1
                    postDelayed(
                        DelayedSelectionRunnable(
                            firstVisiblePosition,
                            lastVisiblePosition,
                            gridLayoutManager
                        ), ViewConfiguration.getLongPressTimeout().toLong()
                    )
                }
                if (System.currentTimeMillis() - scaleStartTime <= 500) {
                    if (scaleGestureDetector.scaleFactor - 1.0f > 0.2f) {
                        zoomListener?.zoomIn()
                    } else if (1.0f - scaleGestureDetector.scaleFactor > 0.2f) {
                        zoomListener?.zoomOut()
                    }
                }
            }

            override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
                return false
            }
        }
        scaleDetector = ScaleGestureDetector(context, listener)
        autoScrollHandler = Handler()
        autoScrollRunnable = object : Runnable {
            override fun run() {
                var velocity: Int
                if (inTopHotspot) {
                    if (canScrollVertically(-autoScrollVelocity)) {
                        scrollBy(0, -autoScrollVelocity)
                        autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
                    } else {
                        velocity = -autoScrollVelocity
                        while (velocity < 0 && !canScrollVertically(velocity)) {
                            velocity++
                        }
                        if (velocity < 0) {
                            scrollBy(0, velocity)
                        }
                    }
                } else if (inBottomHotspot) {
                    scrollBy(0, autoScrollVelocity)
                    autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
                }
            }
        }
    }

    /**
     * Styled inflation constructor, with the same setup again.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val listener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
                if (layoutManager is GridLayoutManager) {
                    val gridLayoutManager = layoutManager as GridLayoutManager
                    val firstVisiblePosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePosition: Int = firstVisiblePosition + childCount - 1
                    for (position in firstVisiblePosition..lastVisiblePosition) {
                        gridLayoutManager.findViewByPosition(position)?.isEnabled = false
                    }
                }
                isScaling = true
                scaleStartTime = System.currentTimeMillis()
                return true
            }

            override fun onScaleEnd(scaleGestureDetector: ScaleGestureDetector) {
                if (layoutManager is GridLayoutManager) {
                    val gridLayoutManager = layoutManager as GridLayoutManager
                    val firstVisiblePosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePosition: Int = firstVisiblePosition + childCount - 1
                    postDelayed(
                        DelayedSelectionRunnable(
                            firstVisiblePosition,
                            lastVisiblePosition,
                            gridLayoutManager
                        ), ViewConfiguration.getLongPressTimeout().toLong()
                    )
                }
                if (System.currentTimeMillis() - scaleStartTime <= 500) {
                    if (scaleGestureDetector.scaleFactor - 1.0f > 0.2f) {
                        zoomListener?.zoomIn()
                    } else if (1.0f - scaleGestureDetector.scaleFactor > 0.2f) {
                        zoomListener?.zoomOut()
                    }
                }
            }

            override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
                return false
            }
        }
        scaleDetector = ScaleGestureDetector(context, listener)
        autoScrollHandler = Handler()
        autoScrollRunnable = object : Runnable {
            override fun run() {
                var velocity: Int
                if (inTopHotspot) {
                    if (canScrollVertically(-autoScrollVelocity)) {
                        scrollBy(0, -autoScrollVelocity)
                        autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
                    } else {
                        velocity = -autoScrollVelocity
                        while (velocity < 0 && !canScrollVertically(velocity)) {
                            velocity++
                        }
                        if (velocity < 0) {
                            scrollBy(0, velocity)
                        }
                    }
                } else if (inBottomHotspot) {
                    scrollBy(0, autoScrollVelocity)
                    autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
                }
            }
        }
    }

    /**
     * Starts a drag with position as the anchor; calls made while a drag is active are ignored, so
     * the anchor and the start callback are set once per drag.
     */
    open fun setDragSelectActive(position: Int) {
        if (!dragSelectActive) {
            lastDraggedIndex = -1
            initialSelection = position
            dragSelectActive = true
            dragSelectListener?.onDragSelectionStart(position)
        }
    }

    /**
     * Multi-pointer events, and all events while the drag-select flag is off, go straight to
     * RecyclerView, so pinches never enter drag handling.
     */
    final override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return if (!FeatureFlags.dragSelectEnabled || event.pointerCount > 1) super.dispatchTouchEvent(event) else this.handleDragSelectTouch(
            event
        )
    }

    open fun handleDragSelectTouch(event: MotionEvent): Boolean {
        // With no adapter or zero items, every event goes to the default dispatch.
        return if ((adapter?.itemCount ?: 0) > 0) {
            when (event.action) {
                // onDragSelectionEnd fires on every up or cancel that reaches this branch, whether
                // or not a drag was active.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragSelectActive = false
                    inBottomHotspot = false
                    inTopHotspot = false
                    autoScrollHandler.removeCallbacks(autoScrollRunnable)
                    dragSelectListener?.onDragSelectionEnd()
                    // Drag state is cleared first, and the up or cancel event is still passed on so normal
                    // touch handling finishes.
                    return super.dispatchTouchEvent(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Without an active drag, moves scroll the list as usual.
                    if (!dragSelectActive) return super.dispatchTouchEvent(event)
                    var view = findChildViewUnder(event.x, event.y)
                    // When no child is under the finger, for example over a gap, the result is
                    // NO_POSITION, which is -1 and is skipped below.
                    val position = view?.let { getChildAdapterPosition(it) } ?: NO_POSITION
                    // Reports only when the item under the finger changes, so a finger held over
                    // one item sends a single callback.
                    if (position != -1 && lastDraggedIndex != position) {
                        lastDraggedIndex = position
                        dragSelectListener?.onDragSelectionChanged(initialSelection, position)
                    }
                    // Auto-scroll while the finger is inside the top or bottom edge hotspot.
                    if (event.y in hotspotTopBoundStart.toFloat()..hotspotTopBoundEnd.toFloat()) {
                        // The top band is tested first, so it wins where the two bands overlap in
                        // a view under 200 px tall.
                        inBottomHotspot = false
                        // The runnable is posted only on entry, and removeCallbacks runs first so
                        // that only one copy stays queued.
                        if (!inTopHotspot) {
                            inTopHotspot = true
                            autoScrollHandler.removeCallbacks(autoScrollRunnable)
                            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
                        }
                        // Speed grows toward the top edge: with bounds 0 to 100, y 20 gives (100 -
                        // 20) / 2 = 40 px per tick, y 0 gives 50 and y 100 gives 0.
                        autoScrollVelocity =
                            (((hotspotTopBoundEnd - hotspotTopBoundStart) - (event.y - hotspotTopBoundStart))).toInt() / 2
                    } else if (event.y in hotspotBottomBoundStart.toFloat()..hotspotBottomBoundEnd.toFloat()) {
                        inTopHotspot = false
                        if (!inBottomHotspot) {
                            inBottomHotspot = true
                            autoScrollHandler.removeCallbacks(autoScrollRunnable)
                            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
                        }
                        // Reduces to (y - bottom start) / 2 and grows toward the bottom edge: with
                        // a height of 1000, y 960 gives (960 - 900) / 2 = 30 px per tick.
                        autoScrollVelocity =
                            ((event.y + hotspotBottomBoundEnd) - (hotspotBottomBoundStart + hotspotBottomBoundEnd)).toInt() / 2
                    } else if (inTopHotspot || inBottomHotspot) {
                        autoScrollHandler.removeCallbacks(autoScrollRunnable)
                        inBottomHotspot = false
                        inTopHotspot = false
                    }
                    // Consuming the move keeps RecyclerView and its children from also handling
                    // it, so the list does not scroll with the finger during a drag.
                    return true
                }
                else -> return super.dispatchTouchEvent(event)
            }
        } else {
            super.dispatchTouchEvent(event)
        }
    }

    /**
     * Calls RecyclerView's dispatch directly, skipping the routing in dispatchTouchEvent.
     */
    fun dispatchTouchEventSuper(event: MotionEvent): Boolean {
        return super.dispatchTouchEvent(event)
    }

    /**
     * Recomputes the bands after each measure so they follow the current height: 1600 px gives a
     * top band of 0 to 100 and a bottom band of 1500 to 1600.
     */
    public final override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        hotspotTopBoundStart = 0
        hotspotTopBoundEnd = hotspotHeight
        hotspotBottomBoundStart = measuredHeight - hotspotHeight
        hotspotBottomBoundEnd = measuredHeight
    }

    /**
     * onDragSelectionStart comes from setDragSelectActive, onDragSelectionChanged gets the anchor
     * and the current position, and onDragSelectionEnd comes on up or cancel.
     */
    interface DragSelectListener {
        fun onDragSelectionChanged(start: Int, end: Int)
        fun onDragSelectionEnd()
        fun onDragSelectionStart(index: Int)
    }

    /**
     * Called from the pinch listener's onScaleEnd for quick pinches only.
     */
    interface ZoomListener {
        fun zoomIn()
        fun zoomOut()
    }
}
