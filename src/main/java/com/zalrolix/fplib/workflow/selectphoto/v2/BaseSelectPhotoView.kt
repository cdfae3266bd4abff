/*
 * Hosts the gallery fragment inside a select-photo screen and handles every pick made in it. In
 * onCreate it registers as the GallerySelectRegistry select handler and as a PageStateStore
 * listener, and onDestroy drops both. A tap reaches requestSelect, which asks the listener's
 * internalPhotoWillSelect and, from the answer, shows a dialog or runs face detection with a
 * callback. Accepted picks end in select, which adds the photo to the shared SelectedPhotoManager,
 * tells the listener, and refreshes the title and bottom bar. showGalleries refills that manager
 * from the listener's preview lists, and Done goes through onNextPressed, which asks willDismissed
 * before saving the source and calling dismissed.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.CustomGallerysFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PickerMode
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId
import kotlinx.coroutines.launch
import lf.GallerySelectRegistry
import lf.PageStateStore
import lf.SelectedPhotoManager
import model.GalleryBean
import model.GallerySource
import photoutils.PhotoConverter
import session.AppSession

/**
 * The select-photo screen around the gallery: asks the picker's listener about each photo the
 * user taps, shows its refusals and warnings, detects faces, reports the photos picked, and
 * finishes with Done.
 */
