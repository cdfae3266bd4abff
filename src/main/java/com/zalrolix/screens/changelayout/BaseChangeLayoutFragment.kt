/*
 * Shows a scrolling layout preview at the top and a photo picker below it, so the user can choose
 * a layout while picking photos. onViewCreated fills the preview from the subclass's layoutItems
 * and initialPosition, then builds one of two picker classes depending on
 * SelectPhotoV2.isEnableSelectPhotoV2. The fragment puts itself in the static
 * SelectPhotoMainFragment.internalSelectPhotoUpdater slot, so the picker asks
 * internalPhotoWillSelect before accepting each photo. Picker cancel and done, the toolbar arrow
 * and the home menu item all end in the subclass's finishSelection, with false for discard and
 * true for apply. onDestroy clears the static slot again.
 */
package com.zalrolix.screens.changelayout

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alnoro.wrenda.commonlibrary.base.BaseActivity
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoBottomView
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.fplib.workflow.selectphoto.v2.MDSelectPhotoView
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2
import com.zalrolix.screens.MDBaseFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.views.pcuview.PCUView
import com.alnoro.jallator.AppContext
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto
import databinding.ChangeLayoutBinding
import device.DeviceUtils
import com.zalrolix.fp.commonbusiness.livechat.HelpUtils
import session.AppSession
import templates.PcuViewFactory
import templates.TemplateManager
import java.lang.ref.WeakReference

/**
 * T is the type of one layout entry shown in the preview, and H is the preview's view holder.
 * Subclasses supply the layout list, the photo limits and what finishing does.
 */
