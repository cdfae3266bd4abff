/*
 * Shows a form built from a template's form JSON under an image preview, and refreshes that
 * preview from the server as the user types. onCreateView moves the base layout's views into a
 * content column and a call-to-action column, builds the form controls, and adds two listeners.
 * The immediate listener writes the form values into the dynamic item as JSON; the debounced one
 * calls loadImagePreview. loadImagePreview looks up a shared ten-entry cache keyed by the form
 * values plus the accessory and product ids. On a miss it requests a preview URL, downloads the
 * image to a local file on an IO thread, caches the path and shows it, and canProceed refuses
 * while that request is in progress.
 */
package com.zalrolix.screens.mydeals.upsell.product.formpcu

import dynamicitem.DynamicItemManager
import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.easytiles.ww.R
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.mydeals.upsell.product.dynamic.page.formview.widget.FormContainerView
import formbuilder.WidgetBuilder
import formbuilder.WidgetFactory
import ig.ImageLoader
import ii.FormModel
import templatemodel.Overlay
import kg.LayoutBinding
import kotlin.math.roundToInt
import org.json.JSONObject
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import api.ApiClientHolder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import device.DeviceUtils
import yj.DrawableFactory
import templates.TemplateManager

class DynamicFormPreviewFragment : DynamicFragment() {

    /**
     * Width-to-height ratio of the preview area: a 1080 px wide screen gives 1080 / 1.4444444 ≈
     * 747.7, which rounds to a height of 748 px.
     */
    private val aspectRatio = 1.4444444f
    /**
     * Stays null when the template has no form JSON; every use goes through ?., so in that case no
     * preview is loaded and canProceed returns false.
     */
    private var formContainer: FormContainerView? = null
    private var ctaContainer: LinearLayout? = null
    private var refreshProgress: View? = null
    private var previewImage: ImageView? = null
    /**
     * Holds the local file path of the last downloaded preview, from the network or the cache;
     * when it is null or empty, showPreview falls back to the template overlay.
     */
    private var imageUrl: String? = null

    /**
     * Only one preview request lives at a time; each new request disposes the previous one, so a
     * late response to older input never overwrites newer input.
     */
    private var requestDisposable: Disposable? = null
    private var keyboardDisposable: Disposable? = null

    /**
     * Looked up from the manager by templateId on every access, so writes go to whatever item the
     * manager holds at that moment.
     */
    val dynamicItem: DynamicItem
        get() = DynamicItemManager.getInstance().getItem(templateId)

    override fun onCreate(savedInstanceState: Bundle?) {
        val w: Activity? = activity
        // Set before super.onCreate; ADJUST_PAN pans the window to keep the focused field visible
        // instead of resizing the layout.
        w?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentFormModel = TemplateManager.getInstance().getFormModel("form_preview_designer")
        formModel = currentFormModel
        // A null base view is passed straight through, and none of the form or layout work below
        // runs.
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState)
        if (fragmentView == null) {
            return null
        }
        // update layout params

