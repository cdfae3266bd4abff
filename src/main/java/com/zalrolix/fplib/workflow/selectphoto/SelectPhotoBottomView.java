/*
 * A bottom-sheet photo picker that shows itself inside a parent view and reports Done and cancel
 * to a listener. showSelectPhoto inflates the layout once, registers the view on the default
 * EventBus, opens it at half the parent's height and then tells the behavior. A SelectPhotoEvent
 * posted while the view is registered reaches the listener as Done on the main thread.
 * dimissSelectPhoto unregisters the view and hides it but leaves it in its parent, so a later show
 * reuses it; Back steps from full to half height, then closes with a cancel call.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.SelectPhotoEvent;

/**
 * A photo picker that slides up over a screen: collapsed, half or full height. Subclasses put the
 * gallery into its layout_selectphoto frame; Done and cancel go to the listener.
 */
public class SelectPhotoBottomView extends FrameLayout {

    /**
     * Height states; COLLAPSE also makes the view GONE, and is the state before the first show.
     */
    public enum SELECTPHOTO_STATUS { COLLAPSE, HALFSCREEN, FULLSCREEN }

    public interface ISelectPhotoBottomViewListener {
        void onPickerCancel();

        void onPickerDoneClick();
    }

    /**
     * Told after every showSelectPhoto, once the view is added and sized.
     */
    public interface ISelectPhotoBottomViewBehavior {
        void onPickerOpened();
    }

    /**
     * Settings kept for subclasses to read when they build the gallery; this class only stores
     * them.
     */
    protected FragmentManager fragmentManager;
    protected boolean isHideBottomBar;
    protected boolean isSingleSelectMode;
    protected boolean isRadioMode;
    protected boolean enableDeselectPhoto;
    protected boolean isPager;
    protected boolean isPhotoQualityCheck;
    protected boolean isFPHideBottomBar;
    protected boolean isShowTopBar;
    protected boolean hideBottomBar50Percent;
    protected ISelectPhotoBottomViewBehavior selectPhotoBottomViewBehavior;
    protected ISelectPhotoBottomViewListener selectPhotoBottomViewListener;
    private SELECTPHOTO_STATUS selectPhotoStatus = SELECTPHOTO_STATUS.COLLAPSE;
    /**
     * Guards the one-time inflate, since initView attaches the layout to this view and a second
     * call would add a second copy of its children.
     */
    private boolean viewCreated;

    /**
     * The XML constructors leave fragmentManager and the behavior null and every flag false,
     * including enableDeselectPhoto, which the other constructors default to true.
     */
    public SelectPhotoBottomView(Context context) {
        this(context, (AttributeSet) null);
    }

