package yd

import com.zalrolix.gallerylib.facebook.bean.Image

/** Picks among the sizes Facebook offers for one photo. */
object ImageSources {
    private const val MEDIUM_WIDTH = 480

    /** The smallest size at least MEDIUM_WIDTH wide, or the largest there is. */
    fun mediumSource(images: List<Image>): String? =
        (images.filter { it.width >= MEDIUM_WIDTH }.minByOrNull { it.width } ?: images.maxByOrNull { it.width })?.source

    /** The largest size. */
    fun source(images: List<Image>): String? = images.maxByOrNull { it.width }?.source
}
