package model

/** One entry of the source strip; saveOnSelect remembers it as the last chosen source. */
class SourceItem(val source: GallerySource, val title: String, val iconRes: Int, val saveOnSelect: Boolean = true) {
    var selected = false
}
