/*
 * Works on whichever thread subscribes, blocking it until Glide has the file. It then emits that
 * single file and completes. An exception thrown here reaches subscribers as an error instead.
 */
package yi

import androidx.fragment.app.Fragment
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import com.bumptech.glide.Glide
import ig.ImageLoader
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import java.io.File

/** Downloads a preview picture into Glide's cache, emits its file and, when named, logs how long it took. */
class CoverDownloader(private val fragment: Fragment, private val request: ImageLoader.Request, private val eventName: String?, private val partial: Boolean) : ObservableOnSubscribe<File> {
    override fun subscribe(emitter: ObservableEmitter<File>) {
        val start = System.currentTimeMillis()
        // submit().get() blocks until the download finishes or fails.
        val file = Glide.with(fragment.requireContext().applicationContext).downloadOnly().load(request).submit().get()
        // Logs the elapsed seconds followed by the partial flag: 2.5 seconds for a partial
        // download is logged as "2.5  true".
        eventName?.let { EventTracker.getInstance().track(it, "iseeme_designer", ((System.currentTimeMillis() - start) / 1000f).toString() + "  " + partial) }
        emitter.onNext(file)
        emitter.onComplete()
    }
}
