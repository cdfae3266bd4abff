/*
 * Hosts the Google Photos gallery as a container fragment that names its source, its main and
 * sign-in page classes, and checks sign-in through the shared Google Photos client. Navigation
 * arrives at showSecondaryPage as a string id. The id is either a prefix plus a payload, such as
 * "album:<id>", or a bare name, such as "albums". The method first parses the id into a typed page
 * descriptor, then turns each descriptor into a new page fragment with its own arguments bundle
 * and a tag built from the payload. Unknown ids, and some ids whose extra arguments are missing,
 * add no page.
 */
package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchFragment
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchResultFragment
import model.GallerySource
import model.SheetState
import xe.AlbumPageId
import xe.AlbumsPageId
import xe.CategoriesPageId
import xe.CategoryPageId
import xe.MonthPageId
import xe.MyAlbumsPageId
import xe.OtherCategoryPageId
import xe.SearchPageId
import xe.SearchResultPageId
import xe.SharedAlbumPageId
import xe.SharedAlbumsPageId
import xe.YearAlbumsPageId
import xe.YearPageId
import ve.GooglePhotosClient
import viewmodel.GooglePhotoViewModel

class GooglePhotoFragment : BaseGalleryContainerFragment(null) {

    /**
     * Scoped to the hosting activity, so every fragment in that activity that asks for
     * GooglePhotoViewModel gets this same instance.
     */
    private val viewModel by activityViewModels<GooglePhotoViewModel>()

    override val source: GallerySource
        get() = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    override val mainPageClass: Class<out BaseFragment>
        get() = GooglePhotoMainPage::class.java

    override val signInPageClass: Class<out BaseFragment>
        get() = GooglePhotoSignInPage::class.java

    /**
     * Touching the lazy viewModel property first creates the activity-scoped model before the
     * client is asked, so the model exists by the time sign-in is known.
     */
    override suspend fun isSignedIn(): Boolean {
        // Makes sure the shared view model is created
        viewModel
        return GooglePhotosClient.instance.isSignedIn()
    }

