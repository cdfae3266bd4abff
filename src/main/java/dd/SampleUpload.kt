package dd

import org.json.JSONObject

/** Sample photos are not uploaded: this reply stands for the server's. */
object SampleUpload {
    @JvmStatic
    fun getSampleUploadJson(): JSONObject = JSONObject().put("result", true)
}