        fragmentView.layoutParams?.let {
            // Wrap-content height lets the base view size to its content inside the new scrolling
            // column.
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } ?: run {
            fragmentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // The preview container is as wide as the screen, with its height derived from
        // aspectRatio.
        val bannerWidth = DeviceUtils.getScreenWidth(requireContext())
        previewContainer?.layoutParams?.width = bannerWidth
        previewContainer?.layoutParams?.height = (bannerWidth / aspectRatio).roundToInt()


        // move view
        return fragmentView.findViewById<View>(R.id.layout_ctrls).let { formLayout ->
            (formLayout.parent as ViewGroup).removeView(formLayout)
            (titleView.parent as ViewGroup).removeView(titleView)
            (subtitleView.parent as ViewGroup).removeView(subtitleView)
            (hintView.parent as ViewGroup).removeView(hintView)

            // Each moved view was detached from its old parent first, because addView throws if
            // the child still has a parent.
            val layoutBind = LayoutBinding.inflate(inflater)
            // layout contains preview panel and form layout
            layoutBind.llContent.addView(fragmentView)
            layoutBind.llContent.addView(formLayout)

            // layout contains buttons
            layoutBind.llCtaContainer.addView(hintView)
            // Order here sets the on-screen order: hint, then title, then subtitle.
            layoutBind.llCtaContainer.addView(titleView)
            layoutBind.llCtaContainer.addView(subtitleView)
            ctaContainer = layoutBind.llCtaContainer

            (formLayout as LinearLayout).let {
                // Old controls are cleared so only the generated form container remains in this
                // layout.
                it.removeAllViews()
                val template = TemplateManager.getInstance()
                val accessory = template.getTemplate(templateId)
                // create form controls
                accessory.formJson?.let { formDef ->
                    val builder = FormModel.FormModelBuilder()
                    builder.json = formDef
                    val formArgs = WidgetFactory.WidgetFactoryArgs(this, builder, "")
                    formContainer = WidgetBuilder(formArgs, 2).build(it) as FormContainerView
                    it.addView(formContainer)
                }
                // add change listener for updating the item's form data JSON string
                formContainer?.setContentChangeListener { _, _ ->
                    formContainer?.updateEnableStates()
                    // Entries with an empty key are dropped: {"": x, "name": "A"} becomes {"name":
                    // "A"}. Any change also resets confirmed to false, so an edited form has to be
                    // confirmed again.
                    val formData = formContainer?.getFormData()?.filterKeys { key ->
                        key.isNotEmpty()
                    }
                    formData?.let {
                        dynamicItem.formJson = JSONObject(formData).toString()
                        viewModel?.confirmed?.value = false
                    }
                }
                // add change listener for reloading the preview image once the input settles
                formContainer?.setContentDebounceChangeListener { _, _ ->
                    loadImagePreview()
                }

                // Enable states and the call-to-action state are applied once before the user
                // enters anything.
                formContainer?.updateEnableStates()
                refreshCtaState(defaultCtaState)

                // hide the call-to-action views while the soft keyboard is open
                val transitionObservable = Observable.create<Boolean> { emitter ->
                    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val visibleFrame = Rect()
                            fragmentView.getWindowVisibleDisplayFrame(visibleFrame)
                            // The keyboard counts as open when the hidden part exceeds half the
                            // root height: with a 2000 px root and a 900 px visible frame, 1100 >
                            // 1000 gives true; with a 1900 px frame, 100 gives false.
                            val diffHeight = fragmentView.rootView.height - visibleFrame.height()
                            val isOpened = diffHeight > fragmentView.rootView.height / 2

                            // Layout passes can still fire after disposal, so nothing is emitted
                            // once the subscription is gone.
                            if (!emitter.isDisposed) {
                                emitter.onNext(isOpened)
                            }
                        }
                    }
                    fragmentView.viewTreeObserver.addOnGlobalLayoutListener(listener)
                    // Disposing the subscription removes the layout listener from the view tree.
                    emitter.setCancellable { fragmentView.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
                }

                // A subscription left from an earlier onCreateView is released before a new one is
                // made.
                keyboardDisposable?.dispose()
                // Layout passes fire often; distinctUntilChanged lets only open/closed transitions
                // change the visibility.
                keyboardDisposable = transitionObservable.distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread()).subscribe { isOpened ->
                        if (isOpened) {
                            ctaContainer?.visibility = View.GONE
                        } else {
                            ctaContainer?.visibility = View.VISIBLE
                        }
                    }

                // errors that reach no subscriber are ignored
                RxJavaPlugins.setErrorHandler { }
                dynamicItem.usesFormPreview = true
            }

