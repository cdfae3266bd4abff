package com.zalrolix.screens.mydeals

/** How a photo sits in its slot: the photo's size and the crop the user made. */
open class MDPhotoEditHelper {
    var imageSize: ImageSize? = null

    class ImageSize(val width: Int, val height: Int)
}
