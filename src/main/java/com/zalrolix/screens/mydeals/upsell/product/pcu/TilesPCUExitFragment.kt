/*
 * Builds the exit page of the flow and, when continue is pressed, prepares a cart package for the
 * PT package before finishing. onCreateView configures the header, button and link from the
 * "exit_page" config, posts a SEEN choice and starts slot loading with cartReady cleared.
 * prepareCart runs on a background thread: it builds cart JSON from MDCart, uploads it, makes sure
 * each item's photo is cached in filesDir/ptpcu through SlotPhotoCacher, and records those paths
 * under "photo_urls" before writing ptpcuCart.json there. PTPCUCacheBroadcastReceiver lists and
 * clears that same folder, and the flow finishes only once cartReady is true.
 */
package com.zalrolix.screens.mydeals.upsell.product.pcu

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bh.ProductRegistry
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.common.MDCart
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.MDPhotoEditHelper
import com.zalrolix.screens.mydeals.upsell.base.MDBasePCUActivity
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicGiftBlanketPOFragment
import com.zalrolix.views.pcuview.PCUView
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import kg.ExitPageBinding
import com.alnoro.jallator.AppContext
import okio.buffer
import okio.sink
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import androidx.core.view.ViewCompat
import api.ApiClientHolder
import bb.PackageNames
import ya.ImageFormat
import device.DeviceUtils
import files.StorageUtils
import color.ColorParser
import yj.createColorStateList
import templates.TemplateManager
import com.alnoro.wrenda.commonlibrary.tools.Logger
import dd.NetworkMonitor
import dynamicitem.DynamicItemManager
import eb.TelemetryLogger

