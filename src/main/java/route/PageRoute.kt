package route

/** A secondary page of the device source, by the id its container opens it with. */
interface PageRoute {
    fun pageKey(): String
}

/** The photos of one album; the id is the album's bucket id or one of the fixed ids below. */
data class AlbumRoute(val id: String) : PageRoute {
    override fun pageKey() = "album:$id"

    companion object {
        @JvmField val ALL = AlbumRoute("all")
        @JvmField val CAMERA = AlbumRoute("camera")
        @JvmField val RECENT = AlbumRoute("recent")
        @JvmField val DEFAULT = ALL
    }
}

/** The months of one year, as albums. */
data class CategoryPageId(val year: Int)

/** The month albums of one year, as a list. */
data class YearMonthsPageId(val year: Int)

/** The photos of one month; month -1 means the whole year. */
data class AlbumsPageId(val year: Int, val month: Int)

/** The years, as albums. */
class MyAlbumsPageId

/** All albums. */
class AlbumListPageId
