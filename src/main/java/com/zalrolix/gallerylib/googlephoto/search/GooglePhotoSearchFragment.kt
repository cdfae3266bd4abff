/*
 * Shows a Google Photos search screen with a text field and a row of preset topic chips. Pressing
 * the keyboard's search action or tapping a chip both go through onSearchSubmitted. That method
 * asks the parent GooglePhotoFragment to open a secondary page keyed "searchResult:<query>" and
 * hides the keyboard. The binding is created in onViewCreated and cleared in onDestroyView. init
 * reaches it through a null check, so nothing is wired if it runs while the binding is null.
 */
package com.zalrolix.gallerylib.googlephoto.search

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.content.ContextCompat.getSystemService
import com.google.android.material.chip.Chip
import com.google.android.material.shape.ShapeAppearanceModel
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoFragment
import databinding.SearchBinding
import model.GallerySource
import model.PageType
import lf.FeatureFlags
import util.ResourceHelper

class GooglePhotoSearchFragment: BaseFragment(R.layout.g_fragment_google_photo_search) {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var binding : SearchBinding? = null

    /**
     * Uses the window token of the activity's focused view; with no focused view nothing is
     * hidden.
     */
    fun hideKeyboard() {
        activity?.currentFocus?.let { currentFocus -> // hide keyboard
            getSystemService(requireContext(), InputMethodManager::class.java)?.hideSoftInputFromWindow(
                currentFocus.windowToken,
                0
            )
        }

    }

    override fun init() {
        binding?.also  {
            it.cancel.setOnClickListener{
                parentFragmentManager.popBackStack()
            }

            // Waits 200 ms before focusing and showing the keyboard.
            it.editTxt.postDelayed({
                it.editTxt.requestFocus()
                getSystemService(requireContext(), InputMethodManager::class.java)?.showSoftInput(
                    it.editTxt,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }, 200)

            // Only the search action is consumed (true); other actions return false and get
            // default handling.
            it.editTxt.setOnEditorActionListener { textView, action, _ ->
                return@setOnEditorActionListener when(action) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        onSearchSubmitted(textView.text?.toString())
                        return@setOnEditorActionListener true
                    }
                    else -> {
                        return@setOnEditorActionListener false
                    }
                }
            }

            it.chipGroup.apply {
                // Clearing first keeps repeated init calls from adding the chips twice.
                removeAllViews()
                // Chip needs a MaterialComponents theme, so the chips are built with this wrapped
                // context rather than the host's.
                val context = ContextThemeWrapper(
                    requireContext(),
                    R.style.Theme_MaterialComponents_Light
                )
                // Each pair holds a chip label and its icon; this inner it shadows the binding's
                // it.
                searchChips.forEach {

                    val title = it.first
                    val iconResId = it.second

                    Chip(context, null).apply {
                        text = title
                        // The icon is loaded with the fragment's own context, not the themed
                        // wrapper.
                        chipIcon = getDrawable(this@GooglePhotoSearchFragment.requireContext(), iconResId)
                        chipStartPadding = ResourceHelper.getDp(8f)
                        chipEndPadding = ResourceHelper.getDp(8f)
                        shapeAppearanceModel = ShapeAppearanceModel.Builder().apply {
                            setAllCornerSizes(ResourceHelper.getDp(10f))
                        }.build()
                        textStartPadding = ResourceHelper.getDp(4f)
                        chipIconSize = ResourceHelper.getDp(16f)
                        chipBackgroundColor = ColorStateList.valueOf(Color.WHITE)
                        elevation = ResourceHelper.getDp(2f)
                        // The label itself becomes the query, e.g. tapping Food opens
                        // searchResult:Food.
                        setOnClickListener { onSearchSubmitted(title) }
                        // Chip is not a ViewGroup, so addView resolves to the chip group from the
                        // outer apply.
                        addView(this)
                    }
                }
            }
        }
    }

    fun onSearchSubmitted(title : String?) {
        // Null or empty text is ignored; whitespace-only text still goes through.
        if (!title.isNullOrEmpty()) {
            (parentFragment as? GooglePhotoFragment)?.showSecondaryPage("searchResult:$title")
            hideKeyboard()
        }
    }

    override fun onDestroyView() {
        // Called before the binding is cleared, while the focused field can still supply a window
        // token.
        hideKeyboard()
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Marks the Google Photos source as showing a secondary page on each resume.
        FeatureFlags.updatePage(GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS, PageType.PAGE_SECONDARY, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound before super.onViewCreated, so anything the base class runs from there can use the
        // binding.
        binding = SearchBinding.bind(requireView())
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /**
         * Array order sets the chip order, and each label doubles as the search query.
         */
        val searchChips = arrayOf(
            "People" to R.drawable.g_ic_search_people,
            "Food" to R.drawable.g_ic_search_food,
            "Vacation" to R.drawable.g_ic_search_vacation,
            "Nature" to R.drawable.g_ic_search_nature,
            "Children" to R.drawable.g_ic_search_children,
            "Birthday" to R.drawable.g_ic_search_birthday,
            "House" to R.drawable.g_ic_search_house,
            "Art" to R.drawable.g_ic_search_art,
            "Pets" to R.drawable.g_ic_search_pets,
            "City" to R.drawable.g_ic_search_city,
            "Clothes" to R.drawable.g_ic_search_clothes,
            "Car" to R.drawable.g_ic_search_car
        )
    }
}
