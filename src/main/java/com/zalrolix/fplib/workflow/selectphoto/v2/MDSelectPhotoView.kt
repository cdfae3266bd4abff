/*
 * Shows the photo picker as a half-screen panel by wrapping a BaseSelectPhotoView that initView
 * creates and keeps in mInternalView. Setters store their flag on the inherited fields and also
 * forward it to the inner view, so values set before or after showing both reach it. Until
 * initView has run, every forwarded call does nothing. showSelectPhoto attaches this view to the
 * parent once, configures and mounts the inner view, ties it to the view-tree lifecycle and opens
 * the galleries fragment.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.zalrolix.easytiles.ww.R
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoBottomView
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

class MDSelectPhotoView : SelectPhotoBottomView {

    constructor(context: Context): super(context)
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet)
    constructor(context: Context, fragmentManager: FragmentManager, isProdProject: Boolean, behavior: ISelectPhotoBottomViewBehavior?)
            : super(context, fragmentManager, isProdProject, behavior)
    constructor(context: Context, fragmentManager: FragmentManager, isFragmentNavigable: Boolean, isUpgraded: Boolean, behavior: ISelectPhotoBottomViewBehavior?)
            : super(context, fragmentManager, isFragmentNavigable, isUpgraded, behavior)
    constructor(context: Context, fragmentManager: FragmentManager, isHideBottomBar: Boolean, isSingleSelectMode: Boolean, isRadioMode: Boolean, behavior: ISelectPhotoBottomViewBehavior?)
            : super(context, fragmentManager, isHideBottomBar, isSingleSelectMode, isRadioMode, behavior)
    constructor(context: Context, fragmentManager: FragmentManager, isHideBottomBar: Boolean, isSingleSelectMode: Boolean, isRadioMode: Boolean, isEnableDeselectPhoto: Boolean, behavior: ISelectPhotoBottomViewBehavior?)
            : super(context, fragmentManager, isHideBottomBar, isSingleSelectMode, isRadioMode, isEnableDeselectPhoto, behavior)
    constructor(context: Context, fragmentManager: FragmentManager, isHideBottomBar: Boolean, isSingleSelectMode: Boolean, isRadioMode: Boolean, isEnableDeselectPhoto: Boolean, isPager: Boolean, behavior: ISelectPhotoBottomViewBehavior?)
            : super(context, fragmentManager, isHideBottomBar, isSingleSelectMode, isRadioMode, isEnableDeselectPhoto, isPager, behavior)
    constructor(context: Context, fragmentManager: FragmentManager, isHideBottomBar: Boolean, isSingleSelectMode: Boolean, isRadioMode: Boolean, isEnableDeselectPhoto: Boolean, isPager: Boolean, isPhotoQualityCheck: Boolean, behavior: ISelectPhotoBottomViewBehavior?)
            : super(context, fragmentManager, isHideBottomBar, isSingleSelectMode, isRadioMode, isEnableDeselectPhoto, isPager, isPhotoQualityCheck, behavior)


    /**
     * Null until initView runs, which is why every use goes through ?.
     */
    private var mInternalView: BaseSelectPhotoView? = null

    @Override
    override fun detach() {

    }

    @Override
    override fun setLatestAlbum() {
        mInternalView?.setPreviousSourceLocation()
    }

    @Override
    override fun getCurrentSelectSize(): Int {
        // Zero when the inner view does not exist yet.
        return mInternalView?.getSelectPhotosCount() ?: 0
    }

    @Override
    override fun showSelectPhoto(parentView: ViewGroup, hostView: View) {
        registerEvent()
        // indexOfChild returns -1 only when this view is not a direct child, so repeated calls add
        // it to the parent once. Adding a view that already has a parent throws.
        if(parentView.indexOfChild(this) == -1) {
            parentView.addView(this)
        }
        showGallerys()
        if(selectPhotoBottomViewBehavior != null)
            selectPhotoBottomViewBehavior!!.onPickerOpened()
    }

    private fun showGallerys() {
        // Single-select is forced off and half-screen on, whatever the constructor flags were. The
        // bottom bar is hidden when either the constructor flag or the setFPHideBottomBar flag
        // asks for it.
        mInternalView?.setChangeLayout(true)
        mInternalView?.setSingleSelectMode(false)
        mInternalView?.setHalfScreenSelectMode(true)
        mInternalView?.setRadioMode(isRadioMode)
        mInternalView?.setHideBottomBar(isHideBottomBar || isFPHideBottomBar)
        mInternalView?.setEnableDeselectPhoto(enableDeselectPhoto)
        mInternalView?.setShowTopBar(isShowTopBar)
        mInternalView?.setGallerySelectListener(SelectPhotoMainFragment.internalSelectPhotoUpdater)
        // A View can have only one parent, so the inner view must not still be attached to another
        // parent when this runs.
        findViewById<FrameLayout>(R.id.layout_selectphoto).addView(mInternalView)

        // Null when no LifecycleOwner is set on this view tree; then no observer is registered and
        // the inner view gets no lifecycle events.
        val lifecycleOwner = findViewTreeLifecycleOwner()
        mInternalView?.run {
            lifecycleOwner?.lifecycle?.addObserver(this)
        }

        mInternalView?.showGalleries(BaseGallerysFragment.FACTORY.createGallerysFragment(false))
    }

    override fun dimissSelectPhoto() {
        // Page state is saved before the inherited dismissal runs.
        mInternalView?.savePageState()
        super.dimissSelectPhoto()
    }

    @Override
    override fun getPhotoFragment(): SelectPhotoMainFragment? {
        return null
    }

    @Override
    override fun setJustNeedSelectOnePhoto(justNeedSelectOnePhoto: Boolean) {
    }

    override fun setFPHideBottomBar(hideBottomBar: Boolean) {
        isFPHideBottomBar = hideBottomBar
        mInternalView?.setHideBottomBar(isFPHideBottomBar)
    }

    @Override
    override fun setEnableDeselectPhoto(enableDeselectPhoto: Boolean) {
        this.enableDeselectPhoto = enableDeselectPhoto
        mInternalView?.setEnableDeselectPhoto(this.enableDeselectPhoto)
    }

    @Override
    override fun setSkipPbTitleUpdateLogic(skipPbTitleUpdateLogic: Boolean) {

    }

    /**
     * Returns whether the press was consumed. When collapsed, the press is not consumed. Full
     * screen drops to half screen. Otherwise the inner view handles the press, and when
     * goBackIfNeeded returns true the picker is dismissed and the listener told of a cancel. Every
     * non-collapsed case returns true.
     */
    override fun onBackPressed(): Boolean {
        if (getSelectPhotoStatus() == SELECTPHOTO_STATUS.COLLAPSE) {
            return false
        }
        if (getSelectPhotoStatus() === SELECTPHOTO_STATUS.FULLSCREEN) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN)
        } else {
            if (mInternalView?.goBackIfNeeded() == true) {
                dimissSelectPhoto()
                if (selectPhotoBottomViewListener != null)
                    selectPhotoBottomViewListener!!.onPickerCancel()
            }
        }
        return true
    }

    @Override
    override fun initView() {
        super.initView()
        // Built after super.initView, using the fragmentManager the base holds, and with tips
        // cleared to null.
        mInternalView = BaseSelectPhotoView(context, fragmentManager)
        mInternalView?.setTips(null)
    }

    @Override
    override fun setShowTopBar(showTopBar: Boolean) {
        isShowTopBar = showTopBar
        mInternalView?.setShowTopBar(isShowTopBar)
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passed to the inner view unchanged, and dropped if initView has not run.
        mInternalView?.onActivityResult(requestCode, resultCode, data)
    }

    @Override
    override fun refreshPhotoList() {
    }

    @Override
    override fun updatePhotoCountAndSelect() {

    }

    @Override
    override fun unselectPhoto(id: String?, photo: Photo) {
        // The id argument is ignored; only the Photo is passed on.
        mInternalView?.unselectPhotoExternal(photo)
    }
}
