package categories

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import repository.GooglePhotoRepository
import java.util.Locale

/** "TRAVEL" reads "Travel". */
fun ContentCategory.displayName(): String = name.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase() }

/** The category as analytics events carry it. */
fun ContentCategory.eventPropertyValue(): String = displayName()

/** The categories as album rows, each covered by its first photo; categories without photos are left out. */
suspend fun GooglePhotoRepository.getCategories(): List<Album> = ContentCategory.values().mapNotNull { category ->
    categoryPhotos(category).firstOrNull()?.let { Album.row(AlbumType.ALBUM_TYPE_CATEGORIES, category.displayName(), category.name, it.baseUrl) }
}
