package de

import androidx.fragment.app.DialogFragment
import lf.GallerySelectRegistry
import lf.SelectedPhotoManager
import model.GalleryBean
import od.SelectedGalleryBinding

/** Takes a photo off the selection from its page; the dialog closes when none is left. */
class SelectedPageCallback(private val dialog: DialogFragment, private val binding: SelectedGalleryBinding) {
    fun onRemove(bean: GalleryBean) {
        GallerySelectRegistry.unselect(bean)
        val left = SelectedPhotoManager.getSelectedGallerys()
        if (left.isEmpty()) dialog.dismissAllowingStateLoss()
        else (binding.viewPager.adapter as? SelectedPagerAdapter)?.submitList(left)
    }
}