abstract class BaseChangeLayoutFragment<T, H : RecyclerView.ViewHolder> : MDBaseFragment(),
    LayoutChangeHandler<H>, PreviewListener<H>, SelectPhotoMainFragment.InternalSelectPhotoUpdater {
    /**
     * Set in onCreateView, while preView and picker are set in onViewCreated. Reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ChangeLayoutBinding
    lateinit var preView: ChangeLayoutPreviewView<T, H>
    lateinit var picker: SelectPhotoBottomView

    val selectedPhotos: ArrayList<DynamicPhoto> = ArrayList()
    val pendingItems: ArrayList<MDCart.MDCartItem> = ArrayList()

    /**
     * Used by createPreviewView when the layout spec has no title.
     */
    var defaultTitle: String? = null

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Without this call the fragment does not receive onCreateOptionsMenu, so the live chat
        // item would not be added.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ChangeLayoutBinding.inflate(inflater)
        return binding.root
    }

    final override fun onDestroy() {
        // The slot is static and shared, so whichever fragment registered last gets the callbacks.
        // Clearing it here stops the picker from calling into a destroyed fragment.
        SelectPhotoMainFragment.internalSelectPhotoUpdater = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topBar.title = getString(R.string.TXT_CHOOSE_LAYOUT)
        binding.topBar.setTitleTextColor(Color.WHITE)
        binding.topBar.setNavigationIcon(R.drawable.ic_action_arrow_left)
        binding.topBar.setNavigationOnClickListener { finishSelection(false) }
        (activity as? BaseActivity)?.setSupportActionBar(binding.topBar)

        preView = ChangeLayoutPreviewView(requireContext())
        binding.topContainer.addView(preView)
        preView.setup(
            this, this, fullWidthPreview
        ) { pos -> computePageMargin(layoutItems[pos]) }
        preView.setLayoutData(this.layoutItems)
        val params = preView.layoutParams as FrameLayout.LayoutParams
        params.topMargin =
            context?.resources?.getDimensionPixelSize(R.dimen.preview_indicator_height) ?: 0
        preView.layoutParams = params
        // Set after setLayoutData so the position refers to items that are already loaded.
        preView.currentPosition = initialPosition

        // image picker
        if (SelectPhotoV2.isEnableSelectPhotoV2) {
            picker = MDSelectPhotoView(
                requireContext(),
                parentFragmentManager,
                false,
                true,
                false,
                false,
                true,
                false,
                null
            )
        } else {
            picker = SelectPhotoBottomView(
                getContext(),
                getParentFragmentManager(),
                false,
                true,
                false,
                false,
                true,
                false,
                null
            )
        }

        // avoid memory leaks
        val reference = WeakReference(this)

        // Once the fragment is collected, get() returns null and both callbacks do nothing.
        picker.setSelectPhotoBottomViewListener(WeakPickerListener(reference))

        picker.setEnableDeselectPhoto(true)
        picker.setHideBottomBar50Percent(true)
        picker.setFPHideBottomBar(true)
        picker.setShowTopBar(true)
        picker.setSkipPbTitleUpdateLogic(true)
        // Registered before showSelectPhoto, so the first selection check already reaches this
        // fragment.
        SelectPhotoMainFragment.internalSelectPhotoUpdater = this

        picker.showSelectPhoto(binding.container, binding.container)
    }

    /**
     * Holds the fragment only weakly. Cancel maps to finishSelection(false) and done maps to
     * finishSelection(true).
     */
    class WeakPickerListener(val listener: WeakReference<out BaseChangeLayoutFragment<*, *>?>) :
        SelectPhotoBottomView.ISelectPhotoBottomViewListener {
        override fun onPickerCancel() {
            listener.get()?.finishSelection(false)
        }

        override fun onPickerDoneClick() {
            listener.get()?.finishSelection(true)
        }
    }

    /**
     * Used both as the limit in internalPhotoWillSelect and as the number formatted into its
     * warning texts.
     */
    abstract fun getMaxPhotoCount(): Int

    abstract val layoutItems: List<T>

    abstract val initialPosition: Int

    abstract fun computePageMargin(item: T): Int

    abstract fun isRightTextEnable(): Boolean

    abstract fun trackLayoutView()

    /**
     * Compared against getMaxPhotoCount before each pick, so it must count the photos already
     * chosen.
     */
    abstract fun getSelectedPhotoCount(): Int

    abstract fun finishSelection(apply: Boolean)

    /**
     * Returns null when the preview has no current item.
     */
    fun getCurrentItem2(): T? {
        return preView.currentItem
    }

    val previewWidth: Int
        /**
         * @return preview width needed for layout
         */
        get() {
            // Worked example: a screen 1080 wide with ordinal 1 and fullWidthPreview false gives
            // 1080 × 0.65 = 702. With fullWidthPreview true it gives the full 1080.
            val width = DeviceUtils.getScreenSize(requireContext()).width
            val ratio =
                if (fullWidthPreview) 1.0f else when (DeviceUtils.checkDeviceType(AppContext.getApplication()).ordinal) {
                    0 -> 0.6f
                    1 -> 0.65f
                    2 -> 0.75f
                    else -> 0.8f
                }

            return (width * ratio).toInt()
        }

    override fun internalPhotoWillSelect(
        s: String?, selectedPhoto: Photo?, params: CustomParams?
    ): SelectPhotoPicker.PhotoWillSelectReturnType {
        // A locked selection is refused silently, with no dialog and before any other check.
        if (selectionLocked) {
            return SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT
        }
        // This check comes before the photo is inspected, so the limit dialog wins over the size
        // dialog. Both texts are formatted with the maximum photo count.
        if (getSelectedPhotoCount() >= getMaxPhotoCount()) {
            val type = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG
            val title = String.format(
                AppContext.getString(R.string.TXT_MAX_PHOTO_WARNING_TITLE),
                getMaxPhotoCount()
            )
            val content = String.format(
                AppContext.getString(R.string.TXT_MAX_PHOTO_WARNING_CONTENT),
                getMaxPhotoCount()
            )
            type.setDialog(title, content)
            return type
        }
        // Throws NullPointerException when no photo is passed and the earlier checks did not
        // return.
        val photo = selectedPhoto!!
        if (!TextUtils.isEmpty(photo.size)) {
            // larger than 50 MB
            if (photo.size.toLong() > 52428800L) {
                val type = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG
                val info = AppContext.getString(R.string.TXT_FILE_TOO_LARGE_INFO)
                type.setDialog(AppContext.getString(R.string.TXT_FILE_TOO_LARGE_TITLE), info)
                return type
            }
        }
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT
    }

    /**
     * These picker callbacks are deliberately empty or fixed. Closing is always allowed, and the
     * multi-tiles workflow is never entered.
     */
    final override fun dismissed(from: Activity?) {
        // do nothing
    }

    final override fun cancelled() {
        // do nothing
    }

    final override fun willDismissed(): SelectPhotoPicker.PhotoWillSelectReturnType? {
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT
    }

    final override fun enterMultiTilesWorkflow(): Boolean {
        return false
    }

    final override fun ProcessingNextOperation(fragment: Fragment?) {
        // do nothing
    }

    final override fun showSaveOrderDialog(activity: Activity?) {
        // do nothing
    }

    final override fun getSelectPhotoTitle(usage: SelectPhotoPicker.PickerMode?, itemCount: Int) = ""

    /** The picker's own dialog texts are kept. */
    final override fun getDialogMessages(): java.util.HashMap<String, String>? = null

    final override fun LaunchLoginViewWithinFlowEvent(
        activity: Activity?, viewType: Source?
    ) {
        // do nothing
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the picker so the screens it started can finish.
        picker.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        @JvmStatic
        fun applyFaceResult(faceResult: WDFaceResult?, item: MDCart.MDCartItem?) {
            // Does nothing if either argument is null. The face data is written to the cart's own
            // instance found by id, not to the passed item. If the id is no longer in the cart,
            // nothing changes.
            if (faceResult != null && item != null) {
                // applying face detection information
                val itemId = item.id
                val point: PointF = faceResult.center
                val faces = faceResult.faces
                val mainFace = faceResult.mainFace
                val newItem = MDCart.getInstance().findItem(itemId)
                if (newItem != null) {
                    newItem.faceCenterX = point.x
                    newItem.faceCenterY = point.y
                    newItem.faces = faces
                    newItem.mainFace = mainFace
                }
            }
        }

        @JvmField
        var fragmentCount = 0
    }

    open fun addPhotoToCart(
        faceResult: WDFaceResult?, photo: Photo, shortcutName: String?
    ): MDCart.MDCartItem {
        val from = photo.from
        // Local photos pass path as both the first and third argument, with no fallback. Only the
        // non-local branch gets shortcutName, photoName and photoId through also, so local items
        // keep whatever addPhoto set.
        val item: MDCart.MDCartItem = if (from == Source.Local) {
            MDCart.getInstance().addPhoto(photo.path, null, photo.path, photo)
        } else {
            (if (from == Source.JallaTor) {
                MDCart.getInstance().addJallaTorPhoto(photo.path, photo.lowResPath, photo)
            } else if (from == Source.Dropbox || from == Source.DropboxListAll) {
                MDCart.getInstance().addPhoto(photo.path, null, photo.lowResPath, photo)
            } else {
                MDCart.getInstance()
                    .addPhoto(photo.path, photo.pathFallBack, photo.lowResPath, photo)
            }).also {
                it.shortcutName = shortcutName
                it.photoName = photo.name
                it.photoId = photo.id
            }
        }

        if (faceResult != null) {
            applyFaceResult(faceResult, item)

            // Face data is always applied through the cart lookup, but the result object is kept
            // on the item only while an app flow exists.
            if (AppSession.getInstance().appFlow != null) {
                item.faceResult = faceResult
            }
        }
        return item
    }

    /**
     * Read in onViewCreated for the preview setup and again on every previewWidth access.
     */
    var fullWidthPreview: Boolean = false
    /**
     * Checked first in internalPhotoWillSelect, so while it is true no photo can be picked.
     */
    var selectionLocked: Boolean = false
    /** Whether each photo count has one layout only. */
    var hasSingleLayoutPerCount: Boolean = false

    open fun createPreviewView(
        item: DynamicItem, width: Int, height: Int
    ): PCUView {
        val layoutSpec = TemplateManager.getInstance().getLayout(item.templateId, item.layoutId)
        // Worked example of the title fallback: a null spec title becomes the empty string, then
        // defaultTitle if it is non-empty, otherwise the spec's layoutKey. With a null spec and an
        // empty defaultTitle, the !! throws.
        var title = layoutSpec?.title
        title = title ?: ""

        // if empty, fall back to the default title, then to the layout spec's own title
        if (TextUtils.isEmpty(title)) {
            title =
                if (!TextUtils.isEmpty(defaultTitle)) defaultTitle else layoutSpec!!.layoutKey()
        }

        // The view parameters, photo slot ids and caption slot ids all come from the same template
        // and layout ids, and all three go into initView.
        val tileList = PcuViewFactory.getInstance()
            .getViewParams(item, title, width, height, null)

        val tilesType = PcuViewFactory.getInstance()
            .getPhotoSlotIds(item.templateId, item.layoutId)

        val tiles = PcuViewFactory.getInstance()
            .getCaptionSlotIds(item.templateId, item.layoutId)

        return PcuViewFactory.getInstance().initView(
            requireContext(), item, tileList, tilesType, tiles,
            PCUView.ViewOptions(false, true, false, false), null
        )
    }

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Skips adding menu items when the fragment is not attached to an activity.
        if (!isAdded) return
        HelpUtils.addLiveChatToOptionMenu(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // help menu item
        if (item.itemId == 10001) {
            (getActivity() as? BaseActivity)?.let {
                // Returns true only when the activity is a BaseActivity. Otherwise the item falls
                // through to super.
                HelpUtils.showHelpBottomSheet(it)
                return true
            }
        } else if (item.itemId == android.R.id.home) {
            // The arrow discards the selection and then still passes the item on to super.
            finishSelection(false)
        }
        return super.onOptionsItemSelected(item)
    }

    final override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first one. picker is already set at this point,
        // because onViewCreated comes before onStart.
        picker.setLatestAlbum()
    }
}
