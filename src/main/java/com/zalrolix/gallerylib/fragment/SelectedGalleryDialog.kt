/*
 * Bottom sheet that pages through the gallery items selected when its view is created, with
 * neighbouring pages peeking in from both sides. The pager adapter lives as a field, and each new
 * view gets a fresh SelectedPageCallback bound to it. The close button dismisses the sheet.
 */
package com.zalrolix.gallerylib.fragment

import ag.ScalePageTransformer
import ag.MarginPageTransformer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrolix.easytiles.ww.R
import de.SelectedPageCallback
import de.SelectedPagerAdapter
import lf.SelectedPhotoManager
import od.SelectedGalleryBinding
import util.ResourceHelper.getDp

class SelectedGalleryDialog : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.g_Theme_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.g_dialog_selected_gallery, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Held by the fragment, so it outlives a destroyed view and is reattached to the next binding.
     */
    private val pagerAdapter = SelectedPagerAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SelectedGalleryBinding.bind(requireView())?.let { binding ->
            pagerAdapter.callback =
                SelectedPageCallback(this, binding)

            binding.viewPager.adapter = pagerAdapter
            // Keeps one page on each side laid out, so the neighbours are visible in the padding.
            binding.viewPager.offscreenPageLimit = 1

            (binding.viewPager.getChildAt(0) as RecyclerView).apply {
                val padding = getDp(44f).toInt()
                setPadding(padding, 0, padding, 0)
                clipToPadding = false
            }

            binding.viewPager.setPageTransformer(
                CompositePageTransformer().apply {
                    addTransformer(ScalePageTransformer())
                    // The negative 24dp margin pulls pages closer together, combined with the
                    // scaling.
                    addTransformer(MarginPageTransformer(-getDp(24f).toInt()))
                })

            // Copies the current selection into a new list, so the pages show a snapshot taken at
            // view creation.
            val selectedItems = SelectedPhotoManager.getSelectedGallerys().toList()
            pagerAdapter.submitList(selectedItems)

            binding.closeButton.setOnClickListener {
                // Dismisses even if the state was already saved, without throwing.
                dismissAllowingStateLoss()
            }

        }

    }

}