open class BaseSelectPhotoView(context: Context, private val fragmentManager: FragmentManager) : FrameLayout(context),
    DefaultLifecycleObserver, GallerySelectRegistry.SelectHandler, PageStateStore.Listener {

    /**
     * The opener's callback, which answers every will-select query and hears every report; while
     * it is null each check falls back to CAN_SELECT, so any photo can be picked.
     */
    private var gallerySelectListener: SelectPhotoMainFragment.InternalSelectPhotoUpdater? = null
    private var pickerMode = PickerMode.MODE_SELECTPHOTO
    /**
     * In single mode a tap first unselects every photo already picked, and selectPhoto then goes
     * straight to Done.
     */
    private var singleSelectMode = false
    private var createNewBook = false
    /**
     * Chooses the half-screen callbacks for plain and apply-all picks instead of the tap
     * callbacks.
     */
    private var halfScreenSelectMode = false
    /**
     * Like single mode, a tap first unselects the others, but the screen stays open after the
     * pick.
     */
    private var radioMode = false
    /**
     * When false, Done stays enabled even with nothing picked (see refreshBottomBar).
     */
    private var enableDeselectPhoto = true
    /**
     * Drives the low-resolution check before a plain pick; while it is null that check never
     * fires.
     */
    private var resolutionParam: SelectPhotoMainFragment.ResolutionParam? = null
    /**
     * The fragment placed by showGalleries; back presses, activity results and source switches are
     * forwarded to it, and they do nothing before it is set.
     */
    private var gallerysFragment: BaseGallerysFragment? = null
    private var showTopBar = false
    /**
     * Holds at most one progress dialog: showProgress replaces it and onDestroy dismisses it.
     */
    private var progressDialog: Dialog? = null
    var stopSelectAll = false

    private val tipsView: TextView
    private val countView: TextView
    private val nextButton: TextView
    private val bottomBar: View

    /**
     * Walks the ContextWrapper chain to the first Activity, because the view's context may be a
     * wrapper around it; null when no Activity is found.
     */
    val activity: Activity?
        get() {
            var c = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }

    init {
        // Inflates with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.fplib_view_select_photo, this, true)
        tipsView = findViewById(R.id.tv_select_tips)
        countView = findViewById(R.id.tv_select_count)
        nextButton = findViewById(R.id.btn_select_next)
        bottomBar = findViewById(R.id.layout_select_bottom_bar)
        nextButton.setOnClickListener { onNextPressed() }
    }

    fun getGallerySelectListener() = gallerySelectListener
    fun setGallerySelectListener(listener: SelectPhotoMainFragment.InternalSelectPhotoUpdater?) {
        gallerySelectListener = listener
    }

    fun getPickerMode() = pickerMode
    fun isCreateNewBook() = createNewBook
    fun isSingleSelectMode() = singleSelectMode
    fun isSelectPhotoAddPagesMode() = pickerMode == PickerMode.MODE_SELECTPHOTO_ADDPAGES
    /**
     * Read from the shared SelectedPhotoManager, so it also counts the photos seeded from the
     * listener's preview lists.
     */
    fun getSelectPhotosCount() = SelectedPhotoManager.size()

    fun setSingleSelectMode(single: Boolean) { singleSelectMode = single }
    fun setPickerMode(mode: PickerMode) { pickerMode = mode }
    /** Whether the recent photos are offered first. */
    var recentMode = false
    /** The product the photos are for. */
    var productKey: String? = null

    /** The source the gallery shows, as the picker names sources. */
    fun getCurrentSource(): Source = when (PageStateStore.currentSource) {
        // Maps the gallery's source to the picker's; Google Photos becomes Picasa, and any source
        // not listed gives Source.Unknown.
        GallerySource.GALLERY_SOURCE_LOCAL -> Source.Local
        GallerySource.GALLERY_SOURCE_GOOGLE_PHOTOS -> Source.Picasa
        GallerySource.GALLERY_SOURCE_GOOGLE_DRIVE -> Source.GoogleDrive
        GallerySource.GALLERY_SOURCE_FACEBOOK -> Source.Facebook
        GallerySource.GALLERY_SOURCE_INSTAGRAM -> Source.Instagram
        GallerySource.GALLERY_SOURCE_DROPBOX -> Source.Dropbox
        GallerySource.GALLERY_SOURCE_ONEDRIVE -> Source.OneDrive
        GallerySource.GALLERY_SOURCE_JALLATOR -> Source.JallaTor
        else -> Source.Unknown
    }
    fun setHalfScreenSelectMode(halfScreen: Boolean) { halfScreenSelectMode = halfScreen }
    fun setRadioMode(radio: Boolean) { radioMode = radio }
    fun setEnableDeselectPhoto(enable: Boolean) { enableDeselectPhoto = enable }
    fun setResolutionParam(param: SelectPhotoMainFragment.ResolutionParam?) { resolutionParam = param }
    fun setHideBottomBar(hide: Boolean) { bottomBar.visibility = if (hide) View.GONE else View.VISIBLE }
    /** With a top bar the gallery shown is [CustomGallerysFragment]: Back and Done over its source strip. */
    fun setShowTopBar(show: Boolean) { showTopBar = show }
    /**
     * Stored on the shared SelectedPhotoManager, not on this view; passing true sets showBottomBar
     * to false.
     */
    fun setChangeLayout(changeLayout: Boolean) { SelectedPhotoManager.showBottomBar = !changeLayout }

    fun setTips(tips: String?) {
        tipsView.text = tips
        // Hides the tips row for null or empty text, so no blank line is left.
        tipsView.visibility = if (tips.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Puts the gallery into this view and marks what the opener has already picked. */
    fun showGalleries(gallery: BaseGallerysFragment) {
        // With a top bar the passed gallery is ignored, and a new CustomGallerysFragment is shown
        // in its place.
        val fragment = if (showTopBar) CustomGallerysFragment() else gallery
        gallerysFragment = fragment
        // The back reference is set before the transaction, so the fragment already has it when it
        // attaches.
        fragment.selectPhotoView = this
        // The selection is refilled before the fragment is shown, so the gallery starts with the
        // opener's photos marked.
        resetSelectedPhotos()
        // commitAllowingStateLoss lets the swap happen even after the activity has saved its
        // state, but then the swap is not kept across a restore.
        fragmentManager.beginTransaction().replace(R.id.fl_select_gallery, fragment, "gallerys").commitAllowingStateLoss()
        gallerySelectListener?.ProcessingNextOperation(fragment)
        SelectPhotoPicker.getSelectPhotoPickerListener()?.bindSelectPhoto(GallerySelectPhotoInterface(fragment, this))
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    fun gotoLocalGallery() {
        gallerysFragment?.selectSource(GallerySource.GALLERY_SOURCE_LOCAL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        gallerysFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /** True when back should leave the screen; the listener then hears the picker was cancelled. */
    fun goBackIfNeeded(): Boolean {
        // The fragment gets back first: when it consumes the press, the screen stays open and
        // nothing is saved or cancelled.
        if (gallerysFragment?.onBackPressed() == true) return false
        savePageState()
        gallerySelectListener?.cancelled()
        return true
    }

    fun setPreviousSourceLocation() {
        // Without a view-tree lifecycle owner nothing is launched; the coroutine runs in that
        // owner's scope and is cancelled with it.
        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch { SetPreviousSourceLocationCoroutine().invoke() }
    }

    fun savePageState() {
        // Back and Done both copy the current source into savedSource before leaving.
        PageStateStore.savedSource = PageStateStore.currentSource
    }

    fun clearPageState() = PageStateStore.clear()

    override fun clearSecondaryInfo() {
        PageStateStore.secondaryPageId = null
        PageStateStore.secondaryArgs = null
        // Resets the secondary scroll value to -1 along with the page id and args.
        PageStateStore.secondaryScroll = -1
    }

    /** The selection starts as the photos the opener already holds. */
    fun resetSelectedPhotos() {
        // Clears first, so a second call does not add the preview photos twice.
        SelectedPhotoManager.clear()
        val listener = gallerySelectListener ?: return
        // Photo ids from the opener go in first; each previewList string is then added as a local
        // photo whose id, thumbnail and path are all that string.
        listener.previewPhotoIdList?.forEach { SelectedPhotoManager.add(it.toGalleryBean()) }
        listener.previewList?.forEach { SelectedPhotoManager.add(UniquePhotoId(Source.Local, it, it, it).toGalleryBean()) }
        refreshBottomBar()
    }

    fun autoSelectAll() = GallerySelectRegistry.selectAllOnPage(PageStateStore.currentSource)

    open fun onNextPressed() {
        // A missing listener counts as CAN_SELECT, so Done then simply finishes.
        val result = gallerySelectListener?.willDismissed() ?: PhotoWillSelectReturnType.CAN_SELECT
        // A refusal keeps the screen open, and the warning appears only when the answer asks for a
        // dialog.
        if (!result.isSelectable) {
            if (result.showDialog()) showWarningDialog(result, null)
            return
        }
        savePageState()
        // Marks the pick as finished on the shared AppSession before the listener dismisses the
        // screen.
        AppSession.getInstance().selectPhotoFinished = true
        gallerySelectListener?.dismissed(activity)
    }

    override fun requestSelect(bean: GalleryBean) {
        val photo = PhotoConverter.toPhoto(bean)
        if (singleSelectMode || radioMode) {
            // The unselecting is requested before the listener is asked, so it still happens if
            // the new photo is then refused.
            SelectedPhotoManager.getSelectedGallerys().forEach { GallerySelectRegistry.unselect(it) }
        }
        // Passes CustomParams(true); selectAllSelectItem passes false for the same question.
        val result = gallerySelectListener?.internalPhotoWillSelect(photo.id, photo, CustomParams(true))
            ?: PhotoWillSelectReturnType.CAN_SELECT
        // Branch order matters. ASK_CONFIRM_SELECT is tested before isSelectable, and APPLY_ALL
        // with a dialog before APPLY_ALL without one. Only a selectable answer that needs no
        // dialog reaches the low-resolution check.
        when {
            // OK runs face detection and hands the result to the confirm callback; cancel uses the
            // answer's own cancelListener.
            result == PhotoWillSelectReturnType.ASK_CONFIRM_SELECT -> dialog(result, { d, which ->
                detect(photo, PhotoClickConfirmCallback14(result, d, which, this, photo))
            }, result.cancelListener)
            !result.isSelectable -> if (result.showDialog()) showWarningDialog(result, null)
            // Both buttons detect faces and pass on a non-null result: OK goes to the select-all
            // launcher, cancel to the plain-select launcher.
            result == PhotoWillSelectReturnType.APPLY_ALL && result.showDialog() -> dialog(result, { d, which ->
                detectNonNull(photo, PhotoClickOkSelectAllLauncher(this, photo, result, d, which))
            }, { d, which -> detectNonNull(photo, PhotoClickCancelSelectLauncher(this, photo, result, d, which)) })
            result == PhotoWillSelectReturnType.APPLY_ALL ->
                detect(photo, if (halfScreenSelectMode) HalfScreenPhotoApplyAllCallback4(photo, this) else PhotoClickApplyAllCallback10(photo, this))
            // OK first runs the answer's own okListener, then picks the photo with face detection.
            result.showDialog() -> showWarningDialog(result) { _, _ ->
                if (halfScreenSelectMode) detectNonNull(photo, PhotoClickSelectPhotoB(this, photo)) else detectNonNull(photo, PhotoClickSelectPhotoA(this, photo))
            }
            // A photo that is too small asks first: OK selects it, and cancel leaves it unpicked.
            isLowResolution(photo) -> AlertDialog.Builder(context).setMessage(resolutionParam?.message)
                .setPositiveButton(android.R.string.ok) { _, _ -> detect(photo, BaseSelectPhotoViewAlertLowResolutionCallback(this, photo)) }
                .setNegativeButton(android.R.string.cancel, null).show()
            else -> detect(photo, if (halfScreenSelectMode) HalfScreenPhotoSelectCallback2(this, photo) else PhotoClickSelectCallback11(this, photo))
        }
    }

    override fun requestSelectAll(source: GallerySource, beans: List<GalleryBean>) {
        // Select-all runs as a coroutine in the view tree's lifecycle scope; if the view has no
        // owner, the request is dropped.
        val owner = findViewTreeLifecycleOwner() ?: return
        owner.lifecycleScope.launch { SelectAllClickedCoroutine(this@BaseSelectPhotoView, beans).invoke() }
    }

    override fun onUnselected(bean: GalleryBean) {
        val photo = PhotoConverter.toPhoto(bean)
        gallerySelectListener?.internalPhotoUnselected(this, photo.id, photo)
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    /** Selects a photo for select-all: asked without a tap, no dialogs, no face detection. */
    fun selectAllSelectItem(bean: GalleryBean): PhotoWillSelectReturnType {
        // A photo already picked, or one that is not an image, returns CAN_SELECT without the
        // listener being asked.
        if (SelectedPhotoManager.isSelected(bean) || !bean.isImageType()) return PhotoWillSelectReturnType.CAN_SELECT
        val photo = PhotoConverter.toPhoto(bean)
        val result = gallerySelectListener?.internalPhotoWillSelect(photo.id, photo, CustomParams(false))
            ?: PhotoWillSelectReturnType.CAN_SELECT
        // Only a selectable answer is applied; no dialog is shown here, and any other answer is
        // just returned.
        if (result.isSelectable) select(bean, photo, null, true)
        return result
    }

    /** Adds the photo to the selection and reports it to the listener. */
    fun selectPhoto(photo: Photo, faceResult: WDFaceResult?, fastSelected: Boolean = false) {
        // The Photo is turned back into a GalleryBean for the shared manager; in single mode Done
        // then runs at once, and it still asks willDismissed.
        select(PhotoConverter.toGalleryBean(photo), photo, faceResult, fastSelected)
        if (singleSelectMode) onNextPressed()
    }

    suspend fun awaitSelectPhoto(photo: Photo, faceResult: WDFaceResult) {
        notifyPhotoSelected(photo)
        selectPhoto(photo, faceResult, true)
    }

    private fun select(bean: GalleryBean, photo: Photo, faceResult: WDFaceResult?, fastSelected: Boolean) {
        // The reported album is the photo's source together with the current page name from
        // PageStateStore.
        val album = Album().apply {
            from = photo.from
            name = PageStateStore.currentPageName
        }
        // The photo is added before the listener hears of it, so a count taken inside that
        // callback already includes it.
        SelectedPhotoManager.add(bean)
        gallerySelectListener?.internalPhotoSelected(this, photo.id, photo, album, faceResult, fastSelected)
        refreshTitleAndMenu()
        refreshBottomBar()
    }

    /** Takes a photo off the selection that the opener removed itself. */
    fun unselectPhotoExternal(photo: Photo) {
        val id = photo.uniquePhotoId
        // Only the first selected photo the matcher accepts is removed; if none matches, only the
        // bar is refreshed.
        SelectedPhotoManager.getSelectedGallerys().firstOrNull { UnselectPhotoMatcherA(id).invoke(it.toUniquePhotoId()) }
            ?.let { SelectedPhotoManager.remove(it) }
        refreshBottomBar()
    }

    private fun isLowResolution(photo: Photo): Boolean {
        // The check runs only when a resolution param exists, asks for the check and has a slot
        // size; otherwise no photo counts as low.
        val param = resolutionParam?.takeIf { it.checkLowResolutionBeforeSelect } ?: return false
        val slot = param.slotSize ?: return false
        // Local photos use ppiLocal, and every other source uses ppiOnline.
        val ppi = if (photo.from == Source.Local) param.ppiLocal else param.ppiOnline
        // A photo is low when either side divided by the slot size falls below the threshold. For
        // example, width 2400 over a slot 10 wide gives 240, which is under a ppi of 300. An
        // unknown size or a ppi of 0 never counts as low.
        return photo.width > 0 && photo.height > 0 && ppi > 0 &&
            (photo.width / slot.x < ppi || photo.height / slot.y < ppi)
    }

    /**
     * Runs a FaceDetectTask for this view and hands its result, which may be null, to the
     * callback.
     */
    private fun detect(photo: Photo, onDetected: (WDFaceResult?) -> Unit) = FaceDetectTask(photo, this, onDetected).execute()

    /**
     * Callers that need a result get an empty WDFaceResult when detection gives null.
     */
    private fun detectNonNull(photo: Photo, onDetected: (WDFaceResult) -> Unit) = detect(photo) { onDetected(it ?: WDFaceResult()) }

    /**
     * Builds the confirm dialog from the answer's title and message; a null cancel listener just
     * closes it.
     */
    private fun dialog(result: PhotoWillSelectReturnType, ok: DialogInterface.OnClickListener, cancel: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context).setTitle(result.dialogTitle).setMessage(result.dialogMessage)
            .setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, cancel).show()
    }

    fun showWarningDialog(result: PhotoWillSelectReturnType, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context).setTitle(result.dialogTitle).setMessage(result.dialogMessage)
            .setPositiveButton(android.R.string.ok) { d, which ->
                result.okListener?.onClick(d, which)
                // The answer's okListener runs first; without a listener from the caller, the
                // dialog is dismissed explicitly.
                listener?.onClick(d, which) ?: d.dismiss()
            }.show()
    }

    fun showProgress(title: String, message: String): Dialog? {
        hideProgress()
        // The dialog is indeterminate and cannot be cancelled, so it stays until hideProgress; any
        // earlier one is dismissed first.
        progressDialog = ProgressDialog.show(context, title, message, true, false)
        return progressDialog
    }

    fun hideProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun refreshTitleAndMenu() {
        val title = gallerySelectListener?.getSelectPhotoTitle(pickerMode, getSelectPhotosCount())
        // A null or empty title leaves the activity title unchanged, and so does a missing
        // activity.
        if (!title.isNullOrEmpty()) activity?.title = title
    }

    fun refreshBottomBar() {
        val count = getSelectPhotosCount()
        // For a count of 3, the plural form for 3 is chosen and 3 is filled into it.
        countView.text = resources.getQuantityString(R.plurals.fplib_selected_photo_count, count, count)
        // Done is enabled with at least one photo; with 0 photos it is enabled only when
        // enableDeselectPhoto is false.
        nextButton.isEnabled = count > 0 || !enableDeselectPhoto
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The registry holds a single handler, so the view created last takes it over.
        GallerySelectRegistry.selectHandler = this
        // Locks the list itself, the same lock onDestroy uses when removing.
        synchronized(PageStateStore.listeners) { PageStateStore.listeners.add(this) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Clears the handler only if it is still this view, so a newer view that took it over
        // keeps it.
        if (GallerySelectRegistry.selectHandler === this) GallerySelectRegistry.selectHandler = null
        synchronized(PageStateStore.listeners) { PageStateStore.listeners.remove(this) }
        hideProgress()
    }

    open class Factory {
        /**
         * Open, so a subclass can return a different view; this version applies the picker mode,
         * single mode, new-book flag, product key and recent mode.
         */
        open fun createSelectPhotoView(activity: FragmentActivity, fragmentManager: FragmentManager, themeResId: Int, noPNG: Boolean,
                                       isSupportSquarePhoto: Boolean, pickerMode: PickerMode, isSingleMode: Boolean,
                                       forceEnableSelectMode: Boolean, isSupportRecent: Boolean, isCreateNewBook: Boolean,
                                       productKey: String?): BaseSelectPhotoView =
            BaseSelectPhotoView(activity, fragmentManager).also {
                it.pickerMode = pickerMode
                it.singleSelectMode = isSingleMode
                it.createNewBook = isCreateNewBook
                it.productKey = productKey
                it.recentMode = isSupportRecent
            }
    }

    companion object {
        @JvmField
        val FACTORY = Factory()
    }
}
