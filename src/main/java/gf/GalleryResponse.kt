package gf

import model.GalleryBean

/** One loaded page of a gallery list and the key of the next page, if any. */
data class GalleryResponse(val items: List<GalleryBean>, val nextKey: Int? = null)
