package facedetector

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import java.io.File
import android.media.FaceDetector as PlatformFaceDetector

/**
 * Finds the faces in a device photo, in coordinates relative to its size (0..1), and keeps each
 * result by path. Remote photos are not downloaded for this: they get no result.
 */
class FaceDetector private constructor() {
    private val cache = HashMap<String, WDFaceResult>()

    fun cachedFaceResult(photo: Photo): WDFaceResult? = photo.path?.let { synchronized(cache) { cache[it] } }

    /** Keeps a result found elsewhere (the gallery's) for the photo. */
    fun cacheFaceResult(result: WDFaceResult, photo: Photo) {
        photo.path?.let { synchronized(cache) { cache[it] = result } }
    }

    fun detectFace(photo: Photo): WDFaceResult? {
        val path = photo.path ?: return null
        if (photo.from != Source.Local || !File(path).isFile) return null
        val bitmap = decode(path) ?: return null
        val result = WDFaceResult()
        try {
            val found = arrayOfNulls<PlatformFaceDetector.Face>(MAX_FACES)
            val count = PlatformFaceDetector(bitmap.width, bitmap.height, MAX_FACES).findFaces(bitmap, found)
            for (face in found.take(count).filterNotNull()) {
                val mid = PointF().also { face.getMidPoint(it) }
                val r = face.eyesDistance()
                result.faces.add(RectF((mid.x - r) / bitmap.width, (mid.y - r) / bitmap.height,
                    (mid.x + r) / bitmap.width, (mid.y + 1.5f * r) / bitmap.height))
            }
        } catch (e: Throwable) {
            // the platform detector is not available: no faces
        }
        result.mainFace = result.faces.maxByOrNull { it.width() * it.height() }
        result.mainFace?.let { result.center = PointF(it.centerX(), it.centerY()) }
        synchronized(cache) { cache[path] = result }
        return result
    }

    /** The detector wants an even width and RGB_565 pixels. */
    private fun decode(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.RGB_565
        }) ?: return null
        return if (bitmap.width % 2 == 0) bitmap else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width - 1, bitmap.height)
    }

    companion object {
        private const val MAX_FACES = 10
        private const val MAX_SIDE = 1024
        private val instance = FaceDetector()

        @JvmStatic
        fun getInstance() = instance
    }
}