            layoutBind.root
        }
    }

    fun loadImagePreview() {
        formContainer?.let {
            refreshCtaState(null)
            val data = it.getFormData()
            val formData = data.filterKeys { key ->
                key.isNotEmpty()
            }
            val template = TemplateManager.getInstance()
            val accessory = template.getTemplate(templateId)
            // The map's toString is the cache key; mutableMapOf keeps insertion order, so the same
            // values added in a different order give a different key.
            val reference = mutableMapOf<String, Any>()

            reference.putAll(formData)
            reference["accessoryId"] = accessory.accessoryId
            reference["productId"] = accessory.productId
            val referenceStr = reference.toString()

            // A cache hit with a non-empty path cancels any request in flight, hides the spinner
            // and shows the cached image at once; an empty cached value falls through to the
            // network.
            PREVIEW_CACHE.get(referenceStr)?.let { url ->
                if (!TextUtils.isEmpty(url)) {
                    requestDisposable?.dispose()
                    hideRefreshProgress()
                    imageUrl = url
                    showPreview()
                    return
                }
            }

            // canProceed reads this visibility, so the user cannot go on while the request runs.
            refreshProgress?.visibility = View.VISIBLE
            refreshCtaState(null)
            requestDisposable?.dispose()

            // The URL request and the image download both run on IO threads; only the resulting
            // local file path is delivered to the main thread.
            requestDisposable = ApiClientHolder.getService(FPApiStores::class.java).getImagePreviewData(reference).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap { previewUrl ->
                downloadImage(previewUrl)
            }.observeOn(AndroidSchedulers.mainThread()).subscribe({ url ->
                imageUrl = url
                // The reference map is unchanged since the key was built, so this key equals
                // referenceStr.
                PREVIEW_CACHE.put(reference.toString(), url)
                showPreview()
                hideRefreshProgress()
            }, {
                // On failure only the spinner is hidden; imageUrl and the shown image keep their
                // previous values.
                hideRefreshProgress()
            })
        }
    }

    /**
     * Glide's submit().get() blocks the IO thread until the file is ready; an exception thrown
     * inside create reaches the subscriber's error branch.
     */
    private fun downloadImage(url: String): Observable<String> {
        return Observable.create<String> { emitter ->
            // fetch the image into a local file before it is shown
            val file = Glide.with(requireContext()).downloadOnly().load(url).submit().get()
            emitter.onNext(file.absolutePath)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
    }

    private fun hideRefreshProgress() {
        refreshProgress?.visibility = View.GONE
        refreshCtaState(null)
    }

    /**
     * Every item is accepted.
     */
    override fun isItemSupported(item: DynamicItem): Boolean {
        return true
    }


    override fun onDestroyView() {
        requestDisposable?.dispose()
        keyboardDisposable?.dispose()
        // Cleared so that setupPreviewView builds a fresh image view for the next view hierarchy.
        previewImage = null
        super.onDestroyView()
    }

    override fun validateAndSubmit(): Boolean {
        // With no preview images, the icon drawable is attached as a file so that submit has an
        // image to send.
        if (dynamicItem.previewImages.isEmpty()) {
            y1Placeholder()
        }
        return submit()
    }

    private fun y1Placeholder() {
        attachFile(DrawableFactory.drawableToFile(requireContext(), R.drawable.icon_fp))
    }

    /**
     * Shows the generated preview image, or the template's overlay image when there is none yet.
     */
    fun showPreview() {
        previewImage?.let {
            // With no downloaded image, the overlay named by the item's layout is shown for the
            // current accessory.
            if (TextUtils.isEmpty(imageUrl)) {
                val template = TemplateManager.getInstance()
                val accessory = template.getTemplate(templateId)
                val item: DynamicItem = dynamicItem
                val pt = TemplateManager.getInstance().getLayout(item.templateId, item.layoutId)
                val pcl: Overlay = TemplateManager.getInstance().getOverlay(pt.overlay, accessory)
                ImageLoader.getInstance().loadImage(it, pcl.url)
            } else {
                // The current drawable is used as the placeholder, so the old image stays visible
                // until the new one loads.
                Glide.with(ImageLoader.getInstance().context).load(imageUrl).placeholder(it.drawable).into(it)
            }
        }
    }


    override fun setupPreviewView(previewHeight: Int, previewWidth: Int, hires: Boolean) {

        // Views are built only on the first call for each view. Later calls leave the existing image and
        // progress views untouched.
        previewImage?.let {
        } ?: run {
            previewImage = ImageView(requireContext())
            previewImage!!.scaleType = ImageView.ScaleType.FIT_CENTER
            previewImage!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            (previewContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { parm ->
                parm.topMargin = DeviceUtils.dp2px(5f)
            }

            // The container is emptied, then it gets the image and then the progress view, which
            // is added last and so is drawn on top of the image.
            previewContainer.removeAllViews()
            previewContainer.addView(previewImage)

            // Shows the overlay or the last image right away, before any request.
            showPreview()


            refreshProgress = LayoutInflater.from(context).inflate(R.layout.md_view_iseeme_loading, previewContainer, false)
            previewContainer.addView(refreshProgress)
            refreshProgress?.visibility = View.GONE
            refreshCtaState(null)

            // The first load runs only if the form already exists and every field is valid.
            formContainer?.let {
                if (it.areAllValid()) {
                    loadImagePreview()
                }
            }

        }
    }

    override fun canProceed(isAdd: Boolean, useDefaultText: Boolean, isEditor: Boolean): Boolean {
        return formContainer?.let {
            // Goes on only when the form is valid and no preview request is in progress. A missing
            // progress view counts as idle, and a missing form never goes on.
            it.areAllValid() && (refreshProgress?.visibility ?: View.GONE) != View.VISIBLE
        } ?: run {
            false
        }
    }


    companion object {
        /**
         * Shared by all instances through the companion object; it holds up to ten keys, evicts
         * the least recently used, and maps each key to a local file path.
         */
        private val PREVIEW_CACHE = LruCache<String, String>(10)
    }
}
