/*
 * Adapts the main fragment's CALSelectPhotoInterface onto a BaseSelectPhotoView, forwarding the
 * next, resolution and select-all calls to that view.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import androidx.fragment.app.Fragment

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment

internal class GallerySelectPhotoInterface(
    private val gallerysFragment: BaseGallerysFragment,
    private val view: BaseSelectPhotoView
): SelectPhotoMainFragment.CALSelectPhotoInterface {
    override fun onNextPressed() {
        view.onNextPressed()
    }

    override fun setResolutionParam(resolutionParam: SelectPhotoMainFragment.ResolutionParam) {
        view.setResolutionParam(resolutionParam)
    }

    override fun selectAll() {
        view.autoSelectAll()
    }

    /**
     * Returns the gallery fragment given at construction, not the view, as the host fragment.
     */
    override fun getFragment(): Fragment {
        return gallerysFragment
    }
}
