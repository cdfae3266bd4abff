package id

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zalrolix.gallerylib.dropbox.fragment.DropboxFragment
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveFragment
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoFragment
import com.zalrolix.gallerylib.instagram.fragment.InstagramFragment
import com.zalrolix.gallerylib.jallator.fragment.JallatorFragment
import com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment
import model.GallerySource
import model.SourceItem

/** One page per source, each a container showing that source's photos or its sign-in. */
class GalleryPagerAdapter(fragment: Fragment, private val sources: MutableList<SourceItem>) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = sources.size

    override fun createFragment(position: Int): Fragment = when (sources[position].source) {
        GallerySource.GALLERY_SOURCE_LOCAL -> LocalPhotoFragment()
        GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS -> GooglePhotoFragment()
        GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE -> GoogleDriveFragment()
        GallerySource.GALLERY_SOURCE_INSTAGRAM -> InstagramFragment()
        GallerySource.GALLERY_SOURCE_DROPBOX -> DropboxFragment()
        GallerySource.GALLERY_SOURCE_JALLATOR -> JallatorFragment()
        else -> throw IllegalArgumentException("No page for ${sources[position].source}")
    }
}
