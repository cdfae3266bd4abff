package com.zalrolix.gallerylib.fragment

import loading.LoadingIndicator
import model.GalleryBean

/**
 * Ends a photo page's load: the spinner goes; a failed request (null) ends the page's loading as
 * failed, else the photos replace the page's, with the empty hint when [hintEmpty].
 */
internal fun BasePhotoFragment<*, *>.showLoadedPhotos(photos: List<GalleryBean>?, hintEmpty: Boolean = true) {
    LoadingIndicator.showLoading(this, false)
    if (photos == null) {
        loadMoreFail()
        return
    }
    handleNewData(photos, true)
    loadMoreEnd(photos)
    if (hintEmpty) LoadingIndicator.showEmpty(this, photos.isEmpty())
}
