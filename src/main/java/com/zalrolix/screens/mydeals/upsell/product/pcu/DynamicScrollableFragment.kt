/*
 * Shows an editable form beside a paged book-style preview and rebuilds that preview from the
 * server whenever the form settles. onCreateView moves the base views into a LayoutBinding layout
 * and wires the form listeners; setupPreviewView resolves the template overlay and creates the
 * preview view once; debounced form changes go through refreshPreviews to a partial and a full
 * requestPreviews call. Accepted responses update previewData and the preview view's page list,
 * and onBindViewHolder then lays out each page as cover, flat image or inside spread. The shared
 * state is overlay, previewView and previewData, so the binders depend on setupPreviewView and a
 * finished request having run first.
 */
package com.zalrolix.screens.mydeals.upsell.product.pcu

import dynamicitem.DynamicItemManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import bh.SkuManager
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.changelayout.ChangeLayoutPreviewView
import com.zalrolix.screens.changelayout.LayoutChangeHandler
import com.zalrolix.screens.changelayout.PreviewListener
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.CoverSelectorView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.FormContainerView
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.view.ISeeMeShadowImageView
import di.JsonUtils
import androidx.activity.result.contract.ActivityResultContracts
import ig.ImageLoadTarget
import ig.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import templatemodel.Overlay
import kg.LayoutBinding
import ki.FlipTransform
import ki.ISeeMePreviewData
import ki.PageTransform
import ki.PreviewImage
import ki.StringMapUtils
import kotlin.math.roundToInt
import android.graphics.Rect
import android.view.ViewTreeObserver
import org.json.JSONObject
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import formbuilder.WidgetBuilder
import formbuilder.WidgetFactory
import ii.FormModel
import io.reactivex.rxjava3.schedulers.Schedulers
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import api.ApiClientHolder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import device.DeviceUtils
import color.ColorParser
import yi.CoverDownloader
import yi.ISeeMeViewHolder
import yj.DrawableFactory
import templates.TemplateManager

/**
 * Passed to previewView.setup as both handler and listener, so the preview view calls back into
 * onCreateViewHolder and onBindViewHolder for its pages.
 */
class DynamicScrollableFragment : DynamicFragment(), LayoutChangeHandler<ISeeMeViewHolder>, PreviewListener<ISeeMeViewHolder> {

    /**
     * Created once in setupPreviewView and null before that. Its data list holds one string per
     * page: "" for the cover slot, page numbers as text, a hint image URL, or BACK.
     */
    private var previewView: ChangeLayoutPreviewView<String, ISeeMeViewHolder>? = null
    /**
     * Last preview response accepted on the main thread. Its params field holds the form map that
     * produced it, and requestPreviews uses that to decide whether a later response replaces it.
     */
    private var previewData: ISeeMePreviewData? = null
    /**
     * Shown while a full request runs and hidden on success or error; partial requests never
     * change it.
     */
    private var loadingView: View? =  null


    private var ctaContainer: LinearLayout? = null
    private var formContainer: FormContainerView? = null
    /**
     * Set only by the position-0 cover load in bindCoverItem.
     */
    private var coverBitmap: Bitmap? =  null

    /**
     * Resolved in setupPreviewView. The presence of the "inside_position" and "static_imgs" keys
     * in its layoutJson decides whether the binders use computed geometry and remote images or
     * fixed scales and bundled drawables.
     */
    private var overlay = null as Overlay?

    private var fullPreviewRequest: Disposable? = null
    /**
     * refreshPreviews disposes both requests before starting a new pair, so a response from an
     * older form state cannot land after a newer one; onDestroy disposes them too.
     */
    private var partialPreviewRequest: Disposable? = null
    /**
     * Keyboard-visibility subscription tied to the current content view; it is replaced in
     * onCreateView and disposed in onDestroyView.
     */
    private var groupLayoutSubscription: Disposable? = null
    /**
     * Form values with empty keys removed. Both requests of one refresh receive this same map
     * instance, which the identity check in requestPreviews relies on.
     */
    private var nonEmptyFormData: MutableMap<String, Any?>? = null

    private var activityLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Width-to-height ratio of the preview area; onCreateView divides the screen width by it.
     */
    private val previewAspectRatio = 1.4444444f

    private val TAG = "DynamicScrollableFragme"
    /**
     * Screen name sent with every tracked timing and error event.
     */
    private val SCREEN = "iseeme_designer"
    /**
     * Page-list marker appended when the response asks for a back page; onBindViewHolder binds it
     * through bindCoverItem like the cover.
     */
    private val BACK = "back"

