package ig

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Shows [url] in [view] (nothing for an empty url), as [options] say. */
fun display(view: ImageView, url: String?, options: DisplayOptions?) {
    if (url.isNullOrEmpty()) return
    // Glide's plain load animates a GIF and shows a still picture alike; asGif() would show nothing for a PNG
    var request = Glide.with(view).load(url)
    if (options?.centerInside == true) request = request.centerInside()
    if (options != null && options.placeholder != 0) request = request.placeholder(options.placeholder)
    request.into(view)
}
