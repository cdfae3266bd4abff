package ki

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Cuts the open pages [spread] (pages 2*spread and 2*spread+1) out of a picture of [pageCount] pages side by side. */
class PageTransform(private val spread: Int, private val pageCount: Int) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val pageWidth = toTransform.width / pageCount.coerceAtLeast(1)
        val first = (spread * 2).coerceIn(0, (pageCount - 2).coerceAtLeast(0))
        return Bitmap.createBitmap(toTransform, first * pageWidth, 0, (pageWidth * 2).coerceAtMost(toTransform.width - first * pageWidth), toTransform.height)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("page $spread/$pageCount".toByteArray())
    }
}