    companion object {
        /**
         * Used in onBindViewHolder both as a zero margin and as a multiplier, so those offset
         * terms always come out as 0.
         */
        const val NO_VALUE = 0
        
        // Helper for bindCoverItem and onBindViewHolder: fits the view into the spread area given by the overlay JSON
        fun layoutScaledImage(view: ImageView, holder: ISeeMeViewHolder, json: org.json.JSONObject) {
            // The cast holds because the holder views sit in the RelativeLayout built in
            // onCreateViewHolder, whose addView converts plain params into margin-capable ones.
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Missing keys default to a 1:1 spread, a full-size box (scale 1.0) and zero offsets,
            // so an empty JSON fills the fitted box.
            val spreadWidth = json.optInt("spread_width", 1)
            val spreadHeight = json.optInt("spread_height", 1)
            val scaleWidth = json.optDouble("scale_width", 1.0)
            val scaleHeight = json.optDouble("scale_height", 1.0)
            val scaleX = json.optDouble("scale_x", 0.0)
            val scaleY = json.optDouble("scale_y", 0.0)
            
            // Reads the explicit pixel size onBindViewHolder assigns to backImage before calling
            // any binder.
            val lp = holder.backImage.layoutParams
            val w = lp.width.toFloat()
            val h = lp.height.toFloat()
            val sw = spreadWidth.toFloat()
            val sh = spreadHeight.toFloat()
            
            // Fits a box of ratio spread_width:spread_height inside backImage. Example: backImage
            // 1000x800 with a 2:1 spread gives 1.25 <= 2, so width limits. The box is 1000x500,
            // centred with a top offset of (800-500)/2 = 150, and scale_width 0.5 with scale_x 0.5
            // gives a 500 px wide view starting 500 px in.
            if (w / h <= sw / sh) {
                val f = w
                val f2 = sh / sw
                val f3 = f * f2
                params.width = (scaleWidth * f).toInt()
                params.height = (scaleHeight * f3).toInt()
                params.setMarginStart((f * scaleX).toInt())
                // Offset inside the box plus the vertical centring gap; the else branch instead
                // centres horizontally.
                params.topMargin = (f3 * scaleY + (lp.height - f3) / 2).toInt()
                view.layoutParams = params
            } else {
                val f = h
                val f2 = sw / sh
                val f3 = f * f2
                params.width = (scaleWidth * f3).toInt()
                params.height = (scaleHeight * f).toInt()
                params.setMarginStart((f3 * scaleX + (lp.width - f3) / 2).toInt())
                params.topMargin = (scaleY * f).toInt()
                view.layoutParams = params
            }
            
            // Clears the scale, padding and translation that the fallback branches of
            // bindCoverItem and onBindViewHolder put on the same views, so only the computed
            // params decide placement.
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.scaleX = 1.0f
            view.scaleY = 1.0f
            view.setPadding(0, 0, 0, 0)
            view.translationY = 0f
        }
    }

