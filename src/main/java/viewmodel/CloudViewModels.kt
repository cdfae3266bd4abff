package viewmodel

import androidx.lifecycle.ViewModel
import cf.InstagramClient
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.easytiles.ww.R
import com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveUnifiedFragment
import drive.DriveAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import le.DriveFileBean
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
