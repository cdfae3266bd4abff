/*
 * Lets the user pick a single photo, previews it in a one-slot layout, uploads it, and returns an
 * ISMPhotoEditInfo to the calling activity. The photo passes through these steps in order:
 * internalPhotoWillSelect drops any earlier pick, internalPhotoSelected fills in the size for
 * Instagram and Dropbox photos, addPhotoToCart makes the cart item, and uploadPhoto records it as
 * pendingCartItem and queues the upload. finishSelection then waits for that upload and fills
 * editInfo from the server response and from buildGeometryJson. buildGeometryJson reads slot and
 * overlay views from pcuView, so a preview must have been created first. editInfo and
 * pendingCartItem are the state shared between these steps.
 */
package com.zalrolix.screens.halfscreen

import dynamicitem.DynamicItemManager
import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import selection.SelectionManager
import facedetector.FaceDetector
import com.alnoro.wrenda.commonlibrary.data.BaseApplication
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.facedetection.WDFaceResult
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Album
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.common.Source
import com.zalrolix.screens.changelayout.BaseChangeLayoutFragment
import com.zalrolix.screens.changelayout.CommonChangeLayoutFragment
import com.zalrolix.screens.mydeals.MDPhotoEditHelper
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicPhoto
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.ISMPhotoEditInfo
import com.zalrolix.views.pcuview.PCUView
import dd.DownloadTaskManager
import dd.UploadPhoto
import ig.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.alnoro.jallator.AppContext
import org.json.JSONObject
import session.AppSession
import device.DeviceUtils
import yg.rotationAngle
import yg.values
import dialogs.LoadingDialogs
import yj.resourceToString
import templates.PcuViewFactory
import templates.TemplateManager

class SinglePhotoSelectFragment : CommonChangeLayoutFragment() {
    val pendingItems2: ArrayList<UploadPhoto> = arrayListOf()
    /**
     * Starts true and is set false by addPhotoToCart once a cart item has been prepared.
     */
    val isLoading = MutableLiveData(true)
    /**
     * Result returned to the activity. It is seeded from the "editInfo" argument, replaced by
     * getISeeMeEditInfo and completed or nulled in finishWithEditInfo.
     */
    var editInfo: ISMPhotoEditInfo? = null
    /**
     * Upload record from the latest uploadPhoto call; null means nothing was uploaded here, so
     * finishSelection finishes straight away.
     */
    var pendingCartItem: UploadPhoto? = null
    /**
     * Holds the most recently created preview; reading it before any page is bound throws.
     */
    lateinit var pcuView: PCUView
    /**
     * Reference size for the geometry: offsets are given in units where the box width equals 500,
     * and small images' scale is normalised to it.
     */
    val maxPixels = 500
    /**
     * 20dp in pixels, used on all sides of the top container and subtracted twice from the preview
     * width.
     */
    val padding = DeviceUtils.dp2px(20f)

    /**
     * Only the list under key 1 of dynamicItemsSlotSizeMap is offered, whatever templateId is. A
     * missing or empty entry leaves the pager empty.
     */
    override fun updateDynamicItems(templateId: Int) {
        dynamicItems.clear()
        if (!dynamicItemsSlotSizeMap[1].isNullOrEmpty()) {
            dynamicItems.addAll(dynamicItemsSlotSizeMap[1]!!.toMutableList())
        }
    }

    /**
     * Uses the template's default layout when the item's layoutId is not found. The variant is the
     * layout title, or layoutKey() when the title is null or empty. The returned view is also
     * cached in pcuView.
     */
    override fun createPreviewView(item: DynamicItem, width: Int, height: Int): PCUView {
        var template = TemplateManager.getInstance().getLayout(item.templateId, item.layoutId)
        if (template == null) {
            val xtdItem = TemplateManager.getInstance().getTemplate(item.templateId)
            template = xtdItem.getLayoutSpec(xtdItem.defaultLayoutId)!!
        }
        val variant = (template?.title ?: "").ifEmpty { null } ?: template.layoutKey()
        val layout = PcuViewFactory.getInstance().getViewParams(item, variant, width - padding * 2, height, null)
        val skuList = PcuViewFactory.getInstance().getPhotoSlotIds(item.templateId, item.layoutId)
        val defImages = PcuViewFactory.getInstance().getCaptionSlotIds(item.templateId, item.layoutId)

        val templateOp = PCUView.ViewOptions(false, true, true, false)
        val pcuView: PCUView = PcuViewFactory.getInstance().initView(requireContext(), item, layout, skuList, defImages, templateOp, object :
            PCUView.SlotListener {
            override fun onSlotClick(view: PCUView, slotName: String) {
            }

            override fun onSlotLongClick(view: PCUView, slotName: String) {
            }

            // The slot's photo is moved and zoomed in place (its matrix is read back as the geometry).
            override fun onPhotoEdited(view: PCUView, slotName: String, photoEditHelper: MDPhotoEditHelper) {
            }

            // The preview becomes interactive only after its content has loaded.
            override fun onLoadComplete(view: PCUView) {
                view.setEnabled(true)
            }

            override fun onLoadStart(view: PCUView) {}
            override fun onLayoutChanged(view: PCUView) {}
        })
        // The last page bound wins, and buildGeometryJson measures that view.
        return pcuView.also { this.pcuView = it }
    }