    /**
     * Binds the cover (position 0) or the back page: previewData.cover is drawn into shadowImage,
     * mirrored according to FlipTransform(position == 0), under a side-specific crease overlay.
     * Expects previewData and its cover to be set.
     */
    private fun bindCoverItem(
        holder: ISeeMeViewHolder,
        position: Int
    ) {

        // With inside_position, both images get the computed box; the shadow image then grows by 5
        // dp in each direction and both get 5 dp of bottom padding.
        overlay?.layoutJson?.optJSONObject("inside_position")?.let { json ->
            val margin = DeviceUtils.dp2px(5f)
            holder.shadowImage.drawShadow = true
            holder.backImage.setImageBitmap(null)
            layoutScaledImage(holder.shadowImage, holder, json)
            holder.shadowImage.scaleType = ImageView.ScaleType.FIT_CENTER
            layoutScaledImage(holder.creaseImage, holder, json)
            holder.creaseImage.scaleType = ImageView.ScaleType.CENTER_INSIDE

            holder.shadowImage.layoutParams.width += margin
            holder.shadowImage.layoutParams.height += margin
            holder.shadowImage.setPadding(0, 0, 0, margin)
            holder.creaseImage.setPadding(0, 0, 0, margin)
        } ?: run {
            val margin = DeviceUtils.dp2px(5f)
            holder.creaseImage.scaleX = 0.875f
            holder.creaseImage.scaleY = 0.88f
            holder.creaseImage.setPadding(0, 0, 0, margin)
            holder.shadowImage.scaleX = 0.9f
            holder.shadowImage.scaleY = 0.9f
            holder.shadowImage.translationY = 0f
            holder.shadowImage.drawShadow = true
            holder.shadowImage.setPadding(0, 0, 0, margin)
            holder.shadowImage.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.backImage.setImageBitmap(null)
        }

        // static_imgs supplies remote crease images, shadow_cover for position 0 and shadow_back
        // for any other position; without it the bundled left and right crease drawables are used.
        overlay?.layoutJson?.optJSONObject("static_imgs")?.let {
            if (position == 0)
                ImageLoader.getInstance()
                    .display(holder.creaseImage, it.optString("shadow_cover"))
            else
                ImageLoader.getInstance()
                    .display(holder.creaseImage, it.optString("shadow_back"))
        } ?: run {
            if (position == 0)
                holder.creaseImage.setImageResource(R.drawable.md_iseeme_crease_left)
            else
                holder.creaseImage.setImageResource(R.drawable.md_iseeme_crease_right)
        }

        // Glide takes the ImageLoader.Request as its model, and ImageLoadTarget hands the bitmap
        // to the listener below, which also stores it in coverBitmap for the cover position only.
        val request = ImageLoader.Request(previewData!!.cover!!.url)
        Glide.with(requireContext())
            .asBitmap()
            .load(request)
            .dontAnimate()
            .transform(FlipTransform(position == 0))
            .into(
                ImageLoadTarget(object :
                    SimpleImageLoadingListener() {
                    override fun onLoadingComplete(
                        imageUri: String?,
                        view: View?,
                        loadedImage: Bitmap?
                    ) {
                        holder.shadowImage.setImageBitmap(loadedImage)
                        if (position == 0)
                            coverBitmap = loadedImage
                    }
                }, request)
            )

    }

    /**
     * Shows the page entry as one flat image filling backImage's size and resets every transform,
     * padding and crease image set by the other binding paths. The local named previewData is the
     * preview view, whose data list supplies the URL.
     */
    private fun bindPreviewItem(holder: ISeeMeViewHolder, position: Int) {
        val previewData = previewView ?: return
        val url = previewData.data[position]
        holder.shadowImage.setImageBitmap(null)
        holder.shadowImage.drawShadow = false
        holder.shadowImage.scaleType = ImageView.ScaleType.FIT_CENTER
        (holder.shadowImage.layoutParams as ViewGroup.MarginLayoutParams).run {
            width = holder.backImage.layoutParams.width
            height = holder.backImage.layoutParams.height
            setMarginStart(0)
            topMargin = 0
            holder.shadowImage.layoutParams = (this)
        }
        holder.shadowImage.scaleX = 1f
        holder.shadowImage.scaleY = 1f
        holder.shadowImage.setPadding(0, 0, 0, 0)
        holder.shadowImage.translationY = 0f
        holder.creaseImage.scaleX = 1f
        holder.creaseImage.scaleY = 1f
        holder.creaseImage.setPadding(0, 0, 0, 0)
        holder.creaseImage.setImageBitmap(null)
        holder.backImage.setImageBitmap(null)

        ImageLoader.getInstance().display(holder.shadowImage, url)
    }

    /**
     * Called from setupPreviewView for custom previews and from the debounced form listener; it
     * does nothing before onCreateView assigns formContainer.
     */
    private fun refreshPreviews() {
        val formContainer = formContainer ?: return
        // Refreshes the call-to-action enabled state before the network work starts.
        updateValidity(null)
        val validData = formContainer.getFormData().filter { (key, _) ->
            key.isNotEmpty()
        }
        nonEmptyFormData = validData.toMutableMap()
        partialPreviewRequest?.dispose()
        fullPreviewRequest?.dispose()

        // Both calls get the same map instance; the partial one is started first.
        partialPreviewRequest = requestPreviews(nonEmptyFormData!!, partial = true)
        fullPreviewRequest = requestPreviews(nonEmptyFormData!!, partial = false)
    }

