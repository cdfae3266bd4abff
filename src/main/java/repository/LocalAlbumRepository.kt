/*
 * Reads every image row from MediaStore into photo items and builds the device source's album rows
 * from that list: all photos, Camera, one per folder, years and months. It also gives the photos
 * of a route, or of a month under month headings. Each method runs photos() again, so every result
 * comes from a fresh query. Album rows take their cover from the last item of their group, which
 * is the newest because the list is sorted oldest first.
 */
package repository

import android.provider.MediaStore
import bean.AlbumItem
import bean.AlbumItem.FolderType
import com.zalrolix.easytiles.ww.R
import core.ActivityTracker
import items.PhotoItem
import model.GalleryBean
import model.GalleryGroup
import model.GallerySource
import route.AlbumRoute
import tags.AlbumTags
import vd.MonthFormatter

/** The device's photos from MediaStore, oldest first, and the albums, years and months they make. */
class LocalAlbumRepository private constructor() {

    fun photos(): List<PhotoItem> {
        val projection = arrayOf(
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        val photos = ArrayList<PhotoItem>()
        // The query already asks for oldest taken first. use closes the cursor, and a null cursor
        // leaves the list empty.
        ActivityTracker.context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.Media.DATE_TAKEN + " ASC")?.use { c ->
            while (c.moveToNext()) {
                // Rows without a file path are skipped.
                val path = c.getString(0) ?: continue
                val modified = c.getLong(8)
                // Values are read by their position in the projection. The name falls back to the
                // path's last segment. A taken date of 0 or less is replaced by the modified time,
                // which is in seconds, times 1000; for example 1600000000 becomes 1600000000000
                // ms. Bucket id and name default to "".
                photos += PhotoItem(path, c.getString(1) ?: path.substringAfterLast('/'), c.getString(2), c.getLong(3),
                    c.getInt(4), c.getInt(5), c.getInt(6), c.getLong(7).takeIf { it > 0 } ?: (modified * 1000), modified,
                    c.getString(9) ?: "", c.getString(10) ?: "")
            }
        }
        // Sorted again because taken dates filled in from the modified time can fall out of the
        // query's order.
        return photos.sortedBy { it.dateTaken }
    }

    fun photos(route: AlbumRoute): List<PhotoItem> = photos().let { all ->
        when (route) {
            // RECENT gives the same list as ALL.
            AlbumRoute.ALL, AlbumRoute.RECENT -> all
            // Camera photos are matched by folder name, ignoring case.
            AlbumRoute.CAMERA -> all.filter { it.bucketName.equals(CAMERA, ignoreCase = true) }
            else -> all.filter { it.bucketId == route.id }
        }
    }

    /** One album per folder, most recent first. */
    fun albums(): MutableList<AlbumItem> = photos().groupBy { it.bucketId }.values
        .sortedByDescending { it.last().dateTaken }
        .map { AlbumItem(FolderType.FOLDER_TYPE_ALBUM, it[0].bucketName, it[0].bucketId, it.size, it.last().path) }
        .toMutableList()

    /** All photos, Camera, the albums, then the years. */
    fun mainAlbums(): List<AlbumItem> {
        val all = photos()
        // An empty library gives no rows at all, not even the headings.
        if (all.isEmpty()) return mutableListOf()
        val result = mutableListOf(AlbumItem(FolderType.FOLDER_TYPE_ALL, ActivityTracker.context.getString(R.string.g_album_all_photos),
            AlbumRoute.ALL.id, all.size, all.last().path))
        // The Camera row appears only when some photo sits in a Camera folder.
        all.filter { it.bucketName.equals(CAMERA, ignoreCase = true) }.takeIf { it.isNotEmpty() }?.let {
            result += AlbumItem(FolderType.FOLDER_TYPE_CAMERA, ActivityTracker.context.getString(R.string.g_album_camera),
                AlbumRoute.CAMERA.id, it.size, it.last().path)
        }
        result += AlbumItem(FolderType.FOLDER_TYPE_TITLE, ActivityTracker.context.getString(R.string.g_my_albums))
        result += albums()
        result += AlbumItem(FolderType.FOLDER_TYPE_YEAR_GROUP, ActivityTracker.context.getString(R.string.g_years))
        result += yearAlbums()
        return result
    }

    /**
     * Groups by the year read from each photo's tag and puts the newest year first. The year
     * number, as text, is both the row's label and its tag.
     */
    fun yearAlbums(): List<AlbumItem> = photos().groupBy { AlbumTags.getYearFromTag(it.tag) }.entries
        .sortedByDescending { it.key }
        .map { (year, items) -> AlbumItem(FolderType.FOLDER_TYPE_YEAR, "$year", "", items.size, items.last().path, "$year") }

    /**
     * Months of one year, latest first, labelled "month name year". A tag with no month is named
     * as month 0.
     */
    fun yearMonthAlbums(year: Int): List<AlbumItem> = photos().filter { AlbumTags.getYearFromTag(it.tag) == year }
        .groupBy { it.tag }.entries.sortedByDescending { AlbumTags.getMonthFromTag(it.key) }
        .map { (tag, items) ->
            AlbumItem(FolderType.FOLDER_TYPE_MONTH, "${MonthFormatter.monthToString(AlbumTags.getMonthFromTag(tag) ?: 0)} $year",
                "", items.size, items.last().path, tag)
        }

    /** Each year as a heading over its months. */
    fun monthAlbums(): List<AlbumItem> = yearAlbums().flatMap { year ->
        listOf(AlbumItem(FolderType.FOLDER_TYPE_YEAR_GROUP, year.name, "", year.count, null, year.tag)) +
            yearMonthAlbums(AlbumTags.getYearFromTag(year.tag) ?: 0)
    }

    /** The photos of a month (or of the year for month -1), each month headed by its group row. */
    fun monthPhotos(year: Int, month: Int): List<GalleryBean> = photos()
        .filter { AlbumTags.getYearFromTag(it.tag) == year && (month < 0 || AlbumTags.getMonthFromTag(it.tag) == month) }
        .groupBy { it.tag }.entries.flatMap { (tag, items) ->
            val name = "${MonthFormatter.monthToString(AlbumTags.getMonthFromTag(tag) ?: 0)} $year"
            // Each month's group row comes before its photos. groupBy keeps first-seen order, so
            // with the photos oldest first, the oldest month leads.
            listOf(GalleryGroup(GallerySource.GALLERY_SOURCE_LOCAL, name, items.size, tag)) + items
        }

    companion object {
        /**
         * Compared to folder names ignoring case.
         */
        private const val CAMERA = "Camera"

        @JvmStatic
        val instance = LocalAlbumRepository()
    }
}