    override fun onBindViewHolder(holder: CommonChangeLayoutFragment.PageViewHolder, position: Int, viewPaged: Boolean) {
        val item = dynamicItems[position]
        // The item is pointed at the fragment's shared selectedPhotos and pendingItems before
        // refresh, so each bind shows the current selection.
        item.slotNames.clear()
        item.photos = selectedPhotos
        item.cartItems = pendingItems
        item.refresh()
        val lp = (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams)
        // Paged mode wraps content with equal side margins from computePageMargin. Otherwise the
        // page spans the full width with no margins.
        if (viewPaged) {
            val xMargin = computePageMargin(item)
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.leftMargin = xMargin
            lp.rightMargin = xMargin
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.leftMargin = 0
            lp.rightMargin = 0
        }
        // Clearing first keeps a single PCUView per page container.
        holder.container.removeAllViews()
        holder.container.addView(createPreviewView(item, pageWidth, BaseChangeLayoutFragment.fragmentCount))
    }

    override fun internalPhotoSelected(
        v: View?,
        key: String?,
        photo: Photo,
        album: Album?,
        faceResult: WDFaceResult?,
        isJustDownloaded: Boolean
    ) {
        // Instagram and Dropbox photos fall through the empty branch to the async path below.
        // Every other source is handed to super at once.
        if (
            photo.from === Source.Instagram
            || photo.from === Source.Dropbox
            || photo.from === Source.DropboxListAll
        ) {
        } else {
            super.internalPhotoSelected(v, key, photo, album, faceResult, isJustDownloaded)
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            LoadingDialogs.showLoadingDialog(
                R.string.TXT_LOADING.resourceToString(),
                R.string.TXT_LOADING.resourceToString(),
                false,
                requireActivity()
            )

            // The bitmap is decoded off the main thread only to learn its size. If decoding
            // returns null, width and height stay as they were and selection still goes on.
            withContext(Dispatchers.IO) {
                // Load the bitmap to read the photo's size.
                val bitmap = ImageLoader.getInstance().loadBitmap(photo.path, null, null)
                if (bitmap != null) {
                    photo.width = bitmap.width
                    photo.height = bitmap.height
                }
            }

            // Back on the main thread, the dialog is dismissed before the normal selection runs.
            withContext(Dispatchers.Main) {
                LoadingDialogs.dismissProgress(requireActivity())
                super.internalPhotoSelected(v, key, photo, album, faceResult, isJustDownloaded)
            }
        }
    }

    override fun internalPhotoWillSelect(
        key: String?,
        photo: Photo?,
        customParams: CustomParams?
    ): SelectPhotoPicker.PhotoWillSelectReturnType {
        // One-photo mode: the previous pending item is unselected in the picker through a Photo
        // rebuilt from its id, source and local path. Then both selection lists are cleared and
        // the picker counts refreshed.
        if (pendingItems.isNotEmpty()) {
            val item = pendingItems.first()
            picker.unselectPhoto(item.shortcutName, Photo().also {
                it.id = item.photoId
                it.from = item.photo.from
                it.path = item.localPath
            })
        }
        pendingItems.clear()
        selectedPhotos.clear()
        picker.updatePhotoCountAndSelect()
        return super.internalPhotoWillSelect(key, photo, customParams)
    }