    /**
     * Builds three stacked full-size layers in a centred RelativeLayout. The addView order sets
     * drawing order: backImage at the bottom, shadowImage in the middle and creaseImage on top.
     */
    override fun onCreateViewHolder(parent: ViewGroup): ISeeMeViewHolder {
        val shadowImage = ISeeMeShadowImageView(requireContext())
        shadowImage.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        shadowImage.scaleType = ImageView.ScaleType.FIT_CENTER

        val backImage = ImageView(context)
        backImage.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        backImage.scaleType = ImageView.ScaleType.FIT_CENTER

        val creaseImage = ImageView(context)
        creaseImage.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        creaseImage.scaleType = ImageView.ScaleType.FIT_CENTER
        val container = RelativeLayout(parent.context)
        container.gravity = Gravity.CENTER
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.addView(backImage)
        container.addView(shadowImage)
        container.addView(creaseImage)
        return ISeeMeViewHolder(container, backImage, shadowImage, creaseImage)
    }

    /**
     * Sends the form values plus sku and partial flags, parses the response into ISeeMePreviewData
     * and downloads the needed images in parallel. It then applies the result on the main thread
     * and returns the Disposable that refreshPreviews uses for cancellation.
     */
    private fun requestPreviews(data: Map<String, Any?>, partial: Boolean): Disposable {
        val startTime = System.currentTimeMillis()

        val variableParams = data.toMutableMap()
        // Nested map values are sent as JSON text, so a value {b=1} goes out as {"b":1}.
        variableParams.replaceAll { _, v ->
            if (v is Map<*, *>) JSONObject(v).toString() else v
        }
        if (!partial)
            loadingView?.visibility = View.VISIBLE

        val service = ApiClientHolder.getService(FPApiStores::class.java)
        return service.getISeeMePreviewData(
            variableParams.toMutableMap().apply {
                // The sku is the key of the first configured SKU entry; the response is read back
                // under the same key.
                put("sku", SkuManager.getInstance().config.skuList.first().key)
                put("partial", partial)
            },
        ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap {
            // A false result throws into the error callback, so API time is tracked only for
            // successful calls.
            if (!it.optBoolean("result")) throw Exception("api error")
            else trackTimeEvent("iseeme_preview_api", System.currentTimeMillis() - startTime, partial)
            // A missing data object or sku entry throws inside flatMap and ends in the error
            // callback as well.
            val productData = it.optJSONObject("data")?.run {
                optJSONObject(SkuManager.getInstance().config.skuList.first().key)
            }!!

            val tempData = ISeeMePreviewData(
                cover = PreviewImage.parse(productData.optJSONObject("cover")),
                spread = PreviewImage.parse(productData.optJSONObject("spread")),
                inside = PreviewImage.parse(productData.optJSONObject("inside")),
                pages = if (productData.optJSONArray("show_page") == null) listOf( 1, 2, 3, 4, 5, 6) else {
                    val jsonArray = productData.optJSONArray("show_page")!!
                    (0 until jsonArray.length()).map { index ->
                        jsonArray.getInt(index)
                    }
                },
                showBackPage = productData.optBoolean("show_back_page", false),
                hintImageUrl = productData.optString("hint_image_url"),
                showHintPage = productData.optBoolean("show_hint_page", false)

            )
            val downloadList = mutableListOf<Observable<*>>()

            // A partial request with a cover downloads only the cover. Any other case downloads
            // the inside and spread images, if present, and zip emits tempData once all downloads
            // deliver; one failing download fails the whole request.
            when {
                tempData.cover != null && partial -> {
                    downloadList.add(
                        downloadImage(
                            ImageLoader.Request(tempData.cover!!.url),
                            partial, "iseeme_preview_download_cover"
                        )
                    )

                    Observable.zip(
                        downloadList
                    ) { tempData }
                }

                else -> {
                    tempData.inside?.let {
                        downloadList.add(
                            downloadImage(
                                ImageLoader.Request(it.url),
                                partial, "iseeme_preview_download_inside"
                            )
                        )
                    }

                    tempData.spread?.let {
                        downloadList.add(
                            downloadImage(
                                ImageLoader.Request(it.url, 0),
                                partial
                            )
                        )
                    }
                    // zip over an empty list would emit nothing, so the data is emitted directly
                    // when there is nothing to download.
                    if (downloadList.isEmpty()) Observable.just(tempData)
                    else Observable.zip(
                        downloadList
                    ) {  tempData}
                }
            }

        }.observeOn(AndroidSchedulers.mainThread()).subscribe({ data2 ->
            if (isDetached) return@subscribe
            trackTimeEvent("iseeme_preview_all", System.currentTimeMillis() - startTime, partial)
            if (!partial)
                loadingView?.visibility = View.GONE
            // A full response for form values equal to those already shown keeps the cover of the
            // shown data, for example the cover from the partial response of the same refresh.
            data2.params = data
            if (previewData != null && !partial && previewData!!.params == data2.params) {
                data2.cover = previewData!!.cover
            }
            // Partial results only refresh when they belong to a different request than the shown one
            if (data2.params !== previewData?.params || !partial) {
                previewData = data2
                // The page count is half the inside page count plus one, or derived from pages
                // when there is no inside. For example, 10 inside pages give 6, and 6 pages
                // without inside give (12-2)/2+1 = 6.
                val count =
                    (data2.inside?.pageCount ?: (data2.pages.size * 2 - 2)) / 2 + 1
                var list =
                    (data2.pages.map {
                        it.toString()
                    }.toMutableList())
                // Extra page numbers are cut off: pages 1..8 with a count of 6 keep "1".."6", and
                // the list becomes "", "1".."6", then the optional hint URL and BACK.
                if (list.size > count) {
                    list = list.subList(0, count)
                }
                list.add(0, "")
                if (data2.showHintPage) {
                    list.add(data2.hintImageUrl ?: "")
                }
                if (data2.showBackPage) {
                    list.add(BACK)
                }
                // Full results keep the reader on the current page; partial results show the
                // overlay's preview list from page 0 and never use the computed list.
                val currentPage = previewView?.currentPosition ?: 0
                if (partial) {
                    val layout = overlay?.previewList ?: emptyList()
                    previewView?.setLayoutData(layout)
                    previewView?.currentPosition = 0
                }
                else {
                    previewView?.setLayoutData(list)
                    previewView?.currentPosition = currentPage
                }
            }
        }, {
            // Only full requests own the loading view; every failure is tracked with its message
            // and the partial flag.
            if (!partial)
                loadingView?.visibility = View.GONE
            trackTimeErrorEvent("iseeme_preview_error", it.message ?: "preview error", partial)
        }
        )
    }

    /**
     * Converts milliseconds to seconds: 2350 becomes "2.35", sent as "2.35  true" with two spaces
     * before the flag.
     */
    private fun trackTimeEvent(name: String, time: Long, isPartial: Boolean) {
        val seconds = (time / 1000f).toString()
        EventTracker.getInstance().track(name, SCREEN, seconds + "  " + isPartial)
        Log.d(TAG, "trackTimeEvent: $name: $seconds")
    }

    private fun trackTimeErrorEvent(name: String, message: String, isPartial: Boolean) {
        EventTracker.getInstance().track(name, SCREEN, message + "  " + isPartial)
        Log.d(TAG, "trackTimeEvent: $name: $message")
    }

    /**
     * Wraps CoverDownloader as an Observable subscribed on the io scheduler, so each download that
     * requestPreviews zips runs on its own io worker.
     */
    private fun downloadImage(
        request: ImageLoader.Request,
        isPartial: Boolean,
        trackEventName: String? = null
    ): Observable<out Any> {
       return Observable
            .create(
                CoverDownloader(
                    this@DynamicScrollableFragment,
                    request,
                    trackEventName,
                    isPartial
                )
            )
            .subscribeOn(Schedulers.io())

    }

    /**
     * Sizes backImage to the preview view's width and its recycler height first, because
     * layoutScaledImage and bindPreviewItem read that size. With inside data, position 0 and BACK
     * bind as cover, entries longer than six characters such as image URLs bind flat, and short
     * page strings such as "3" bind as an inside spread page.
     */
    override fun onBindViewHolder(holder: ISeeMeViewHolder, position: Int, isCover: Boolean) {
        val h = holder
        previewView?.let { previewView ->
            h.backImage.layoutParams?.width = previewView.width
            h.backImage.layoutParams?.height = previewView.recyclerView.height
        }
        if (previewData?.inside != null) {
            val url = previewView?.data?.get(position) ?: ""
            if (previewView == null) return
            when {
                position == 0 || TextUtils.equals(url, BACK) -> {
                    bindCoverItem(
                        h,
                        position
                    )
                }
                url.length > 6 -> {
                    bindPreviewItem(h, position)
                }
                else -> {
                    // With geometry, the page image gets the scaled box, while the crease image
                    // fills the whole fitted spread. For backImage 1000x800 and a 2:1 spread, that
                    // is 1000x500 at top 150.
                    val positionInfo = overlay?.layoutJson?.optJSONObject("inside_position")
                    positionInfo?.let {
                        layoutScaledImage(h.shadowImage, h, it)
                        val params = h.creaseImage.layoutParams as ViewGroup.MarginLayoutParams
                        val width = it.optInt("spread_width", 1)
                        val height = it.optInt("spread_height", 1)
                        val areaWidth = h.backImage.layoutParams.width
                        val areaHeight = h.backImage.layoutParams.height
                        val sw = width.toFloat()
                        val sh = height.toFloat()
                        if (areaWidth.toFloat() / areaHeight.toFloat() <= sw / sh) {
                            val f2 = sh / sw * areaWidth
                            params.width = areaWidth
                            params.height = (f2 * 1).toInt()
                            params.setMarginStart((NO_VALUE))
                            params.topMargin = (f2 * NO_VALUE + (h.backImage.layoutParams.height - f2) / 2).toInt()
                            h.creaseImage.layoutParams = params
                        } else {
                            val f2 = areaHeight * (sw / sh)
                            params.width = (f2 * 1).toInt()
                            params.height = areaHeight
                            params.setMarginStart((f2 * NO_VALUE + (h.backImage.layoutParams.width - f2) / 2).toInt())
                            params.topMargin = 0
                            h.creaseImage.layoutParams = params
                        }
                        h.creaseImage.scaleType = ImageView.ScaleType.FIT_XY
                        h.creaseImage.scaleX = 1f
                        h.creaseImage.scaleY = 1f
                        h.creaseImage.setPadding(0, 0, 0, 0)
                        h.creaseImage.translationY = 0f
                    } ?: run {
                        h.shadowImage.translationY = -DeviceUtils.dp2px(4f).toFloat()
                        h.shadowImage.scaleX = 0.875f
                        h.shadowImage.scaleY = 0.88f
                        h.shadowImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    }

                    h.shadowImage.drawShadow = false
                    // Spine overlay from static_imgs shadow_inside, or the bundled spine shadow
                    // drawable.
                    overlay?.layoutJson?.optJSONObject("static_imgs")?.let {
                        ImageLoader.getInstance().display(h.creaseImage, it.optString("shadow_inside"))
                    } ?: run {
                        h.creaseImage.setImageResource(R.drawable.md_iseeme_spine_shadow)
                    }
                    h.creaseImage.scaleX = 1f
                    h.creaseImage.scaleY = 1f
                    h.creaseImage.setPadding(0, 0, 0, 0)
                    // The page string is parsed as a number and PageTransform receives it
                    // zero-based, so "3" selects index 2 out of the inside image's page count.
                    val spreadIndex = previewView?.data?.get(position)?.toInt() ?: 1
                    // The spread image is the background layer, and the inside image, cut by
                    // PageTransform, is drawn over it.
                    Glide.with(requireContext())
                        .load(ImageLoader.Request(previewData!!.spread!!.url,  0))
                        .into(h.backImage)
                    Glide.with(requireContext())
                        .load(ImageLoader.Request(previewData!!.inside!!.url))
                        .dontAnimate()
                        .transform(PageTransform(spreadIndex -1, previewData!!.inside!!.pageCount))
                        .into(h.shadowImage)
                }
            }
        } else {
            // Without inside data, only position 0 with an available cover uses the cover path;
            // every other page binds flat.
            if (previewData == null || previewData!!.cover == null || position != 0) {
                bindPreviewItem(holder, position)
            } else {
                bindCoverItem(holder, position)
            }
        }
    }

    /**
     * Runs its body only while previewView is null. It resolves the overlay from template, layout
     * and overlay spec, fills the preview container with the preview view and a loading view on
     * top, and then requests previews for custom previews or hides the loader otherwise.
     */
    override fun setupPreviewView(h: Int, w: Int, isCustom: Boolean) {
        if (previewView == null) {
            val item = DynamicItemManager.getInstance().getItem(templateId)

            val currentTemplate = TemplateManager.getInstance().getTemplate(templateId);
            val layoutSpec = TemplateManager.getInstance().getLayout(templateId, item.layoutId)
            val currentOverlay = TemplateManager.getInstance().getOverlay(layoutSpec.overlay, currentTemplate);
            this.overlay = currentOverlay

            previewView =
                ChangeLayoutPreviewView<String, ISeeMeViewHolder>(requireContext()).apply {
                    setup(this@DynamicScrollableFragment, this@DynamicScrollableFragment) { 0 }
                    setLayoutData(currentOverlay.previewList)
                }
            val params = (previewContainer.layoutParams as? ViewGroup.MarginLayoutParams)
            params?.topMargin = 0
            previewContainer.removeAllViews()
            previewContainer.addView(previewView)
            loadingView =
                LayoutInflater.from(context).inflate(R.layout.md_view_iseeme_loading, previewContainer, false)
            previewContainer.addView(loadingView)

            // Apply the builder's background color if present
            formModel?.builder?.let { builder ->
                builder.backgroundColor?.let { bgColor ->
                    if (bgColor.isNotEmpty()) {
                        // The same builder colour is applied to both the preview view and its
                        // container.
                        previewView?.setPreviewBackgroundColor(ColorParser.colorWithHexString(bgColor))
                        previewContainer?.setBackgroundColor(ColorParser.colorWithHexString(bgColor))
                    }
                }
            }

            if (isCustomPreview) {
                refreshPreviews()
            } else {
                loadingView?.visibility = View.GONE
            }
        }
    }


    /**
     * Enables the call to action only when the form container exists and reports every field
     * valid; without a container the state is false.
     */
    fun updateValidity(view: View?) {
        refreshCtaState(formContainer?.areAllValid() ?: false)
    }

    /**
     * Runs in order: cover-size check, form JSON save, fallback image attach, ready flag, submit.
     * A missing cover size shows the field's error message in an alert and returns false before
     * anything is saved.
     */
    override fun validateAndSubmit(): Boolean {
        val currentItem = DynamicItemManager.getInstance().getItem(templateId)

        formContainer?.let {
            // Only direct children of the form container are searched, and the first
            // CoverSelectorView wins.
            val cover = it.children.firstOrNull { it is CoverSelectorView } as CoverSelectorView?
            cover?.let {
                val coverSize = it.formValue.toString()
                if (coverSize.isNotEmpty()) {
                    TemplateManager.getInstance().selectValue(coverSize)
                } else {
                    val alert = AlertDialog.Builder(it.context)
                    alert.setMessage(it.params.errorMessage ?: "")
                        .setPositiveButton(it.context.getString(R.string.TXT_OK), null)
                        .create().show()
                    return false
                }
            }
        }


        formContainer?.let {
            val validFormData = it.getFormData().filter { entry ->
                entry.key.isNotEmpty()
            }
            // Stores the form as a JSON string with empty keys dropped, using the same filter as
            // refreshPreviews.
            currentItem.formJson = (JSONObject(validFormData).toString())
        }

        // An item without preview images gets the bundled icon drawable attached as a file.
        if (currentItem.previewImages.isEmpty())
            attachFile(
                DrawableFactory.drawableToFile(
                    requireContext(),
                    R.drawable.icon_fp
                )!!
            )
        currentItem.ready = true
        return submit()
    }

    fun isDesignerSkippable() = false

    /**
     * Every dynamic item is accepted.
     */
    override fun isItemSupported(item: DynamicItem) = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Resize mode is requested before the base onCreate, so the window shrinks for the
        // keyboard, which the visibility check in onCreateView measures.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The scrollable designer form model is assigned before the base implementation builds its
        // content view.
        currentFormModel = TemplateManager.getInstance().getFormModel("scrollable_designer")
        formModel = currentFormModel
        val contentView = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        if (contentView.layoutParams == null) {
            contentView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        } else {
            // The content view now sits in the new layout column, so its height wraps its content.
            contentView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Example: a 1080 px screen gives 1080 / 1.4444444 ≈ 748 px of preview height plus the
        // indicator height.
        val fpWidth = DeviceUtils.getScreenWidth(requireContext())
        previewContainer?.layoutParams?.width = fpWidth
        previewContainer?.layoutParams?.height =
            (fpWidth / previewAspectRatio).roundToInt() + (resources.getDimension(R.dimen.preview_indicator_height)).toInt()

        // A view can have only one parent, so controls, title and subtitle are detached before
        // being added to the new layout.
        val controls = contentView.findViewById<View>(R.id.layout_ctrls)
        (controls.parent as ViewGroup).removeView(controls)
        (titleView.parent as ViewGroup).removeView(titleView)
        (subtitleView.parent as ViewGroup).removeView(subtitleView)

        val contents = LayoutBinding.inflate(inflater)

        contents.llContent.addView(contentView)
        contents.llContent.addView(controls)
        contents.llCtaContainer.addView(titleView)
        contents.llCtaContainer.addView(subtitleView)

        ctaContainer = contents.llCtaContainer
        // the form controls come from the template's form
        TemplateManager.getInstance().getTemplate(templateId).formJson?.let { form ->
            (controls as ViewGroup).addView(WidgetBuilder(WidgetFactory.WidgetFactoryArgs(this, FormModel.FormModelBuilder(form), ""), 2).build(controls))
        }
        formContainer = controls.findViewById(R.id.form_container)
        // Every change updates enable states and validity immediately, while the debounced
        // listener below triggers the network refresh.
        formContainer?.setContentChangeListener { container, view ->
            formContainer?.updateEnableStates()
            updateValidity(hintView)
        }
        formContainer?.setContentDebounceChangeListener { container, view ->
            refreshPreviews()
        }
        formContainer?.updateEnableStates()

        updateValidity(hintView)

        // the call to action is hidden while the soft keyboard covers more than half the screen
        val groupLayoutObservable =
            Observable.create<Boolean> { emitter ->
                val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                    val frame = Rect()
                    contentView.getWindowVisibleDisplayFrame(frame)
                    // Reports true when more than half the root height is hidden: a root of 2000
                    // px with a visible frame of 900 px gives 1100 > 1000.
                    if (!emitter.isDisposed) emitter.onNext(contentView.rootView.height - frame.height() > contentView.rootView.height / 2)
                }
                contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                // Disposing the subscription removes the global layout listener.
                emitter.setCancellable { contentView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener) }
            }
        groupLayoutSubscription?.dispose()
        // distinctUntilChanged makes the call to action change visibility only when the keyboard
        // state flips.
        groupLayoutSubscription = groupLayoutObservable
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { ctaContainer?.visibility = if (it) View.GONE else View.VISIBLE }

