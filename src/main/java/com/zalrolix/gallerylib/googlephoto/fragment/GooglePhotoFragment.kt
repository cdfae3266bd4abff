package com.zalrolix.gallerylib.googlephoto.fragment

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchFragment
import com.zalrolix.gallerylib.googlephoto.search.GooglePhotoSearchResultFragment
import md.GallerySource
import md.SheetState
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
import ye.GooglePhotoViewModel
import ve.AppHolder

/**
 * Gallery container for the Google Photos source that turns page id strings such as "album:<id>"
 * or "month:<year>-<month>" into page fragments.
 */
class GooglePhotoFragment : BaseGalleryContainerFragment(null) {

    private val viewModel by activityViewModels<GooglePhotoViewModel>()

    override val source: GallerySource
        get() = GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS

    override val mainPageClassValue: Class<out BaseFragment>
        get() = GooglePhotoMainPage::class.java

    override val signInPageClassValue: Class<out BaseFragment>
        get() = GooglePhotoSignInPage::class.java

    override suspend fun isSignedIn(): Boolean {
        // Makes sure the shared view model is created
        viewModel
        return AppHolder.instance.isSignedIn()
    }

    /**
     * Opens the page named by id in containerId. Does nothing once the fragment is detached;
     * unknown ids run only the base call and the sheet state change.
     */
    override fun showSecondaryPage(id: String, containerId: Int, arg: Bundle?) {
        if (!isAdded) return
        super.showSecondaryPage(id, containerId, arg)

        // The sheet is set to half height before the id is parsed, so it changes even when the id
        // matches no page or a page is skipped below.
        notifyDisplayState(SheetState.STATE_HALF)
        // Parses the page id string into its page descriptor
        when {
            id.startsWith("album:") -> {
                val albumId = id.removePrefix("album:")
                AlbumPageId(albumId)
            }
            id.startsWith("myAlbums:") -> {
                val albumId = id.removePrefix("myAlbums:")
                MyAlbumsPageId(albumId)
            }
            // Prefixed ids need the colon, so the bare "sharedAlbums" id falls through to its
            // exact-match branch below.
            id.startsWith("sharedAlbums:") -> {
                val albumId = id.removePrefix("sharedAlbums:")
                SharedAlbumPageId(albumId)
            }
            id.startsWith("year:") -> {
                val year = id.removePrefix("year:")
                // toInt() throws NumberFormatException when the suffix is not a plain integer.
                YearPageId(year.toInt())
            }
            id.startsWith("month:") -> {
                val date = id.removePrefix("month:")
                // "month:2021-7" gives year 2021 and month 7; without a dash both parts are the
                // whole suffix.
                val year = date.substringBefore("-")
                val month = date.substringAfter("-")
                MonthPageId(year.toInt(), month.toInt())
            }
            id.startsWith("category:") -> {
                val category = id.removePrefix("category:")
                // first() throws NoSuchElementException when no ContentCategory name equals the
                // suffix; the match is case-sensitive.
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
            // The keyword is everything after the prefix, further colons included.
            id.startsWith("searchResult:") -> {
                val keyword = id.removePrefix("searchResult:")
                SearchResultPageId(keyword)
            }
            else -> {
                null
            }
        }?.let {
            when (it) {
                is AlbumPageId -> {
                    // The tag carries the album id so each album gets its own fragment tag.
                    addFragment(
                        containerId,
                        GooglePhotoPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("albumId", it.albumId)
                            }
                        },
                        "GooglePhotoPhotosPage:${it.albumId}"
                    )
                }
                is MyAlbumsPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoAlbumPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("albumId", it.albumId)
                                // The album name comes only from the caller's arg; a missing arg
                                // or key stores an empty string.
                                putString("albumName", arg?.getString("albumName").orEmpty())
                            }
                        },
                        "GooglePhotoAlbumPhotosPage:${it.albumId}"
                    )
                }
                is SharedAlbumPageId -> {
                    // Shared albums reuse the page class and tag prefix of my albums, so the same
                    // album id gives the same tag on both paths.
                    addFragment(
                        containerId,
                        GooglePhotoAlbumPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("albumId", it.albumId)
                                putString("albumName", arg?.getString("albumName").orEmpty())
                            }
                        },
                        "GooglePhotoAlbumPhotosPage:${it.albumId}"
                    )
                }
                is YearPageId -> {
                    // The year page is added only when the caller's arg carries "yearsTag";
                    // without it nothing is shown, though the sheet state has already changed.
                    arg?.getStringArray("yearsTag")?.let { tags ->
                        addFragment(
                            containerId,
                            GooglePhotoMonthAlbumsPage().apply {
                                arguments = Bundle().apply {
                                    putInt("year", it.year)
                                    putStringArray("yearsTag", tags)
                                }
                            },
                            "GooglePhotoMonthAlbumsPage:${it.year}"
                        )
                    }
                }
                is MonthPageId -> {
                    // Likewise, the month page needs "monthsTag" in arg, or nothing is added.
                    arg?.getStringArray("monthsTag")?.let { tags ->
                        addFragment(
                            containerId,
                            GooglePhotoMonthPhotosPage().apply {
                                arguments = Bundle().apply {
                                    putInt("year", it.year)
                                    putInt("month", it.month)
                                    putStringArray("monthsTag", tags)
                                }
                            },
                            "GooglePhotoMonthPhotosPage:${it.year}/${it.month}"
                        )
                    }
                }
                is CategoryPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoCategoryPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("categoryName", it.category.name)
                            }
                        },
                        "GooglePhotoCategoryPhotosPage:${it.category}"
                    )
                }
                is OtherCategoryPageId -> {
                    // Other categories open the same page with the same tag as regular categories.
                    addFragment(
                        containerId,
                        GooglePhotoCategoryPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("categoryName", it.category.name)
                            }
                        },
                        "GooglePhotoCategoryPhotosPage:${it.category}"
                    )
                }
                is YearAlbumsPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoYearsAlbumsPage(),
                        "GooglePhotoYearsAlbumsPage"
                    )
                }
                is AlbumsPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoAlbumsPage(),
                        "GooglePhotoAlbumsPage"
                    )
                }
                is SharedAlbumsPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoSharedAlbumsPage(),
                        "GooglePhotoSharedAlbumsPage"
                    )
                }
                is CategoriesPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoCategoriesPage(),
                        "GooglePhotoCategoriesPage"
                    )
                }
                is SearchPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoSearchFragment().apply {
                            // The search page always gets an empty, non-null arguments bundle.
                            arguments = Bundle()
                        },
                        "GooglePhotoSearchFragment"
                    )
                }
                is SearchResultPageId -> {
                    addFragment(
                        containerId,
                        GooglePhotoSearchResultFragment().apply {
                            arguments = Bundle().apply {
                                putString("keyword", it.keyword)
                            }
                        },
                        "GooglePhotoSearchResultFragment:${it.keyword}"
                    )
                }
            }
        }
    }
}
