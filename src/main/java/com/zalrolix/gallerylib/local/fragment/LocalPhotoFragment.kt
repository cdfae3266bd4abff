/*
 * Hosts the on-device gallery: it decides from the photo read permission whether to show the main
 * page or a permission hint, and turns string page ids into secondary page fragments. Permission
 * handling runs as a loop. onResume checks a "first_request_photo_permission" flag and the grant
 * state. requestPhotoPermission either launches the system dialog or opens the app's settings
 * screen, and it clears the flag. The launcher's callback then calls onResume again.
 * showSecondaryPage matches an id prefix, builds the route object, and passes arguments in a
 * Bundle to the page it adds.
 */
package com.zalrolix.gallerylib.local.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import model.GallerySource
import model.SheetState
import prefs.PreferenceHolder
import route.AlbumListPageId
import route.AlbumRoute
import route.AlbumsPageId
import route.CategoryPageId
import route.MyAlbumsPageId
import route.YearMonthsPageId
import core.ActivityTracker

class LocalPhotoFragment : BaseGalleryContainerFragment(null) {

    override val source: GallerySource = GallerySource.GALLERY_SOURCE_LOCAL
    override val mainPageClass: Class<out BaseFragment> = LocalMainPage::class.java
    /**
     * With no sign-in page, and with isSignedIn always returning true, this source never goes
     * through a sign-in step.
     */
    override val signInPageClass: Class<out BaseFragment>?
        get() = null

    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created,
     * as the Activity Result API requires. The callback ignores whether permission was granted and
     * re-runs onResume, which repeats the permission check and picks the main page or the hint.
     */
    val permissionRequester: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        onResume()
    }

    init {
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        }
    }

    /**
     * The button lookup is null-tolerant, so layouts without btn_settings simply get no handler;
     * the button opens the general system settings screen.
     */
    override fun init() {
        view?.findViewById<Button?>(R.id.btn_settings)
            ?.setOnClickListener { startActivity(Intent(Settings.ACTION_SETTINGS)) }
    }

    override suspend fun isSignedIn(): Boolean = true

    /**
     * Does nothing once the fragment is detached. The id's prefix picks the route, and a suffix
     * that is not numeric makes toInt throw NumberFormatException. Example: "month:12/3" gives
     * AlbumsPageId(12, 3). With no "/", both substring calls return the whole text, so "month:5"
     * gives AlbumsPageId(5, 5). Unknown ids give null, and then only the super call and the
     * sheet-state change take effect.
     */
    override fun showSecondaryPage(id: String, replace: Int, bundle: Bundle?) {
        if (!isAdded) return

        super.showSecondaryPage(id, replace, bundle)
        notifyDisplayState(SheetState.STATE_HALF)

        val target = when {
            id.startsWith("album:") -> AlbumRoute(id.removePrefix("album:"))
            id.startsWith("year:") -> CategoryPageId(id.removePrefix("year:").toInt())
            id.startsWith("yearMonths:") -> YearMonthsPageId(id.removePrefix("yearMonths:").toInt())
            id.startsWith("month:") -> id.removePrefix("month:").let {
                AlbumsPageId(
                    it.substringBefore("/").toInt(),
                    it.substringAfter("/").toInt()
                )
            }
            id == "yearAlbums" -> MyAlbumsPageId()
            id == "albums" -> AlbumListPageId()
            else -> null
        }

        // A negative replace value turns on the pages' scroll flags; for album routes it only
        // applies to DEFAULT and RECENT, which open scrolled to the bottom.
        val needScroll = replace < 0
        target?.let {
            when (it) {
                is AlbumRoute -> {
                    addFragment(
                        LocalPhotosPage().apply {
                            arguments = Bundle().apply {
                                putString("albumId", it.id)
                                // A missing name becomes an empty string, so LocalPhotosPage's
                                // required-argument check on albumName still passes.
                                putString("albumName", bundle?.getString("albumName") ?: "")
                                putBoolean(
                                    "scrollToBottom", needScroll &&
                                            (AlbumRoute.DEFAULT == it || AlbumRoute.RECENT == it)
                                )
                            }
                        },
                        "LocalPhotosPage:" + it.id, replace
                    )
                }
                is CategoryPageId -> {
                    addFragment(
                        LocalMonthAlbumsPage().apply {
                            arguments = Bundle().apply {
                                putInt("year", it.year)
                                putBoolean("scrollToYear", needScroll)
                            }
                        },
                        "LocalMonthAlbumsPage:" + it.year, replace
                    )
                }
                is AlbumsPageId -> {
                    addFragment(
                        LocalMonthPhotosPage().apply {
                            arguments = Bundle().apply {
                                putInt("year", it.year)
                                putInt("month", it.month)
                                putBoolean("scrollToMonth", needScroll)
                            }
                        },
                        "LocalMonthPhotosPage:" + it.month, replace
                    )
                }
                is MyAlbumsPageId -> {
                    // These two pages take no arguments and use fixed tags.
                    addFragment(LocalYearsAlbumsPage(), "LocalYearsAlbumsPage", replace)
                }
                is AlbumListPageId -> {
                    addFragment(LocalMyAlbumsPage(), "LocalMyAlbumsPage", replace)
                }
                is YearMonthsPageId -> {
                    addFragment(
                        LocalYearMonthAlbumsPage().apply {
                            // LocalYearMonthAlbumsPage reads this key with getInt.
                            arguments = bundleOf("year" to it.year)
                        },
                        "LocalYearMonthAlbumsPage:" + it.year, replace
                    )
                }
            }
        }
    }

    /**
     * Checks READ_MEDIA_IMAGES from API 33 onward and READ_EXTERNAL_STORAGE below it;
     * requireContext throws if the fragment is not attached.
     */
    fun hasPhotoPermission(): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= 33)
            Manifest.permission.READ_MEDIA_IMAGES else
            Manifest.permission.READ_EXTERNAL_STORAGE
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun onResume() {
        super.onResume()

        val settings = PreferenceHolder.photoSettings.value
        when {
            // The flag defaults to true, so on the first resume a missing permission triggers the
            // dialog instead of the hint. After requestPhotoPermission clears the flag, a denial
            // that comes back through the launcher callback reaches the else branch and shows the
            // hint.
            settings.store().getBoolean("first_request_photo_permission", true) -> {
                if (hasPhotoPermission()) {
                    setPermissionHintVisible(false)
                    showMainPage()
                } else {
                    requestPhotoPermission(true)
                }
            }
            hasPhotoPermission() -> {
                setPermissionHintVisible(false)
                showMainPage()
            }
            else -> {
                setPermissionHintVisible(true)
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            // Reading the config fails fast when the gallery was never configured.
            val localOptions = ActivityTracker.galleryConfig.localOptions
        }
    }

    /**
     * When shouldRequest is false and the system reports no rationale, the user is sent to this
     * app's details page, located by the "package:" URI. In every other case the permission dialog
     * is launched. Either way the first-request flag is set to false, so onResume stops requesting
     * automatically.
     */
    fun requestPhotoPermission(shouldRequest: Boolean) {
        val permission = if (Build.VERSION.SDK_INT >= 33)
            Manifest.permission.READ_MEDIA_IMAGES else
            Manifest.permission.READ_EXTERNAL_STORAGE
        if (!(shouldRequest || shouldShowRequestPermissionRationale(permission))) {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:${requireContext().packageName}")
            })
        } else {
            permissionRequester.launch(permission)
        }
        PreferenceHolder.photoSettings.value.store().putBoolean("first_request_photo_permission", false)
    }

    /**
     * Shows or hides the permission overlay; it is a no-op when there is no view or the view lacks
     * v_permission.
     */
    fun setPermissionHintVisible(isVisible: Boolean) {
        view?.findViewById<View>(R.id.v_permission)
            ?.isVisible = isVisible
    }
}
