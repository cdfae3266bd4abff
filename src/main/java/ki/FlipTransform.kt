package ki

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** The cover as seen from the [front], or mirrored for the back of the book. */
class FlipTransform(private val front: Boolean) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        if (front) toTransform else Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, Matrix().apply { setScale(-1f, 1f) }, false)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("flip $front".toByteArray())
    }
}