    override fun addPhotoToCart(
        faceResult: WDFaceResult?,
        photo: Photo,
        selectionId: String?
    ): MDCart.MDCartItem {
        val cartItem: MDCart.MDCartItem
        // Local photos use their path as both the full and low-res source, and they get no
        // shortcut name, photo name or id.
        if (photo.from === Source.Local) {
            cartItem = MDCart.getInstance()
                .addPhoto(photo.path, null, photo.path, photo)
            cartItem.prepare()
            isLoading.value = false
        } else {
            if (photo.from === Source.JallaTor) {
                cartItem = MDCart.getInstance()
                    .addJallaTorPhoto(photo.path, photo.lowResPath, photo)
            } else if ((photo.from === Source.Dropbox || photo.from === Source.DropboxListAll)) {
                cartItem = MDCart.getInstance()
                    .addPhoto(photo.path, null, photo.lowResPath, photo)
            } else {
                cartItem = MDCart.getInstance()
                    .addPhoto(photo.path, photo.pathFallBack, photo.lowResPath, photo)
            }
            cartItem.shortcutName = selectionId
            cartItem.photoName = photo.name
            cartItem.photoId = photo.id
            cartItem.prepare()
            isLoading.value = false
        }
        // The face result is always applied to the cart item, but it is cached and stored on the
        // item only while an app flow is active.
        if (faceResult != null) {
            BaseChangeLayoutFragment.applyFaceResult(faceResult, cartItem)

            if (AppSession.getInstance().appFlow != null) {
                FaceDetector.getInstance().cacheFaceResult(faceResult, photo)
                cartItem.faceResult = faceResult
            }
        }

        return cartItem
    }

    /**
     * Builds editInfo only when the upload has a secondResponse. The uid comes from that
     * response's "data" object, and the geometry from the current item's photo whose cartItemId
     * matches the upload's itemID. Otherwise editInfo is cleared.
     */
    fun getISeeMeEditInfo(photo: UploadPhoto?) {
        if (photo?.secondResponse != null) {
            val dynamicPhoto = getCurrentItem2()!!.photos.firstOrNull { it.cartItemId == photo.itemID }
            val geometry = buildGeometryJson(dynamicPhoto)
            editInfo = ISMPhotoEditInfo(
                null,
                photo.uploadKey,
                photo.secondResponse!!.optJSONObject("data").optString("uid"),
                geometry
            )
            return
        }
        editInfo = null
    }

    fun buildGeometryJson(photo: DynamicPhoto?): String {
        // Returns "" for no photo. Otherwise it writes angle, scale and x/y offsets of the photo
        // relative to the slot's overlay box.
        if (photo == null) return ""
        // 返回一个自定义几何形状的json
        val item = TemplateManager.getInstance().getSlotFrame(
            getCurrentItem2()!!.layoutId,
            TemplateManager.getInstance().getTemplate(templateId)
        )
        val photoView = pcuView.findPhotoView(photo.slotName!!)!!
        val overlayView = pcuView.findViewById<ImageView>(R.id.overlay_view)
        val imageTouchView = photoView.imageTouchView
        val originalImgWidth = imageTouchView.drawable.intrinsicWidth
        val originalImgHeight = imageTouchView.drawable.intrinsicHeight

        val item1 = MDCart.getInstance().findItem(photo.cartItemId)!!
        // box边框的宽高
        val overlayImageMatrix = overlayView.imageMatrix
        // Displayed box width is the intrinsic width times the matrix x scale, for example a
        // 1000px overlay at 0.6 gives 600.
        val boxScale = overlayView.drawable.intrinsicWidth * overlayImageMatrix.values()[0]
        val tempMatrix = Matrix(photoView.imageTouchView.imageMatrix)
        // 图片旋转的角度
        val rotateAngle = tempMatrix.rotationAngle

        // 去掉旋转，得到只含缩放和平移的矩阵
        if (rotateAngle != 0f) {
            val rectF = RectF(
                photoView.imageTouchView.drawable.bounds
            )
            tempMatrix.mapRect(rectF)
            // Rotating back around the centre of the mapped bounds leaves a matrix whose
            // values()[0] is pure scale.
            tempMatrix.postRotate(-rotateAngle, rectF.centerX(), rectF.centerY())
        }
        // 图片宽和高中较大的那个值，乘以缩放系数
        val rightImgScale = if (originalImgWidth < originalImgHeight) {
            originalImgHeight * tempMatrix.values()[0]
        } else {
            originalImgWidth * tempMatrix.values()[0]
        }
        var scale = rightImgScale / boxScale

        // 图片宽高都小于500像素时，按较大的边修正缩放系数
        val pixel = maxPixels
        // Example: a 400×300 image multiplies the scale by 500/400 = 1.25.
        if (item1.imageWidth < pixel && item1.imageHeight < pixel) {
            scale *= if (item1.imageWidth > item1.imageHeight)
                pixel / item1.imageWidth.toFloat()
            else
                pixel / item1.imageHeight.toFloat()
        }
        // 计算缩放后左上角的dx dy
        val temp_dxdy = floatArrayOf(0f, 0f)
        // Mapping (0,0) gives where the image's top-left corner lands in view pixels after scale
        // and translation.
        tempMatrix.mapPoints(temp_dxdy)

        val json = JSONObject()
        json.put("geometry_a", rotateAngle)
        json.put("geometry_s", scale)
        // The slot left is converted to display pixels, the image offset is added, and the sum is
        // normalised to the 500 scale. Example: boxScale 600, frame width 1200, left 100, dx -30
        // gives (50-30)/600*500 ≈ 16.7.
        json.put(
            "geometry_x",
            (((boxScale / item.width) * item.left + temp_dxdy[0]) / boxScale * maxPixels))
        json.put(
            "geometry_y",
            (((boxScale / item.width) * item.top + temp_dxdy[1]) / boxScale * maxPixels))
        return json.toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topContainer.setPadding(padding, padding, padding, padding)
        binding.topBar.setTitle("")
        preView.binding.rvPager.noIntercept = true

        // The picker allows one photo. editInfo is restored from the arguments, so an earlier
        // result comes back unchanged if nothing new is uploaded.
        picker.setJustNeedSelectOnePhoto(true)
        editInfo = arguments?.getParcelable("editInfo")
    }

