/*
 * Detects and crops dark bands along the top and bottom of a local device photo. Both public calls
 * decode the photo's file and share contentRows, which finds the first and last rows that are not
 * dark. The check reports whether any row lies outside those. The removal writes only the rows
 * between them, as a JPEG in the app cache, and points the photo at that copy.
 */
package blackbar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.alnoro.jallator.AppContext
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import java.io.File
import java.io.FileOutputStream

/** Black bars above and below a device photo (screenshots, letterboxed frames) and their removal. */
object BlackBarUtils {
    private const val DARK = 16

    @JvmStatic
    fun isPhotoNeedRemoveBlackBar(photo: Photo): Boolean {
        val path = photo.path ?: return false
        if (photo.from != Source.Local || !File(path).isFile) return false
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        val (top, bottom) = contentRows(bitmap)
        return top > 0 || bottom < bitmap.height - 1
    }

    /** Writes the photo without its bars to the cache and points the photo at that copy. */
    @JvmStatic
    fun doRemovePhotoBlackBar(photo: Photo) {
        val bitmap = BitmapFactory.decodeFile(photo.path ?: return) ?: return
        val (top, bottom) = contentRows(bitmap)
        if (bottom <= top) return
        val out = File(AppContext.getApplication().cacheDir, "noblackbar_" + File(photo.path).name)
        FileOutputStream(out).use {
            // bottom is inclusive, hence the + 1. With height 1000 and dark rows 0–99 and 900–999,
            // top is 100, bottom is 899, and 800 rows are kept.
            Bitmap.createBitmap(bitmap, 0, top, bitmap.width, bottom - top + 1).compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        photo.originalPath = photo.path
        photo.path = out.absolutePath
        photo.lowResPath = out.absolutePath
        photo.height = bottom - top + 1
        photo.width = bitmap.width
    }

    private fun contentRows(bitmap: Bitmap): Pair<Int, Int> {
        // A row counts as dark when each sampled pixel has red, green and blue all under DARK.
        // Samples are taken every width/32 columns, about 33 per row, or every column when the
        // picture is narrower than 32.
        fun dark(y: Int) = (0 until bitmap.width step maxOf(1, bitmap.width / 32)).all {
            val c = bitmap.getPixel(it, y)
            Color.red(c) < DARK && Color.green(c) < DARK && Color.blue(c) < DARK
        }
        var top = 0
        while (top < bitmap.height - 1 && dark(top)) top++
        var bottom = bitmap.height - 1
        while (bottom > top && dark(bottom)) bottom--
        return top to bottom
    }
}
