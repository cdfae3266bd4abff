package de

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import lf.GallerySelectRegistry

/** Scrolls the page added under the tag to the position once its view exists, then stops listening. */
class BackStackScrollCallbacks(
    private val tag: String,
    private val position: Int,
    private val container: BaseGalleryContainerFragment
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        if (f.tag != tag) return
        (f as? GallerySelectRegistry.Listener)?.scrollToItem(position)
        container.childFragmentManager.unregisterFragmentLifecycleCallbacks(this)
    }
}