    /**
     * When ready with a pending upload, it shows a dialog, waits for that upload, then builds and
     * returns the edit info. With no pending upload it returns at once. When not ready it does
     * nothing.
     */
    override fun finishSelection(shouldSaveToCart: Boolean) {
        if (shouldSaveToCart) {
            if (ready) {
                var itemList = arrayListOf<UploadPhoto>()
                pendingCartItem?.let {
                    itemList.add(it)
                } ?: run {
                    finishWithEditInfo()
                    return
                }

                LoadingDialogs.showLoadingDialog(
                    R.string.TXT_LOADING.resourceToString(),
                    R.string.TXT_LOADING.resourceToString(),
                    true,
                    requireActivity()
                )

                // The listener is tied to the view lifecycle; the first photo reported is the
                // single pending upload.
                DownloadTaskManager.addPhotoUploadDoneListener(
                    viewLifecycleOwner,
                    itemList
                ) { photos ->
                    LoadingDialogs.dismissProgress(requireActivity())
                    getISeeMeEditInfo(photos.first())
                    finishWithEditInfo()
                }
            }
        } else {
            // Only reached on cancel, so the result is RESULT_CANCELED.
            activity?.setResult(if (shouldSaveToCart) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            activity?.finish()
        }
    }

    override fun uploadPhoto(cartItem: MDCart.MDCartItem) {
        // A later call replaces pendingCartItem, so only the newest upload is awaited.
        val item: UploadPhoto = cartItem.toUploadPhoto()
        pendingCartItem = item

        val app: BaseApplication = AppContext.getApplication()
        DownloadTaskManager.addTask(app, item)
    }

    fun finishWithEditInfo() {
        // Records the last pending item in SelectionManager, or clears it. It copies the current
        // item into DynamicItemManager's item for templateId, or clears its layout if no items
        // exist.
        val pick = getCurrentItem2()!!
        val pick2 = DynamicItemManager.getInstance().getItem(templateId)
        if (pendingItems.isNotEmpty())
            SelectionManager.getInstance().setLastItem(pendingItems.last())
        else
            SelectionManager.getInstance().clearLastItem()
        if (dynamicItems.isNotEmpty())
            pick2.updateFrom(getCurrentItem2()!!)
        else
            pick2.clearLayout()
        val pickdPhoto = pick.primaryPhoto()

        if (pickdPhoto == null) {
            editInfo = null
        }
        // Existing editInfo is updated in place with the cart photo URL and fresh geometry. A null
        // editInfo stays null.
        editInfo?.let { ei ->
            val cartItem = MDCart.getInstance().findItem(pickdPhoto?.cartItemId)
            ei.photoUrl = cartItem?.photoUrl
            ei.editInfo = buildGeometryJson(pickdPhoto)
        }
        if (pickdPhoto == null) {
            editInfo = null
        }

        // The result is always RESULT_OK, and its "editInfo" extra may be null.
        picker.dimissSelectPhoto()
        activity?.setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("editInfo", editInfo)
        })

        activity?.finish()
    }
}
