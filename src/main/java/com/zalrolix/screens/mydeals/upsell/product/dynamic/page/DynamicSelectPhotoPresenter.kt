/*
 * Drives photo selection for a dynamic-product designer page held by the given DynamicFragment.
 * Each method looks up the current DynamicItem by the fragment's itemId through the
 * DynamicItemManager singleton, and its template layout through TemplateManager, so results
 * reflect their state at call time. selectPhotoForSlot settles the slot, the background-removal
 * flag and the apply-to-all flag, then opens the fragment's picker and logs an event.
 * photoWillSelectReturnType decides which dialog the picker shows for a chosen photo. An A/B test
 * subscription started by observeAbTest is disposed when the fragment's lifecycle reaches
 * onDestroy.
 */
package com.zalrolix.screens.mydeals.upsell.product.dynamic.page

import abtest.awaitAbTestResult
import android.content.DialogInterface
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.views.pcuview.PCUView
import dynamicitem.DynamicItemManager
import resources.AppResources
import series.SeriesManager
import session.AppSession
import session.ProductType
import stringutils.stringToDouble
import templatemodel.LayoutItem
import templates.TemplateManager
import tracking.EventTracker
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class DynamicSelectPhotoPresenter(@JvmField var fragment: DynamicFragment) {

    /**
     * Set by observeAbTest and disposed in the onDestroy observer below unless it is already
     * disposed.
     */
    @JvmField
    var subscription: tm.b_2? = null

    init {
        // Registered once at construction, so disposal follows the fragment's lifecycle without
        // callers having to clean up.
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                subscription?.takeIf { !it.isDisposed }?.dispose()
            }
        })
    }

    companion object {
        /**
         * True only when the "select_photo" form exists, has an "apply_all_photo_slot_dialog"
         * component, and that component is enabled; any missing link yields false.
         */
        @JvmStatic
        fun isApplyAllEnabled() = TemplateManager.getInstance().getForm("select_photo")
            ?.components
            ?.get("apply_all_photo_slot_dialog")
            ?.enabled ?: false
    }

    /**
     * Forwards the view and templateId to slotListener once the activity's A/B test result
     * arrives; errors are only printed.
     */
    fun observeAbTest(view: PCUView?, templateId: String?, slotListener: DynamicFragment.SlotListener?) {
        subscription = fragment.upsellActivity.awaitAbTestResult()
            .subscribe({
                slotListener?.onAbTestResult(view, templateId)
            }, { it.printStackTrace() })
    }

    /**
     * Gathers the cart photos for photos already placed in this item's layout slots, in slot
     * order; slots with no photo, or whose photo MDCart cannot find, are skipped.
     */
    fun collectCartPhotos(): ArrayList<Any> {
        val mMyPhotos = arrayListOf<Any>()
        val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.itemId)
        val slots = TemplateManager.getInstance().getLayout(
            dynamicItem.templateId, dynamicItem.layoutId
        ).layoutItems

        // With SelectPhotoV2 enabled, only a layout with no slots returns empty; otherwise a
        // single-slot layout also returns empty, e.g. one slot with V2 off gives an empty list
        // even if that slot holds a photo.
        if (if (SelectPhotoV2.isEnableSelectPhotoV2()) {
                slots.size < 1
            } else {
                slots.size <= 1
            }
        ) {
            return mMyPhotos
        }

        slots.forEach { slot ->
            dynamicItem.getPhoto(slot.slotId)?.also { photo ->
                MDCart.getInstance().findPhoto(photo.photoId)?.let {
                    mMyPhotos.add(MDCart.getInstance().findPhoto(photo.photoId))
                }
            }
        }
        return mMyPhotos
    }

    fun selectPhotoForSlot(slotId: String?, categoryId: DynamicFragment.CategoryPageId?) {
        // Without a picker target there is nothing to open, so this returns before any lookups.
        fragment.pickerTarget ?: return
        val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.itemId)
        val pageConfig = TemplateManager.getInstance().getPageConfig(fragment.itemId)
        val layoutField = TemplateManager.getInstance().getLayout(
            dynamicItem.templateId, dynamicItem.layoutId
        )
        pageConfig ?: return
        layoutField ?: return

        // Without a slot id, the first slot that has no preset image is used
        val defaultSelect = if (slotId == null) {
            layoutField.layoutItems?.firstOrNull { layoutItem -> layoutItem.presetImage.isNullOrEmpty() }
        } else {
            null
        }
        val currentLayoutItem = if (slotId != null) layoutField.findLayoutItem(slotId) else defaultSelect
        val currentSlotId = slotId ?: defaultSelect?.slotId
        // Returns when no layout item is resolved, either because slotId is unknown or because
        // every slot has a preset image; despite its name, this value is the slot's LayoutItem.
        val defaultRemoveBackground = currentLayoutItem ?: return
        // The user's toggle applies only when the product supports background removal; otherwise
        // the slot's own removeBackground setting is used.
        var removeBackground = fragment.viewModel.removeBackgroundToggleON.value ?: false

        if (!TemplateManager.getInstance().getCurrentProduct().supportRemoveBackground) {
            removeBackground = defaultRemoveBackground.removeBackground
        }

        when {
            // Apply-all is switched on only for the first photo, when the item has none yet; if
            // the feature is enabled and photos exist, the previous applyToAll value is kept, and
            // if it is disabled, the flag is cleared.
            isApplyAllEnabled() -> {
                if (dynamicItem.photos.isEmpty()) {
                    dynamicItem.applyToAll = true
                }
            }
            else -> {
                dynamicItem.applyToAll = false
            }
        }
        // Checked after the block above, so a page config that forces apply-all overrides it in
        // every case.
        if (pageConfig.forceApplyAll) {
            dynamicItem.applyToAll = true
        }
        fragment.openPhotoPicker(
            fragment.activity,
            SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE,
            removeBackground,
            fragment.pickerTarget,
            fragment.itemId,
            currentSlotId,
            categoryId
        )

        // Parameters come from the session's tracking source and category plus the fragment's
        // product code and name, either of which may be null.
        val eventParams = EventTracker.getInstance().buildEventParams(
            AppSession.getInstance().trackingSource,
            AppSession.getInstance().trackingCategory,
            fragment.productInfo?.productCode,
            fragment.productInfo?.productName
        )
        EventTracker.getInstance().logEvent("add_photo", "dynamic_designer", eventParams)
    }

    // Slots without a preset image, or replaceable ones, still need a photo
    private fun isAllPhotoAdded(dynamicItem: DynamicItem, layoutItems: List<LayoutItem>): Boolean {
        // For example, a slot with a preset image that is replaceable and has no photo makes this
        // return false, while a non-replaceable preset slot is ignored.
        for (layoutItem in layoutItems) {
            if ((TextUtils.isEmpty(layoutItem.presetImage) || layoutItem.replaceable) &&
                dynamicItem.getPhoto(layoutItem.slotId) == null
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Chooses how the picker treats a chosen photo: a photo over the size limit gets a
     * cannot-select dialog; the first photo with apply-all enabled gets an apply-all prompt;
     * anything else can be selected and gets "already selected" text. Strings fall back to empty
     * when the fragment is not added, since Fragment.getString needs an attached context.
     */
    private fun photoWillSelectReturnType(
        listener: SelectPhotoPicker.SelectPhotoPickerListener,
        photo: Photo,
        itemId: String?,
        applyAllConfirmed: AtomicBoolean
    ): SelectPhotoPicker.PhotoWillSelectReturnType {
        val returnType: SelectPhotoPicker.PhotoWillSelectReturnType
        // 50 MB file size limit
        if (!TextUtils.isEmpty(photo.size) && stringToDouble(photo.size) > 5.24288E7) {
            // The size text is parsed as a double, so "60000000" exceeds the limit and lands here,
            // while an empty size skips the check entirely.
            returnType = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG
            val message = if (fragment.isAdded) fragment.getString(R.string.TXT_FILE_TOO_LARGE_INFO) else ""
            val title = if (fragment.isAdded) fragment.getString(R.string.TXT_FILE_TOO_LARGE_TITLE) else ""
            returnType.setDialog(title, message)
        } else {
            val form = TemplateManager.getInstance().getForm("select_photo")
            val dynamicItem = DynamicItemManager.getInstance().getItem(itemId)
            if (dynamicItem != null && isApplyAllEnabled() && dynamicItem.photos.isEmpty()) {
                val message = if (fragment.isAdded) {
                    // The !! relies on isApplyAllEnabled having just found this component in the
                    // same form.
                    form.components["apply_all_photo_slot_dialog"]!!.message
                } else {
                    ""
                }
                returnType = SelectPhotoPicker.PhotoWillSelectReturnType.APPLY_ALL
                returnType.setDialog("", message)
                // The dialog buttons only record the choice in applyAllConfirmed, which the caller
                // supplies and reads afterwards.
                returnType.okListener = DialogInterface.OnClickListener { _, _ ->
                    applyAllConfirmed.set(true)
                }
                returnType.cancelListener = DialogInterface.OnClickListener { _, _ ->
                    applyAllConfirmed.set(false)
                }
            } else {
                var message = AppResources.getString(R.string.TXT_PHOTO_SELECTED_MSG)
                // Only DYNAMIC products get a product-specific message, with the product name
                // lowercased; series mode then replaces it with the series message, and other
                // product types keep the generic one.
                when (AppSession.getInstance().productType) {
                    ProductType.DYNAMIC -> {
                        val currentProduct = TemplateManager.getInstance().getCurrentProduct()
                        var productName = if (currentProduct != null) currentProduct.name else ""
                        if (!TextUtils.isEmpty(productName)) {
                            productName = productName.lowercase(Locale.getDefault())
                        }
                        if (fragment.isAdded) {
                            message = fragment.getString(R.string.TXT_DYNAMIC_PHOTO_SELECTED_MSG, productName)
                        }
                        if (SeriesManager.getInstance().isSeriesMode()) {
                            message = AppResources.getString(R.string.TXT_SERIES_PHOTO_SELECTED_MSG)
                        }
                    }
                    else -> {}
                }
                val dialogMessage = if (!fragment.isAdded) "" else message
                val dialogTitle = if (fragment.isAdded) {
                    AppResources.getString(R.string.TXT_DLG_TITLE_ALREADY_SELECTED)
                } else {
                    ""
                }
                returnType = SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT
                returnType.setDialog(dialogTitle, dialogMessage)
            }
        }
        return returnType
    }

}
