/*
 * Posts a photo to one upload method on the app server and blocks for the reply. A non-local photo
 * whose path starts with http is sent as a form carrying a url field. Every other photo goes as
 * multipart data, with its file part wrapped in CountingBody. CountingBody passes the running
 * count of bytes written to the given UploadProgressListener.
 */
package dd

import api.ApiClientHolder
import com.alnoro.jallator.AppContext
import com.zalrolix.fplib.upload.UploadService
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.v2.getRemoteUploadUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.ForwardingSink
import okio.Buffer
import okio.buffer
import org.json.JSONObject
import ta.RequestTag
import java.io.File

/** Sends a photo's file to the server's upload method, reporting the bytes sent. */
object UploadTaskManager {
    private const val UPLOAD_METHOD = "/api/app.upload_image"

    /**
     * Blocks until the server answers; returns its reply, or null when it sent none. A cloud photo
     * goes up as a fresh link of it (an expired one is renewed first), which the server fetches.
     */
    @JvmStatic
    fun startUpload(photo: UploadPhoto, listener: UploadProgressListener): JSONObject? {
        // Builds the shared form fields and drops any that are null. For example, a photo with no
        // itemID sends only category, cartID and photoID.
        val fields = mapOf("category" to photo.category, "cartID" to photo.cartID, "itemID" to photo.itemID, "photoID" to photo.photoID)
            .filterValues { it != null }.mapValues { it.value!! }
        if (photo.photoSource != Source.Local && photo.filePath.startsWith("http")) {
            return ApiClientHolder.getService(UploadService::class.java).postRequestSync(AppContext.getServerUrl() + UPLOAD_METHOD, HashMap(),
                HashMap(fields + ("url" to (getRemoteUploadUrl(photo) ?: photo.filePath)))).execute().body()
        }
        // Uses filePath when that file exists, otherwise filePathFallBack, and filePath again when
        // there is no fallback.
        val file = File(photo.filePath).takeIf { it.exists() } ?: File(photo.filePathFallBack ?: photo.filePath)
        // A photo with no mime type is sent as image/jpeg.
        val fileBody = CountingBody(file.asRequestBody((photo.mimeType ?: "image/jpeg").toMediaTypeOrNull()), listener)
        val parts = HashMap<String, RequestBody>()
        fields.forEach { (name, value) -> parts[name] = value.toRequestBody(MultipartBody.FORM) }
        // The request is tagged with the photo's task id, or an empty tag when none has been set.
        val call = ApiClientHolder.getService(UploadService::class.java).postRequestTypedFileUpload(
            AppContext.getServerUrl() + UPLOAD_METHOD, HashMap(), parts,
            MultipartBody.Part.createFormData("file", file.name, fileBody), RequestTag.Upload(photo.taskId ?: "")
        )
        return call.execute().body()
    }

    /**
     * Delegates content type and length to the wrapped body and only adds byte counting around
     * writeTo.
     */
    private class CountingBody(private val body: RequestBody, private val listener: UploadProgressListener) : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            // Each chunk passes through this sink, so written grows by its size and the listener
            // hears the running total. For example, 250000 of 1000000 bytes gives 25 percent.
            val counting = object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    listener.onProgress(written, total)
                }
            }.buffer()
            body.writeTo(counting)
            // Flushes the buffered wrapper so the last bytes reach both the real sink and the
            // counter before writeTo returns.
            counting.flush()
        }
    }
}