class TilesPCUExitFragment : DynamicGiftBlanketPOFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null leaves the fragment without a view, and nothing below runs, including the
        // SEEN post.
        if (!canShowPage()) {
            return null
        }

        val item = DynamicItemManager.getInstance().getItem(templateId)
        pageConfig = TemplateManager.getInstance().getPageConfig("exit_page")
        // Only the first page of pcuInfo is used, and an empty pages list throws
        // IndexOutOfBoundsException here.
        val page = ProductRegistry.getInstance().pcuInfo.pages[0]
        currentPage = page
        TemplateManager.getInstance().selectedItemId = templateId
        TemplateManager.getInstance().setCurrentTemplatePageId(page.pageId)

        viewBinding = ExitPageBinding.inflate(inflater, container, false)

        titleView = viewBinding.tvSkip
        photoView = viewBinding.layoutPhoto
        continueButton = viewBinding.btnContinue
        previewContainer = viewBinding.layoutPreview
        progressView = viewBinding.layoutHeader

        // The cast assumes the photo layout's parent supplies MarginLayoutParams, and any other
        // type throws ClassCastException. 20dp is set on both sides.
        val layoutParams = viewBinding.layoutPhoto.getLayoutParams()
        if (null != layoutParams) {
            (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = DeviceUtils.dp2px(20f)
            layoutParams.rightMargin = DeviceUtils.dp2px(20f)
        }

        if (pageConfig.header.visible) {
            bindPhotos()
        } else {
            viewBinding.layoutHeader.visibility = View.GONE
            bindPlaceholder()
        }

        viewBinding.run {
            val buttonShow = pageConfig.button.visible
            btnContinue.run {
                if (buttonShow) {
                    visibility = View.VISIBLE
                    text = pageConfig.button.text

                    // A tint is applied only when the config gives a color, and it is built from
                    // that color and the pcu_button_disable color. Without a configured color, the
                    // button keeps the background from its layout.
                    if (!TextUtils.isEmpty(pageConfig.button.color)) {
                        val colorSelected = ColorParser.colorWithHexString(pageConfig.button.color)
                        val colorDisable = resources.getColor(R.color.pcu_button_disable)
                        val buttonBackgroundTint = createColorStateList(colorSelected, colorDisable)
                        ViewCompat.setBackgroundTintList(this, buttonBackgroundTint)
                    }
                    setOnClickListener { jumpToPTAndUploadCart() }
                } else {
                    visibility = View.GONE
                }
            }

            // The skip link is shown whatever the config says. It ends the flow without setting
            // exitConfirmed.
            tvSkip.let {
                it.visibility = View.VISIBLE

                it.setTextColor(ColorParser.colorWithHexString(pageConfig.linkText.color))
                // Assigning flags replaces all existing paint flags with underline alone, so
                // anti-aliasing has to be switched back on afterwards.
                it.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                it.paint.isAntiAlias = true
                it.setOnClickListener { finishFlow() }
            }
        }

        MDBasePCUActivity.postChoice(ProductRegistry.getInstance().pcuInfo.choiceId, "SEEN", true)

        // Cleared on every view creation, so a cart prepared for an earlier view is not treated as
        // ready.
        cartReady = false
        loadSlots()

        return viewBinding.layoutRoot
    }

    /**
     * Works in two passes. When cartReady is false, it shows progress and runs prepareCart on a
     * background thread. On success it posts a call to itself, which now sees cartReady true, sets
     * exitConfirmed and finishes. If prepareCart throws, runCatching reports failure and progress
     * is only dismissed, leaving the user on this page to press again.
     */
    private fun jumpToPTAndUploadCart() {
        if (cartReady) {
            exitConfirmed = true
            finishFlow()
        } else {
            showProgress()
            EventTracker.getInstance().track("pcu", "waiting_upload_cart", templateId)
            AppContext.getApplication().postOnMainThread {
                AppContext.getApplication().runInBackground {
                    val prepared = runCatching { prepareCart() }.isSuccess
                    AppContext.getApplication().post { if (prepared) jumpToPTAndUploadCart() else dismissProgress() }
                }
            }
        }
    }

    @Synchronized
    override fun prepareCart() {
        try {
            if (cartReady) {
                cartReady = true
                return
            }

            val currentProduct = ProductRegistry.getInstance().getCurrentProduct()
            val pcu = TemplateManager.getInstance().getCurrentPCU()
            // The dynamic cart builder is chosen only when a current PCU exists and has
            // dynamicEnabled. Every other case uses getPCUCartInfo.
            val data: JSONObject = if (pcu != null && pcu.dynamicEnabled) {
                MDCart.getInstance().getDynamicPCUCartInfo(currentProduct)
            } else {
                MDCart.getInstance().getPCUCartInfo(currentProduct)
            }
            // Maps guid to the original photo URL and is read only to pick each cached file's
            // extension.
            val orgPhotoUrls = data["org_photo_urls"] as JSONObject?
            uploadCart(data, pcu)

            val context = AppContext.getApplication().applicationContext
            val filesDir = context.filesDir
            // This return and the similar ones below mark the cart ready without writing
            // ptpcuCart.json, so the next pass finishes the flow anyway.
            if (filesDir == null) {
                cartReady = true
                return
            }

            val dir = File("${filesDir.absolutePath}/ptpcu")
            if (!dir.exists() || !dir.isDirectory) dir.mkdirs()

            val parent = dir.absolutePath
            if (TextUtils.isEmpty(parent)) {
                cartReady = true
                return
            }

            val photoUrls = JSONObject()
            val items = data["items"] as JSONArray?
            if (items == null) {
                cartReady = true
                return
            }

            // For an item whose itemID is 42 and whose original URL ImageFormat reports as PNG,
            // destPath becomes "<filesDir>/ptpcu/42.png"; any other URL gives "42.jpg".
            items.forEach {
                val m = it as JSONObject
                val guid = m["guid"]
                val isPNled = ImageFormat.isPNG(orgPhotoUrls?.get(guid) as String?)

                val destPath = "$parent/${m["itemID"]}${if (isPNled) ".png" else ".jpg"}"
                val destFile = File(destPath)
                // A missing file is filled from the bitmap currently shown in the slot whose photo
                // has this guid. Items with no matching photo or no slot name stay uncached.
                if (!destFile.exists()) {
                    val dynamicItem = DynamicItemManager.getInstance().getItem(templateId)
                    dynamicItem?.run {
                        photos.firstOrNull { it.guid == guid }?.run {
                            slotName?.let { name ->
                                SlotPhotoCacher.cachePhotoBitmap(dynamicItem, mPCUView, name)
                            }
                        }
                    }
                }

                // Only files that exist at this point go into photo_urls, so an item whose bitmap
                // could not be cached is left out. Every occurrence of the FP package name in the
                // path is replaced by the PT package name.
                if (destFile.exists()) {
                    val filePath = StorageUtils.addFileHeadForPath(destFile.absolutePath)
                    photoUrls.put(guid, filePath.replace(
                        PackageNames.getFPPackageName(),
                        PackageNames.getPTPackageName()
                    ))
                }
            }
            // This is set after uploadCart has already sent data, so the uploaded package_data
            // lacks photo_urls. Only the local JSON file contains it.
            data["photo_urls"] = photoUrls

            // write json
            val cartFile = File("$parent/ptpcuCart.json")
            if (cartFile.exists()) cartFile.delete()

            val sink = FileOutputStream(cartFile).sink().buffer()
            // use closes the sink even when a write throws, and the error then reaches the catch
            // below.
            sink.use {
                val text = JSONObject.toJSONString(data)
                it.writeUtf8(text)
                it.flush()
                it.close()
            }

            cartReady = true
        } catch (e: Throwable) {
            // Any failure clears the flag and is rethrown, so runCatching in jumpToPTAndUploadCart
            // sees it and dismisses progress.
            cartReady = false
            throw e
        }
    }

    /**
     * Makes a blocking Retrofit call through execute(), so it must run off the main thread, as it
     * does from prepareCart. The cart JSON travels as a string in package_data, together with
     * fixed from, app and to_site_id values and the session's client id, install id and key. A
     * failed response is only logged, and exceptions are printed and swallowed, so prepareCart
     * still writes the local cart.
     */
    override fun uploadCart(data: JSONObject, pcu: TemplateManager.ConfigEntry) {
        val paramsMap: MutableMap<String, Any?> = HashMap()
        paramsMap["from"] = "fp"
        paramsMap["app"] = "fpg_android"
        paramsMap["fp_app"] = AppContext.getClientId()
        paramsMap["fp_device_id"] = AppContext.getInstallId()
        paramsMap["key"] = AppContext.getSessionKey()
        paramsMap["package_data"] = JSONObject.toJSONString(data)
        paramsMap["to_site_id"] = "pt"

        try {
            val serverUrl = AppContext.getUploadUrl(false) + "app.upload_cartpca"
            val result = ApiClientHolder.getService(FPApiStores::class.java).remoteUpload(serverUrl, paramsMap).execute().body()
            Logger.e("TilesPCUExitFragment", "upload cart - serverUrl: $serverUrl\n result: $result")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only onPhotoEdited does any work; it caches that slot's bitmap on a background thread.
     */
    override fun createSlotListener(): PCUView.SlotListener? {
        return object : PCUView.SlotListener {
            override fun onLayoutChanged(view: PCUView) {
            }

            override fun onSlotClick(view: PCUView, slotName: String) {
            }

            override fun onLoadStart(view: PCUView) {
            }

            override fun onLoadComplete(view: PCUView) {
            }

            override fun onSlotLongClick(view: PCUView, slotName: String) {
            }

            override fun onPhotoEdited(view: PCUView, slotName: String, photoEditHelper: MDPhotoEditHelper) {
                val i = DynamicItemManager.getInstance().getItem(templateId)
                AppContext.getApplication().runInBackground { SlotPhotoCacher.cachePhotoBitmap(i, view, slotName) }
            }
        }
    }

    /**
     * Writes the bitmap shown in a slot into filesDir/ptpcu, the folder prepareCart and the
     * broadcast receiver read.
     */
    object SlotPhotoCacher {
        /**
         * The file is named after the cart item's id, and it is .png when that item's photoUrl is
         * PNG, otherwise .jpg. The method returns quietly in several cases: the slot has no photo,
         * the guid is not in the cart, the slot view or drawable is missing, the drawable is not a
         * BitmapDrawable, or filesDir is null. An existing file is never rewritten. A file that
         * fails mid-write is deleted, so a partial image cannot later be listed in photo_urls.
         */
        fun cachePhotoBitmap(item: DynamicItem, pcuView: PCUView, slotName: String) {
            val photo = item.getPhoto(slotName) ?: return
            val mdCartItem = MDCart.getInstance().findItem(photo.guid) ?: return
            val slotView = pcuView.findPhotoView(slotName)
            val drawable = if (slotView != null) {
                slotView.imageTouchView?.drawable
            } else {
                null
            } ?: return
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap ?: return
                val context = AppContext.getApplication().applicationContext
                val filesDir = context.filesDir ?: return
                val dir = File("${filesDir.absolutePath}/ptpcu")
                if (!dir.exists() || !dir.isDirectory)
                    dir.mkdirs()

                val isPNG = ImageFormat.isPNG(mdCartItem.photoUrl)
                val filePath = "${dir.absolutePath}/${mdCartItem.id}${if (isPNG) ".png" else ".jpg"}"
                val file = File(filePath)
                if (!file.exists()) {
                    file.run {
                        try {
                            FileOutputStream(this).use { fos ->
                                if (isPNG) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG,  100, fos)
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                                }
                                fos.flush()
                            }
                        } catch (e: Exception) {
                            delete()
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * onContinue re-enters the same two-pass cart flow as the continue button. onDismiss flushes
     * TelemetryLogger only when it has pending entries.
     */
    class UploadCartCallback(private val pcuExitFragment: TilesPCUExitFragment) :
        NetworkMonitor {
        override fun onContinue() {
            pcuExitFragment.jumpToPTAndUploadCart()
        }

        override fun onDismiss() {
            if (!TelemetryLogger.getInstance().hasPending()) return
            TelemetryLogger.getInstance().flush()
        }
    }

    lateinit var viewBinding: ExitPageBinding

    companion object {
        @JvmField
        var exitConfirmed: Boolean = false
    }
}
