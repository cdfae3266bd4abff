package ig

import android.widget.ImageView

object ImageUtils {
    private val imageExtensions = listOf(".jpg", ".jpeg", ".png", ".gif", ".webp")

    /** Whether the url names a picture file (by its extension, query left aside). */
    @JvmStatic
    fun isImage(url: String?): Boolean {
        val path = url?.substringBefore('?')?.lowercase() ?: return false
        return imageExtensions.any { path.endsWith(it) }
    }

    /** Makes the view as tall as a [width] x [height] picture would be at the view's width; then [completed]. */
    @JvmStatic
    fun layoutFitWidth(view: ImageView, width: Int, height: Int, completed: Runnable?) {
        view.post {
            val lp = view.layoutParams
            if (width > 0 && view.width > 0) lp.height = view.width * height / width
            view.layoutParams = lp
            completed?.run()
        }
    }

    @JvmStatic
    fun display(view: ImageView, url: String?, placeholder: Int) =
        display(view, url, DisplayOptions(DisplayOptions.Builder().apply { this.placeholder = placeholder }))
}