        // Apply the builder's background color if present
        formModel?.builder?.let { 
            it.backgroundColor?.let { bgColor ->
                if (bgColor.isNotEmpty()) {
                    previewContainer.setBackgroundColor(ColorParser.colorWithHexString(bgColor))
                }
            }
        }

        // Undeliverable Rx errors are ignored
        RxJavaPlugins.setErrorHandler {}
        // The result callback is empty, so launches through this launcher ignore their results.
        val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
        this.activityLauncher = activityLauncher

        previewContainer?.addView(
            ImageView(requireContext()).apply {
                id = R.id.rv_pager
            }
        )

        val currentItem =
            DynamicItemManager.getInstance().getItem(templateId)
        // The item is marked ready as soon as the view is built; validateAndSubmit sets it again
        // before submitting.
        currentItem.ready = true

        if (!isCustomPreview) {
            // preload sample overlay 
            val item = formModel?.let { model -> model.builders["add_gift_box_po"] }
            val json = item?.json
            val targetSkuMap = if (json == null) emptyMap<String, String>() else JsonUtils.optStringMap(json, "target_skus") ?: emptyMap<String, String>()
            val selectSku = currentSelection().key
            val revertSkusMap = StringMapUtils.revertStringMap(targetSkuMap)
            // The selection is looked up in the map returned by StringMapUtils.revertStringMap,
            // falling back to the selected key itself.
            val targetSku = revertSkusMap[selectSku] ?: selectSku
            var overlayUrl = null as String?
            if (json != null) {
                json.optJSONObject("overlay_url")?.let { overlayUrls ->
                    overlayUrl = overlayUrls.optString(targetSku)
                }
            }
            if (overlayUrl != null) {
                MDResourceHelper.preloadImage(overlayUrl)
            }

            // preload sample image
            if (item != null) {
                item.json?.let { json ->
                    json.optString("sample_url").let { sampleUrl ->
                        MDResourceHelper.preloadImage(sampleUrl)
                    }
                }
            }
        }

        val bddView = contents.root

        return bddView
    }

    override fun onDestroyView() {
        // Disposing removes the layout listener from the view tree being destroyed.
        groupLayoutSubscription?.dispose()
        groupLayoutSubscription = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Preview requests are cancelled only when the fragment is destroyed, so they outlive a
        // destroyed view.
        partialPreviewRequest?.dispose()
        fullPreviewRequest?.dispose()
    }

}
