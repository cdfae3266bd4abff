package com.zalrolix.views

import android.graphics.BitmapFactory
import android.util.Size
import com.alnoro.jallator.AppContext
import com.zalrolix.easytiles.ww.R
import device.DeviceUtils
import ig.ImageUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import okhttp3.Request
import org.json.JSONObject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object BannerUtils {
    /** Pads and tablets get the "_pad" version of a banner picture. */
    @JvmStatic
    fun getBannerImageUrlForDevices(url: String?): String? {
        if (url.isNullOrEmpty() || AppContext.getDeviceType() != DeviceUtils.DeviceType.PAD_3x4) return url
        val dot = url.lastIndexOf('.')
        return if (dot > url.lastIndexOf('/')) url.substring(0, dot) + "_pad" + url.substring(dot) else url
    }
}

val placeholder = R.drawable.md_banner_placeholder

fun ofZero() = Size(0, 0)

/**
 * The banner at [url]: a picture's url (its bitmap, no larger than [size] when that is not zero,
 * with [decode]), or the text banner the url answers as JSON; null when there is none.
 */
fun loadBanner(url: String?, decode: Boolean, size: Size): Any? {
    if (url.isNullOrEmpty()) return null
    if (ImageUtils.isImage(url) && !decode) return url
    api.ApiClientHolder.CLIENT.newCall(Request.Builder().url(url).build()).execute().use { response ->
        val body = response.body ?: return null
        if (!response.isSuccessful) return null
        if (ImageUtils.isImage(url)) {
            val bitmap = BitmapFactory.decodeStream(body.byteStream()) ?: return null
            return if (size.width > 0 && size.height > 0) android.graphics.Bitmap.createScaledBitmap(bitmap, size.width, size.height, true) else bitmap
        }
        return JSONObject(body.string()).optJSONObject("banner")
    }
}

/** Where banner jobs run: a banner that fails to load is left out. */
class BannerContext : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}