    public SelectPhotoBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Passes fixed defaults: bottom bar shown, multi-select, not radio, deselect allowed, no
     * pager, no quality check.
     */
    public SelectPhotoBottomView(Context context, FragmentManager fragmentManager, boolean isProdProject, ISelectPhotoBottomViewBehavior behavior) {
        this(context, fragmentManager, false, false, false, true, false, false, behavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fragmentManager, boolean isFragmentNavigable, boolean isUpgraded, ISelectPhotoBottomViewBehavior behavior) {
        this(context, fragmentManager, false, false, false, true, false, false, behavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fragmentManager, boolean isHideBottomBar, boolean isSingleSelectMode, boolean isRadioMode, ISelectPhotoBottomViewBehavior behavior) {
        this(context, fragmentManager, isHideBottomBar, isSingleSelectMode, isRadioMode, true, false, false, behavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fragmentManager, boolean isHideBottomBar, boolean isSingleSelectMode, boolean isRadioMode, boolean isEnableDeselectPhoto, ISelectPhotoBottomViewBehavior behavior) {
        this(context, fragmentManager, isHideBottomBar, isSingleSelectMode, isRadioMode, isEnableDeselectPhoto, false, false, behavior);
    }

    public SelectPhotoBottomView(Context context, FragmentManager fragmentManager, boolean isHideBottomBar, boolean isSingleSelectMode, boolean isRadioMode, boolean isEnableDeselectPhoto, boolean isPager, ISelectPhotoBottomViewBehavior behavior) {
        this(context, fragmentManager, isHideBottomBar, isSingleSelectMode, isRadioMode, isEnableDeselectPhoto, isPager, false, behavior);
    }

    /**
     * Only stores settings; nothing is inflated until the first showSelectPhoto.
     */
    public SelectPhotoBottomView(Context context, FragmentManager fragmentManager, boolean isHideBottomBar, boolean isSingleSelectMode, boolean isRadioMode, boolean isEnableDeselectPhoto, boolean isPager, boolean isPhotoQualityCheck, ISelectPhotoBottomViewBehavior behavior) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.isHideBottomBar = isHideBottomBar;
        this.isSingleSelectMode = isSingleSelectMode;
        this.isRadioMode = isRadioMode;
        this.enableDeselectPhoto = isEnableDeselectPhoto;
        this.isPager = isPager;
        this.isPhotoQualityCheck = isPhotoQualityCheck;
        this.selectPhotoBottomViewBehavior = behavior;
    }

    /**
     * Subclasses override this to add the gallery, and it runs once, from registerEvent.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fplib_view_select_photo_bottom, this, true);
    }

    public void setSelectPhotoBottomViewListener(ISelectPhotoBottomViewListener listener) {
        selectPhotoBottomViewListener = listener;
    }

    /**
     * Inflating and registering come first so the views exist before the sheet is added and sized.
     * The index check skips re-adding a view that is already in this parent; the view must not sit
     * in a different parent, because addView would then throw. Sizing follows addView so that
     * getParent and the layout params are set.
     */
    public void showSelectPhoto(ViewGroup parentView, View hostView) {
        registerEvent();
        if (parentView.indexOfChild(this) == -1) {
            parentView.addView(this);
        }
        setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN);
        if (selectPhotoBottomViewBehavior != null) {
            selectPhotoBottomViewBehavior.onPickerOpened();
        }
    }

    public void dimissSelectPhoto() {
        // Done events stop reaching this view until the next show re-registers it.
        EventBus.getDefault().unregister(this);
        setSelectPhotoStatus(SELECTPHOTO_STATUS.COLLAPSE);
    }

    /** Builds the picker's views on first show, and listens for Done. */
    protected void registerEvent() {
        if (!viewCreated) {
            viewCreated = true;
            initView();
        }
        // EventBus.register throws if the subscriber is already registered, so a repeated show
        // must check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Done over the gallery. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectPhotoEvent(SelectPhotoEvent event) {
        // The event's content is not read, and every registered picker receives each posted event.
        if (selectPhotoBottomViewListener != null) {
            selectPhotoBottomViewListener.onPickerDoneClick();
        }
    }

    public SELECTPHOTO_STATUS getSelectPhotoStatus() {
        return selectPhotoStatus;
    }

    /** Collapsed hides the picker; half height takes half of the parent (or 50% less bar). */
    public void setSelectPhotoStatus(SELECTPHOTO_STATUS status) {
        // Worked case: a 1600-pixel-high parent gives HALFSCREEN a height of 800, while FULLSCREEN
        // and COLLAPSE both set MATCH_PARENT. If the parent has not been laid out yet, its height
        // is 0 and so is the half height. Without layout params or a parent, only the state and
        // the visibility change.
        selectPhotoStatus = status;
        setVisibility(status == SELECTPHOTO_STATUS.COLLAPSE ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams lp = getLayoutParams();
        View parent = (View) getParent();
        if (lp != null && parent != null) {
            lp.height = status == SELECTPHOTO_STATUS.HALFSCREEN ? parent.getHeight() / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(lp);
        }
    }

    /** Back drops full height to half, and closes the picker from half height. */
    public boolean onBackPressed() {
        // False lets the host activity handle Back itself.
        if (selectPhotoStatus == SELECTPHOTO_STATUS.COLLAPSE) {
            return false;
        }
        if (selectPhotoStatus == SELECTPHOTO_STATUS.FULLSCREEN) {
            setSelectPhotoStatus(SELECTPHOTO_STATUS.HALFSCREEN);
        } else {
            // Dismissing first means the listener's onPickerCancel already sees COLLAPSE.
            dimissSelectPhoto();
            if (selectPhotoBottomViewListener != null) {
                selectPhotoBottomViewListener.onPickerCancel();
            }
        }
        return true;
    }

    public void setHideBottomBar50Percent(boolean hide) {
        hideBottomBar50Percent = hide;
    }

    public void setFPHideBottomBar(boolean hideBottomBar) {
        isFPHideBottomBar = hideBottomBar;
    }

    public void setEnableDeselectPhoto(boolean enableDeselectPhoto) {
        this.enableDeselectPhoto = enableDeselectPhoto;
    }

    public void setShowTopBar(boolean showTopBar) {
        isShowTopBar = showTopBar;
    }

    /**
     * Writes the same flag that the constructors' isSingleSelectMode sets.
     */
    public void setJustNeedSelectOnePhoto(boolean justNeedSelectOnePhoto) {
        isSingleSelectMode = justNeedSelectOnePhoto;
    }

    /**
     * These hooks do nothing here and take effect only where a subclass overrides them.
     */
    public void setSkipPbTitleUpdateLogic(boolean skip) {
    }

    public void detach() {
    }

    public void setLatestAlbum() {
    }

    public int getCurrentSelectSize() {
        return 0;
    }

    /**
     * Null in this class, so callers must check the result before using it.
     */
    public SelectPhotoMainFragment getPhotoFragment() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void refreshPhotoList() {
    }

    public void updatePhotoCountAndSelect() {
    }

    public void unselectPhoto(String id, Photo photo) {
    }
}
