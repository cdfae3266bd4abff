package com.zalrolix.gallerylib.googlephoto.bean

import model.GalleryBean
import model.GallerySource

/** The kinds of rows of the Google Photos album pages; titles, list and search bar are no albums. */
enum class AlbumType {
    ALBUM_TYPE_SEARCH_BAR, ALBUM_TYPE_ALL_PHOTOS, ALBUM_TYPE_FAVORITES, ALBUM_TYPE_YEARS_TITLE, ALBUM_TYPE_LIST, ALBUM_TYPE_YEAR,
    ALBUM_TYPE_MONTH, ALBUM_TYPE_ALBUMS_TITLE, ALBUM_TYPE_ALBUM, ALBUM_TYPE_SHARED_ALBUMS_TITLE, ALBUM_TYPE_SHARED_ALBUM,
    ALBUM_TYPE_CATEGORIES_TITLE, ALBUM_TYPE_CATEGORIES, ALBUM_TYPE_OTHER_TITLE, ALBUM_TYPE_OTHER
}

/**
 * A Google Photos album as the API lists it, or a row of the album pages built from one (its type);
 * tag carries a year ("2021"), a month ("2021/7") or a content category's name. A list row holds
 * its albums.
 */
data class Album(
    val id: String?,
    val title: String?,
    val mediaItemsCount: String? = null,
    val coverPhotoBaseUrl: String? = null,
    val coverPhotoMediaItemId: String? = null
) : GalleryBean() {
    // Read from JSON, an album has no type of its own: it is an album of the library.
    private var rowType: AlbumType? = null
    var type: AlbumType
        get() = rowType ?: AlbumType.ALBUM_TYPE_ALBUM
        set(value) {
            rowType = value
        }
    var albums: List<Album> = emptyList()

    override val sourceType get() = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS
    override val galleryId get() = "${type.name}:${id ?: title ?: tag}"
    override val galleryName get() = title ?: ""
    override val iconThumbnailPath: String? get() = coverPhotoBaseUrl?.let { "$it=w480-h480-c" }
    override val downloadPath: String? get() = null
    override fun isImageType() = false

    override fun equals(other: Any?) = super.equals(other)
    override fun hashCode() = super.hashCode()

    companion object {
        fun row(type: AlbumType, title: String?, tag: String? = null, cover: String? = null) =
            Album(tag ?: type.name, title, coverPhotoBaseUrl = cover).also { it.type = type; it.tag = tag }
    }
}

/** A page of albums (albums.list). */
data class AlbumsResponseBody<NXT>(val albums: List<Album>?, val nextPageToken: NXT?)

/** The body of mediaItems:search: an album's items, or items matching filters (dates, categories, favorites). */
data class SearchRequestBody(
    val albumId: String? = null,
    val pageSize: Int = 100,
    val pageToken: String? = null,
    val filters: Map<String, Any>? = null
)

/** Google Photos' content categories, as its search filters name them. */
enum class ContentCategory {
    LANDSCAPES, CITYSCAPES, LANDMARKS, SELFIES, PEOPLE, PETS, WEDDINGS, BIRTHDAYS, TRAVEL, ANIMALS, FOOD, SPORT, NIGHT,
    PERFORMANCES, ARTS, CRAFTS, FASHION, HOUSES, GARDENS, FLOWERS, HOLIDAYS, DOCUMENTS, RECEIPTS, SCREENSHOTS, WHITEBOARDS, UTILITY
}