    override fun showSecondaryPage(id: String, containerId: Int, arg: Bundle?) {
        // Returns before anything else when the fragment is not attached, so no sheet state change
        // or fragment add is tried on a detached fragment.
        if (!isAdded) return
        super.showSecondaryPage(id, containerId, arg)

        // The sheet is set to half height before the id is parsed, so an unknown id or a missing
        // tags array still changes the sheet state even though no page is added.
        notifyDisplayState(SheetState.STATE_HALF)
        // Parses the page id string into its page descriptor
        when {
            // The order of the branches matters only where ids share text. The bare "sharedAlbums"
            // does not start with "sharedAlbums:", and "search" does not start with
            // "searchResult:", so the exact-match branches below still get their ids.
            id.startsWith("album:") -> {
                val albumId = id.removePrefix("album:")
                AlbumPageId(albumId)
            }
            id.startsWith("myAlbums:") -> {
                val albumId = id.removePrefix("myAlbums:")
                MyAlbumsPageId(albumId)
            }
            id.startsWith("sharedAlbums:") -> {
                val albumId = id.removePrefix("sharedAlbums:")
                SharedAlbumPageId(albumId)
            }
            id.startsWith("year:") -> {
                val year = id.removePrefix("year:")
                // The payload must be a decimal integer: "year:2021" gives YearPageId(2021), and a
                // non-numeric payload makes toInt throw NumberFormatException.
                YearPageId(year.toInt())
            }
            id.startsWith("month:") -> {
                val date = id.removePrefix("month:")
                // The payload is split at the first dash, so "month:2021-7" gives year "2021" and
                // month "7", which become MonthPageId(2021, 7). Both parts must parse as integers.
                val year = date.substringBefore("-")
                val month = date.substringAfter("-")
                MonthPageId(year.toInt(), month.toInt())
            }
            id.startsWith("category:") -> {
                val category = id.removePrefix("category:")
                // The match is an exact, case-sensitive comparison with the enum constant names. A
                // payload that matches no constant makes first throw NoSuchElementException.
                CategoryPageId(ContentCategory.values().first { it.name == category })
            }
            id.startsWith("other:") -> {
                val category = id.removePrefix("other:")
                OtherCategoryPageId(ContentCategory.values().first { it.name == category })
            }
            id == "yearAlbums" -> {
                YearAlbumsPageId()
            }
            id == "albums" -> {
                AlbumsPageId()
            }
            id == "sharedAlbums" -> {
                SharedAlbumsPageId()
            }
            id == "categories" -> {
                CategoriesPageId()
            }
            id == "search" -> {
                SearchPageId()
            }
            id.startsWith("searchResult:") -> {
                // Everything after the prefix is kept, including any further colons, so
                // "searchResult:a:b" searches for "a:b".
                val keyword = id.removePrefix("searchResult:")
                SearchResultPageId(keyword)
            }
            else -> {
                null
            }
        }?.let {
            // Each branch tags its fragment with the page kind plus any payload. Two albums or two
            // keywords therefore get distinct tags, while the bare list pages each have one fixed
            // tag.
            when (it) {
                is AlbumPageId -> {
                    addFragment(
                        GooglePhotoPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("albumId", it.albumId)
                            }
                        },
                        "GooglePhotoPhotosPage:${it.albumId}",
                        containerId
                    )
                }
                is MyAlbumsPageId -> {
                    addFragment(
                        GooglePhotoAlbumPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("albumId", it.albumId)
                                // The album name is not part of the id, so it is read from the
                                // caller's arg bundle and falls back to an empty string when arg
                                // or the key is absent.
                                putString("albumName", arg?.getString("albumName").orEmpty())
                            }
                        },
                        "GooglePhotoAlbumPhotosPage:${it.albumId}",
                        containerId
                    )
                }
                is SharedAlbumPageId -> {
                    // Shared albums open the same page class and use the same tag format as the
                    // user's own albums. A shared and an owned album with equal ids therefore
                    // share a tag.
                    addFragment(
                        GooglePhotoAlbumPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("albumId", it.albumId)
                                putString("albumName", arg?.getString("albumName").orEmpty())
                            }
                        },
                        "GooglePhotoAlbumPhotosPage:${it.albumId}",
                        containerId
                    )
                }
                is YearPageId -> {
                    // This page needs the caller to pass a "yearsTag" string array; without it,
                    // the let body does not run and no page is added.
                    arg?.getStringArray("yearsTag")?.let { tags ->
                        addFragment(
                            GooglePhotoMonthAlbumsPage().apply {
                                arguments = Bundle().apply {
                                    putInt("year", it.year)
                                    putStringArray("yearsTag", tags)
                                }
                            },
                            "GooglePhotoMonthAlbumsPage:${it.year}",
                            containerId
                        )
                    }
                }
                is MonthPageId -> {
                    // As with years, this page is added only when arg carries a "monthsTag" string
                    // array, which is forwarded along with the parsed year and month.
                    arg?.getStringArray("monthsTag")?.let { tags ->
                        addFragment(
                            GooglePhotoMonthPhotosPage().apply {
                                arguments = Bundle().apply {
                                    putInt("year", it.year)
                                    putInt("month", it.month)
                                    putStringArray("monthsTag", tags)
                                }
                            },
                            "GooglePhotoMonthPhotosPage:${it.year}/${it.month}",
                            containerId
                        )
                    }
                }
                is CategoryPageId -> {
                    addFragment(
                        GooglePhotoCategoryPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("categoryName", it.category.name)
                            }
                        },
                        "GooglePhotoCategoryPhotosPage:${it.category}",
                        containerId
                    )
                }
                is OtherCategoryPageId -> {
                    // Other categories reuse the category photos page and its tag format, so they
                    // differ from the branch above only in which descriptor led here.
                    addFragment(
                        GooglePhotoCategoryPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("categoryName", it.category.name)
                            }
                        },
                        "GooglePhotoCategoryPhotosPage:${it.category}",
                        containerId
                    )
                }
                is YearAlbumsPageId -> {
                    addFragment(
                        GooglePhotoYearsAlbumsPage(),
                        "GooglePhotoYearsAlbumsPage",
                        containerId
                    )
                }
                is AlbumsPageId -> {
                    addFragment(
                        GooglePhotoAlbumsPage(),
                        "GooglePhotoAlbumsPage",
                        containerId
                    )
                }
                is SharedAlbumsPageId -> {
                    addFragment(
                        GooglePhotoSharedAlbumsPage(),
                        "GooglePhotoSharedAlbumsPage",
                        containerId
                    )
                }
                is CategoriesPageId -> {
                    addFragment(
                        GooglePhotoCategoriesPage(),
                        "GooglePhotoCategoriesPage",
                        containerId
                    )
                }
                is SearchPageId -> {
                    addFragment(
                        GooglePhotoSearchFragment().apply {
                            // The search page gets an empty arguments bundle rather than none, so
                            // code on that page that reads its arguments finds a bundle that is
                            // there but has no keys.
                            arguments = Bundle()
                        },
                        "GooglePhotoSearchFragment",
                        containerId
                    )
                }
                is SearchResultPageId -> {
                    addFragment(
                        GooglePhotoSearchResultFragment().apply {
                            arguments = Bundle().apply {
                                putString("keyword", it.keyword)
                            }
                        },
                        "GooglePhotoSearchResultFragment:${it.keyword}",
                        containerId
                    )
                }
            }
        }
    }
}
