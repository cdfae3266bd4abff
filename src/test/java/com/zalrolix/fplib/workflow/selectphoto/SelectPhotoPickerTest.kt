/*
 * Drives the photo picker that SelectPhotoLauncher starts, with MediaStore queries answered by
 * DeviceMedia from the photos table and 16-byte files under dir. openPicker launches the picker
 * from a bare host activity, builds the activity it started from that intent and waits for the
 * albums. The tests then walk the view tree with views, texts and photoCells, click album tiles
 * and cells, and check what the listener recorded. The setup method clears the picker's static
 * shown flag, SelectedPhotoManager and PageStateStore so state from one test does not reach the
 * next.
 */
package com.zalrolix.fplib.workflow.selectphoto

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectPhotoListener
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectPhotoMode
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectStatus
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.gallerylib.fragment.SelectedGalleryDialog
import com.zalrolix.gallerylib.preview.activity.GalleryPreviewActivity
import com.zalrolix.gallerylib.preview.fragment.PreviewFragment
import lf.PageStateStore
import lf.SelectedPhotoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class SelectPhotoPickerTest {

    /** The device's photos as MediaStore lists them: path, bucket, size in bytes, date taken. */
    class DeviceMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, selection, arguments and sort, and returns one row for each entry of
         * photos, in the column order of the caller's projection. A projected column missing from
         * the map comes back null, and a null projection throws.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(projection)
            for ((name, bucket, size) in photos) {
                // DATE_TAKEN adds size % 1000 seconds to a base, and every size here is a multiple
                // of 1000, so all five photos share one date taken, as aYearOpensItsPhotosByMonth
                // expects. BUCKET_ID is the hash of the bucket name, so photos with the same
                // bucket name share an album.
                val values = mapOf(
                    MediaStore.Images.Media.DATA to File(dir, name).path, MediaStore.Images.Media.DISPLAY_NAME to name,
                    MediaStore.Images.Media.MIME_TYPE to "image/jpeg", MediaStore.Images.Media.SIZE to size,
                    MediaStore.Images.Media.WIDTH to 1200, MediaStore.Images.Media.HEIGHT to 900,
                    MediaStore.Images.Media.DATE_TAKEN to 1_600_000_000_000L + size % 1000 * 1000, MediaStore.Images.Media.DATE_MODIFIED to 1_600_000_000L,
                    MediaStore.Images.Media.BUCKET_ID to bucket.hashCode().toString(), MediaStore.Images.Media.BUCKET_DISPLAY_NAME to bucket)
                cursor.addRow(projection!!.map { values[it] })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        /**
         * Writes change nothing: delete and update report zero rows.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * Photos the picker reported through onPhotoSelected and onPhotoDeselected, in callback order.
     */
    private val selected = mutableListOf<Photo>()
    private val unselected = mutableListOf<Photo>()
    /**
     * Counts of onStartSelect and onClose calls.
     */
    private var done = 0
    private var cancelled = 0
    /**
     * Paths the listener reports as already selected; a test fills this before openPicker.
     */
    private val picked = mutableListOf<String>()

    private val listener = object : SelectPhotoListener {
        // the tiles app's pick rules (photos over 50 MB are refused with a dialog)
        override fun getSelectStatus(photo: Photo): SelectStatus = HomeBaseFragment.selectPhotoListener.getSelectStatus(photo)
        override fun onPhotoSelected(catalog: String?, photo: Photo, photoAlbum: Album?, faceResult: WDFaceResult?) { selected += photo }
        override fun onPhotoDeselected(photo: Photo) { unselected += photo }
        override fun getDefaultStatus() = SelectStatus.CAN_SELECT
        override fun onClose() { cancelled++ }
        override fun onStartSelect(context: Context) { done++ }
        override fun getSelectedPaths() = ArrayList(picked)
        override fun isMultiWorkflow() = false
        override fun onSourceChosen(activity: Activity, source: Source) {}
        override fun onFragmentReady(fragment: Fragment) {}
        override fun onActivityBack(activity: Activity) {}
        // The picker's title comes from here, so three picks show "3 selected".
        override fun getTitle(mode: SelectPhotoMode, count: Int) = "$count selected"
    }

    private lateinit var screen: FragmentActivity
    private lateinit var controller: org.robolectric.android.controller.ActivityController<Activity>

    @Before
    fun deviceWithPhotos() {
        dir = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "dcim").apply { mkdirs() }
        photos.forEach { File(dir, it.first).writeBytes(ByteArray(16)) }
        // Registers DeviceMedia under "media", the authority that MediaStore content URIs use.
        Robolectric.setupContentProvider(DeviceMedia::class.java, "media")
        SelectPhotoPicker.resetIsShown()
        SelectedPhotoManager.clear()
        PageStateStore.clear()
    }

    /**
     * Without the grant the picker has no photo access, so no wait is made for albums.
     */
    private fun openPicker(granted: Boolean = true) {
        if (granted) shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // show starts an activity from the host; the test takes that intent from the shadow and
        // builds the activity with it.
        SelectPhotoLauncher.show(host, SelectPhotoMode.MODE_SELECTPHOTO_POP_NODUPLICATE, null, false, true, true, listener)
        val intent = shadowOf(host).nextStartedActivity
        controller = Robolectric.buildActivity(SelectActivityOf(intent), intent).setup()
        screen = controller.get() as FragmentActivity
        // The Holidays tile appearing means the album list has loaded.
        if (granted) waitFor { texts().contains("Holidays") }
    }

    @Suppress("UNCHECKED_CAST")
    private fun SelectActivityOf(intent: android.content.Intent) = Class.forName(intent.component!!.className) as Class<Activity>

    @Test
    fun showsTheDevicePhotosGroupedIntoAlbums() {
        openPicker()
        assertTrue(screen is SelectPhotoActivity)
        val texts = texts()
        // "My Albums" shows alongside the bucket names.
        assertTrue(texts.containsAll(listOf("All Photos", "Camera", "My Albums", "Holidays")))
        openAlbum("Camera")
        // Cells in the Camera album come in the order c1, c2, c3.
        assertEquals(listOf("c1.jpg", "c2.jpg", "c3.jpg"), photoCells().map { File(it.second).name })
    }

    @Test
    fun aYearOpensItsPhotosByMonth() {
        openPicker()
        openAlbum("2020")
        assertTrue(texts().contains("September 2020"))
        // All five photos share a date taken, so the 2020 album holds them all.
        assertEquals(5, photoCells().size)
    }

    @Test
    fun selectingThreePhotosReportsThemThroughTheListener() {
        openPicker()
        openAlbum("Camera")
        // Each click selects a cell, and the test waits for the listener callbacks.
        photoCells().forEach { it.first.performClick() }
        waitFor { selected.size == 3 }
        assertEquals(listOf("c1.jpg", "c2.jpg", "c3.jpg"), selected.map { File(it.path).name }.sorted())
        // size is the SIZE column as a string, 2,000,000 bytes for each Camera photo.
        assertTrue(selected.all { it.from == Source.Local && it.size == "2000000" })
        assertEquals("3 selected", screen.title)

        // Clicking the second cell, c2, again deselects it.
        photoCells()[1].first.performClick()
        waitFor { unselected.size == 1 }
        assertEquals("c2.jpg", File(unselected[0].path).name)

        screen.findViewById<View>(R.id.btn_select_next).performClick()
        // The next button calls onStartSelect once.
        assertEquals(1, done)
    }

    @Test
    fun theSelectionDialogShowsTheSelectedPhotos() {
        openPicker()
        openAlbum("Camera")
        photoCells().forEach { it.first.performClick() }
        // Waits until the eye icon that opens the selected-photos dialog is visible.
        waitFor { selected.size == 3 && screen.findViewById<View>(R.id.iv_photo_eye).visibility == View.VISIBLE }
        assertEquals("3", screen.findViewById<TextView>(R.id.tv_selected_count).text.toString())
        // leaving the screen (for the preview, say) and coming back keeps the selection
        controller.pause().stop().start().resume()
        waitFor { screen.findViewById<View>(R.id.iv_photo_eye).visibility == View.VISIBLE }
        assertEquals("3", screen.findViewById<TextView>(R.id.tv_selected_count).text.toString())

        screen.findViewById<View>(R.id.iv_photo_eye).performClick()
        // The dialog is a child fragment of one of the activity's fragments, so one level down is
        // searched.
        waitFor { screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { it is SelectedGalleryDialog } }
        val pager = ShadowDialog.getLatestDialog().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)
        // One page for each selected photo.
        assertEquals(3, pager.adapter!!.itemCount)
    }

    @Test
    fun thePreviewOpensFullScreenOnThePhoto() {
        openPicker()
        openAlbum("Camera")
        // The preview button inside a cell starts GalleryPreviewActivity.
        photoCells()[1].first.findViewById<View>(R.id.iv_preview).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        val preview = Robolectric.buildActivity(GalleryPreviewActivity::class.java, intent).setup().get()
        waitFor { preview.supportFragmentManager.findFragmentById(R.id.fl_detail)?.view != null }
        val fragment = preview.supportFragmentManager.findFragmentById(R.id.fl_detail) as PreviewFragment
        // The preview holds the album's three photos and is positioned on the one clicked.
        assertEquals(3, fragment.adapter.data.size)
        assertEquals("c2.jpg", File(fragment.adapter.data[fragment.selectedPosition].galleryId).name)
    }

    @Test
    fun aFileOver50MbIsRefusedWithItsMessage() {
        openPicker()
        openAlbum("Holidays")
        // big.jpg's SIZE is 60,000,000 bytes, above 50 MB whether a megabyte is 1,000,000 or
        // 1,048,576 bytes.
        photoCells().first { it.second.endsWith("big.jpg") }.first.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.TXT_FILE_TOO_LARGE_INFO), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // After the refusal, neither the listener nor SelectedPhotoManager holds the photo.
        assertTrue(selected.isEmpty())
        assertEquals(0, SelectedPhotoManager.size())
    }

    @Test
    fun backLeavesThePickerAsCancelled() {
        openPicker()
        // Back reports through onClose, not onStartSelect.
        screen.onBackPressed()
        assertEquals(1, cancelled)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutPhotoAccessTheDeviceSourceAsksForIt() {
        openPicker(granted = false)
        // the first time, the system is asked; once that is denied, the screen shows the hint
        assertTrue(shadowOf(screen).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_MEDIA_IMAGES))
        // The permission is still not granted when the screen resumes, so the test waits for the
        // permission hint view instead of albums.
        controller.pause().resume()
        waitFor { screen.findViewById<View>(R.id.v_permission)?.isShown == true }
        assertTrue(photoCells().isEmpty() && !texts().contains("All Photos"))
    }

    @Test
    fun photosTheProjectAlreadyHoldsShowAsSelected() {
        // c2's path is in picked before the picker opens, so c2 starts out selected.
        picked += File(dir, "c2.jpg").path
        openPicker()
        openAlbum("Camera")
        waitFor { screen.findViewById<View>(R.id.iv_photo_eye).visibility == View.VISIBLE }
        assertEquals("1", screen.findViewById<TextView>(R.id.tv_selected_count).text.toString())
        // Only the second cell, c2, is marked.
        assertEquals(listOf(false, true, false), photoCells().map { it.first.isSelected })
    }

    private fun openAlbum(name: String) {
        // Finds the album tile whose name matches; first throws if no tile shows that name.
        val tile = views(screen.window.decorView).first { it.id == R.id.album_root && (it.findViewById<TextView>(R.id.tv_album_name).text == name) }
        tile.performClick()
        // Waits until cells of the opened album are shown.
        waitFor { photoCells().isNotEmpty() }
    }

    /** The photo cells shown, with the path each shows. */
    private fun photoCells(): List<Pair<View, String>> = views(screen.window.decorView)
        .filterIsInstance<RecyclerView>().filter { it.adapter is com.chad.library.adapter.base.BaseQuickAdapter<*, *> }.flatMap { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View?>(R.id.iv_preview) != null && it.isShown }
                .map { it to ((list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data[list.getChildAdapterPosition(it)] as model.GalleryBean).galleryId }
        }

    /**
     * The text of every shown TextView, in view-tree order.
     */
    private fun texts() = views(screen.window.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /**
     * A pre-order list of root and all its descendants.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Up to 300 rounds, each advancing the main looper clock by 50 ms, then checking, then
     * sleeping 10 ms: about 15 s of looper time. On timeout the error lists the visible texts and
     * the fragment tree, with whether each innermost fragment is resumed.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: " + texts() + " " + screen.supportFragmentManager.fragments.map { f -> f.javaClass.simpleName + f.childFragmentManager.fragments.map { c -> c.javaClass.simpleName + c.childFragmentManager.fragments.map { it.javaClass.simpleName + it.isResumed } } })
    }

    companion object {
        /**
         * Kept in the companion because DeviceMedia is a nested class that Robolectric creates, so
         * it cannot reach the test instance.
         */
        lateinit var dir: File
        /**
         * File name, bucket name and size in bytes; big.jpg is the only entry over 50 MB.
         */
        val photos = listOf(
            Triple("c1.jpg", "Camera", 2_000_000L), Triple("c2.jpg", "Camera", 2_000_000L), Triple("c3.jpg", "Camera", 2_000_000L),
            Triple("h1.jpg", "Holidays", 3_000_000L), Triple("big.jpg", "Holidays", 60_000_000L))
    }
}
