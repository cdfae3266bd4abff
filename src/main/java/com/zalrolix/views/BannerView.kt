/*
 * A layout that shows a banner either as an image or as a JSON-bound info view, chosen by the
 * runtime type of the banner value. fetchAndShow loads the banner on the IO dispatcher and then
 * updates the views on the main dispatcher. updateBanner and showImage pick which child view is
 * visible and run the completion callback. A fit size given beforehand through setFitSize lets a
 * URL image be laid out before it loads.
 */
package com.zalrolix.views

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import ig.ImageUtils
import kg.BannerViewBinding
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Suppress("UNUSED", "UNUSED_PARAMETER")
class BannerView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Cancels handle if it is present and active; any exception from cancel is printed and
     * swallowed, so detaching always completes.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handle.let {
            if (it != null) {
                if (it.isActive) {
                    try {
                        it.cancel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    val binding = BannerViewBinding.inflate(LayoutInflater.from(context), this, true)
    var handle: Deferred<Any>? = null

    var fitWidth: Int = 0
    var fitHeight: Int = 0

    fun setFitSize(size: Size) {
        fitWidth = size.width
        fitHeight = size.height
    }

    suspend fun fetchAndShow(url: String?, completed: Runnable?) {

        val banner = withContext(Dispatchers.IO) {
            loadBanner(url, false, ofZero())
        }

        withContext(Dispatchers.Main) {
            updateBanner(banner, completed)
        }
    }

    fun updateBanner(banner: Any?, completed: Runnable? = null) {

        // A null banner leaves the views unchanged and never runs completed.
        if (banner == null) return

        try {

            if (banner is String) {
                // A String that ImageUtils does not report as an image is dropped without running
                // completed.
                if (ImageUtils.isImage(banner)) {
                    showImage(banner, completed)
                }
            } else if (banner is Bitmap) {
                binding.ivBanner.setVisibility(VISIBLE)
                binding.bannerInfo.setVisibility(GONE)
                binding.ivBanner.setImageBitmap(banner)
                ImageUtils.layoutFitWidth(binding.ivBanner, banner.getWidth(), banner.getHeight(), completed)
            } else if (banner is JSONObject) {
                binding.ivBanner.setVisibility(GONE)
                binding.bannerInfo.setVisibility(VISIBLE)
                binding.bannerInfo.bind(banner)
                completed?.run()
            }
            else {
                // Any other type lands here; a non-String value makes the cast throw, the catch
                // below swallows it, and completed does not run.
                showImage(banner as String, completed)
            }
        } catch (e: Exception) {
            // Banners that cannot be shown are ignored.
        }

    }

    fun showImage(url: String?, completed: Runnable?) {

        binding.apply {

            ivBanner.setVisibility(VISIBLE)
            bannerInfo.setVisibility(GONE)

            // Both fit dimensions must be positive, for example 320 by 100 after setFitSize;
            // otherwise completed runs at once without resizing.
            if (fitWidth > 0 && fitHeight > 0) {
                ImageUtils.layoutFitWidth(ivBanner, fitWidth, fitHeight, completed)
            } else {
                completed?.run()
            }

            ImageUtils.display(ivBanner, url, placeholder)

        }
    }

}
