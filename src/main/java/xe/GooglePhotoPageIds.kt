package xe

import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory

// The secondary pages of the Google Photos source, by the ids its container opens them with.

/** All photos, favorites, or the items of an album id. */
data class AlbumPageId(val albumId: String) {
    fun path() = "album:$albumId"

    companion object {
        @JvmField val ALL_PHOTOS = AlbumPageId("ALL_PHOTOS")
        @JvmField val FAVORITES = AlbumPageId("FAVORITES")
    }
}

data class MyAlbumsPageId(val albumId: String)
data class SharedAlbumPageId(val albumId: String)
data class YearPageId(val year: Int)
data class MonthPageId(val year: Int, val month: Int)
data class CategoryPageId(val category: ContentCategory)
data class OtherCategoryPageId(val category: ContentCategory)
class YearAlbumsPageId
class AlbumsPageId
class SharedAlbumsPageId
class CategoriesPageId
class SearchPageId
data class SearchResultPageId(val keyword: String)
