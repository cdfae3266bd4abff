package ig

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import android.widget.ImageView
import com.alnoro.jallator.AppContext
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl

/** The app's image loading over Glide: into views, or a bitmap on the calling (background) thread. */
class ImageLoader private constructor() {

    val context: Context get() = AppContext.getApplication()

    fun display(view: ImageView, url: String?) = display(view, url, null)

    fun load(view: ImageView, url: String?) = display(view, url, null)

    fun loadImage(view: ImageView, url: String?) = display(view, url, null)

    /** The picture at [path], at most [size] when given; null when it can't be read. */
    fun loadBitmap(path: String?, size: Size?, options: DisplayOptions?): Bitmap? = try {
        Glide.with(context).asBitmap().load(path).submit(size?.width ?: Int.MIN_VALUE, size?.height ?: Int.MIN_VALUE).get()
    } catch (e: Exception) {
        null
    }

    /** A remote picture as Glide loads it; [part] picks a section of a multi-part picture (0 for all of it). */
    class Request @JvmOverloads constructor(val url: String, val part: Int = 0) : GlideUrl(url)

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance() = instance
    }
}
