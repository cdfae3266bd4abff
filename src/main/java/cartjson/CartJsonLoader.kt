package cartjson

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import api.OrderApi
import com.alnoro.jallator.project.tile.TileProjectManager
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import org.json.JSONObject
import java.io.File

/**
 * The cart the sister app hands over: its ptpcuCart.json with the photos, shared as content URIs, or
 * the copy it uploaded to the server. Each item's photo goes into the current project.
 */
object CartJsonLoader {

    /** Copies the shared files into files/ptpcu; the items take the copies of their photos. */
    @JvmStatic
    fun loadCartJsonFromProvider(context: Context, uris: List<Uri>) {
        val dir = File(context.filesDir, "ptpcu").apply { mkdirs() }
        var cart: JSONObject? = null
        for (uri in uris) {
            val name = uri.lastPathSegment?.substringAfterLast('/') ?: continue
            val file = File(dir, name)
            // read whole before writing: a URI of this app's own ptpcu file names the very file written
            file.writeBytes(context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: continue)
            if (name.endsWith(".json")) cart = JSONObject(file.readText())
        }
        val data = cart ?: return
        val photoUrls = data.optJSONObject("photo_urls") ?: JSONObject()
        addItems(data) { guid ->
            val copy = File(dir, photoUrls.optString(guid).substringAfterLast('/'))
            if (photoUrls.has(guid) && copy.isFile) Photo().apply { path = copy.path; from = Source.Local } else null
        }
    }

    /** The cart the sister app uploaded for this app (app.download_cartpca); its photos stay on the server. */
    @JvmStatic
    fun loadCartJsonFromServer(context: Context) {
        val params = hashMapOf("to_site_id" to "pt")
        OrderApi.addSessionKeyIfHave(params)
        OrderApi.getsInstance().sendRequest(OrderApi.getMethodNameQueryMap("app.download_cartpca"), params, object : OrderApi.OrderCallback {
            override fun onSuccess(response: JSONObject) {
                val data = response.optJSONObject("package_data") ?: return
                val orgUrls = data.optJSONObject("org_photo_urls") ?: JSONObject()
                addItems(data) { guid ->
                    if (orgUrls.has(guid)) Photo().apply { path = orgUrls.optString(guid); lowResPath = path; from = Source.JallaTor } else null
                }
            }

            override fun onFailure(response: JSONObject) {
            }
        })
    }

    private fun addItems(data: JSONObject, photoOf: (String) -> Photo?) {
        val items = data.optJSONArray("items") ?: return
        val photos = (0 until items.length()).mapNotNull { i ->
            val guid = items.optJSONObject(i)?.optString("guid") ?: return@mapNotNull null
            photoOf(guid)?.apply { id = guid }
        }
        Handler(Looper.getMainLooper()).post {
            // no tile project open: there is nothing to add the photos to
            val project = TileProjectManager.getInstance().currentProject ?: return@post
            for (photo in photos) {
                if (photo.from == Source.JallaTor) project.addJallaTorPhoto(photo.path, null, photo.lowResPath, photo, false)
                else project.addPhoto(photo.path, null, photo.path, photo, false)
            }
        }
    }
}
