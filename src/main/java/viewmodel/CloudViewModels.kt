package viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import be.FacebookClient
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import core.ActivityTracker
import xd.FacebookConstants
import com.zalrolix.gallerylib.onedrive.fragment.OneDrivePhotoFragment
import mf.CloudFileBean
import qf.CloudFile
import qf.CloudFileClient
import qf.OneDriveSource
import cf.InstagramClient
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveUnifiedFragment
import drive.DriveAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import le.DriveFileBean
import com.zalrolix.gallerylib.fragment.showLoadedPhotos
import loading.LoadingIndicator
import model.GalleryBean
import oe.DriveClient

/** Shared by the Dropbox pages of one picker screen. */
class DropboxViewModel : ViewModel()

/** Shared by the pages of the app's own photo albums. */
class FreeprintsViewModel : ViewModel()

/** Shared by the Google Photos pages of one picker screen. */
class GooglePhotoViewModel : ViewModel()

/** Loads the Google Drive pages of one picker screen. */
class GoogleDriveViewModel : ViewModel() {
    /**
     * Lists a folder into the page: its folders, then its photos, which go into one fake folder
     * when the folder also holds folders and the list does not mix files; a failure ends the
     * page's loading as failed.
     */
    suspend fun loadFiles(folderId: String?, page: GoogleDriveUnifiedFragment) {
        val files = withContext(Dispatchers.IO) {
            try {
                DriveClient.getInstance().listFolder(page.pageId)
            } catch (e: Exception) {
                null
            }
        }
        LoadingIndicator.showLoading(page, false)
        if (files == null) {
            page.loadMoreFail()
            return
        }
        val folders = files.filter { it.mimeType == DriveClient.FOLDER_MIME_TYPE }.map { DriveFileBean(it) }
        val photos = files.map { DriveFileBean(it) }.filter { it.isImageType() }
        val adapter = page.getAdapter2() as DriveAdapter
        val items: List<GalleryBean> = if (!adapter.getListState().isFileMixed && folders.isNotEmpty() && photos.isNotEmpty()) {
            folders + DriveFileBean(photos[0].file, true, page.getString(R.string.g_photos_in_folder))
        } else folders + photos
        adapter.setList(items)
        page.loadMoreEnd(items)
        LoadingIndicator.showEmpty(page, items.isEmpty())
    }
}

/** The Instagram sign-in and media of one picker screen. */
class InstagramViewModel : ViewModel() {
    fun getAuthedAccount() = InstagramClient.instance.getAuthedAccount()

    /** A media item again, with a fresh media URL; null on failure. */
    suspend fun fetchExpiredBean(id: String): InstagramBean? = withContext(Dispatchers.IO) { InstagramClient.instance.fetchInstagramBean(id) }
}

/** The OneDrive sign-in and items of one picker screen. */
class OneDriveViewModel : ViewModel() {
    suspend fun signIn(activity: Activity): String? = OneDriveSource.instance.signIn(activity)

    /** The signed-in account's token, null when signed out. */
    fun getSignedInAccount(activity: Activity): String? = OneDriveSource.instance.credentialStore.accessToken

    /** A folder's photos (a fake folder's page), all at once; a failure ends the page's loading as failed. */
    suspend fun loadPhotos(page: OneDrivePhotoFragment, next: String?) {
        val photos = withContext(Dispatchers.IO) { CloudFileClient.getInstance().listChildren(page.pageId) }
            ?.map { CloudFileBean(it) }?.filter { it.isImageType() }
        page.showLoadedPhotos(photos)
    }

    /** An item again, with a fresh download URL; null on failure. */
    suspend fun refreshItem(id: String): CloudFile? = withContext(Dispatchers.IO) { CloudFileClient.getInstance().fetchMediaFile(id) }
}

/** The Facebook login and photos of one picker screen; it starts the Facebook SDK the app's manifest configures. */
class FacebookViewModel : ViewModel() {
    init {
        @Suppress("DEPRECATION")
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(ActivityTracker.context)
    }

    /** Signed in: a current, unexpired login that granted the photos permission. */
    fun isSignedIn(): Boolean = AccessToken.getCurrentAccessToken()?.let { !it.isExpired && it.permissions.containsAll(FacebookConstants.READ_PERMISSIONS) } == true

    /** A photo again, with fresh image URLs; null on failure. */
    suspend fun fetchBean(id: String): FacebookBean? = withContext(Dispatchers.IO) { FacebookClient.instance.fetchPhotoDetail(id) }
}
