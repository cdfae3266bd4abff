package ag

/** A page that can scroll its list to a position. */
interface PageIndexer {
    fun scrollToPosition(position: Int)
}

/** Pages that pass the scroll offset of their content on, and hear it. */
interface ScrollOffsetListener {
    fun dispatchScrollOffset(scrollY: Int)
    fun onScrollOffsetChanged(scrollY: Int)
}
