package repository

import albumtag.getMonthFromTag
import albumtag.getYearFromTag
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.bean.GoogleAccount
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody
import core.ActivityTracker
import model.GalleryBean
import ve.GooglePhotosClient
import vd.MonthFormatter
import java.util.Calendar

/**
 * What the Google Photos pages list, from the Photos API of the signed-in account: albums, shared
 * albums, and media items by album, favorites, category, year and month (each list whole, page after
 * page). Years and months are those of the library's items.
 */
class GooglePhotoRepository private constructor() {
    private val client get() = GooglePhotosClient.instance

    suspend fun getLoggedInAccount(code: String): GoogleAccount? = client.signIn(code)

    suspend fun loadAlbums(): List<Album> {
        val albums = mutableListOf<Album>()
        var token: String? = null
        do {
            val page = client.photosService().albums(client.headers(), 50, token)
            albums += page.albums.orEmpty()
            token = page.nextPageToken
        } while (token != null)
        return albums
    }

    suspend fun loadSharedAlbums(): List<Album> {
        val albums = mutableListOf<Album>()
        var token: String? = null
        do {
            val page = client.photosService().sharedAlbums(client.headers(), 50, token)
            albums += page.sharedAlbums.orEmpty().onEach { it.type = AlbumType.ALBUM_TYPE_SHARED_ALBUM }
            token = page.nextPageToken
        } while (token != null)
        return albums
    }

    /** Every media item matching the search, page after page. */
    suspend fun search(albumId: String? = null, filters: Map<String, Any>? = null): List<GooglePhotoBean> {
        val items = mutableListOf<GooglePhotoBean>()
        var token: String? = null
        do {
            val page = client.photosService().search(client.headers(), SearchRequestBody(albumId, 100, token, filters))
            items += page.mediaItems.orEmpty()
            token = page.nextPageToken
        } while (token != null)
        return items
    }

    suspend fun keywordSearch(query: String): List<GooglePhotoBean> {
        val items = mutableListOf<GooglePhotoBean>()
        var token: String? = null
        do {
            val page = client.keywordSearchService().keywordSearch(client.headers(), query, 100, token)
            items += page.mediaItems.orEmpty()
            token = page.nextPageToken
        } while (token != null)
        return items
    }

    suspend fun favoritePhotos() = search(filters = mapOf("featureFilter" to mapOf("includedFeatures" to listOf("FAVORITES"))))

    suspend fun categoryPhotos(category: ContentCategory) =
        search(filters = mapOf("contentFilter" to mapOf("includedContentCategories" to listOf(category.name))))

    /** The items of a year, or of one month of it (months count from 0; -1 for the whole year). */
    suspend fun datePhotos(year: Int, month: Int = -1) = search(filters = mapOf("dateFilter" to mapOf("dates" to listOf(mapOf("year" to year, "month" to month + 1, "day" to 0)))))

    /** The library's years, newest first, as year rows covered by their newest item. */
    suspend fun getYearsAlbums(): List<Album> = search().groupBy { it.galleryTimestamp.year() }.toSortedMap(reverseOrder())
        .map { (year, items) -> Album.row(AlbumType.ALBUM_TYPE_YEAR, year.toString(), year.toString(), items.maxByOrNull { it.galleryTimestamp }?.baseUrl) }

    /** Each year's label and the time of its newest item. */
    suspend fun getYearCovers(): List<Pair<String, Long>> =
        search().groupBy { it.galleryTimestamp.year() }.map { (year, items) -> year.toString() to items.maxOf { it.galleryTimestamp } }

    /** The months of a year holding items, as month rows ("2021/6" for July: months count from 0). */
    suspend fun getMonthAlbums(year: Int): List<Album> = datePhotos(year).groupBy { it.galleryTimestamp.month() }.toSortedMap()
        .map { (month, items) -> Album.row(AlbumType.ALBUM_TYPE_MONTH, MonthFormatter.monthToString(month), "$year/$month", items.first().baseUrl) }

    /** Each month of the year holding items: its name and the time of its first item. */
    suspend fun loadMonthItems(year: Int): List<Pair<String, String>> = datePhotos(year).groupBy { it.galleryTimestamp.month() }
        .map { (month, items) -> MonthFormatter.monthToString(month) to items.minOf { it.galleryTimestamp }.toString() }

    /** A month's items; the whole month at once, so no next page. */
    suspend fun getMonthPhotos(year: Int, month: Int, pageToken: String?): Pair<List<GalleryBean>, String?> =
        datePhotos(year, month).onEach { it.tag = "$year/$month" } to null

    /** The first rows of the main page: All Photos and Favorites, covered by their newest items. */
    suspend fun mainAlbums(): List<Album> {
        val all = search()
        return listOf(
            Album.row(AlbumType.ALBUM_TYPE_ALL_PHOTOS, ActivityTracker.context.getString(R.string.g_album_all_photos), null, all.firstOrNull()?.baseUrl),
            Album.row(AlbumType.ALBUM_TYPE_FAVORITES, ActivityTracker.context.getString(R.string.g_album_favorites), null, favoritePhotos().firstOrNull()?.baseUrl))
    }

    private fun Long.year() = Calendar.getInstance().apply { timeInMillis = this@year }.get(Calendar.YEAR)
    private fun Long.month() = Calendar.getInstance().apply { timeInMillis = this@month }.get(Calendar.MONTH)

    companion object {
        @JvmStatic
        val instance = GooglePhotoRepository()
    }
}
