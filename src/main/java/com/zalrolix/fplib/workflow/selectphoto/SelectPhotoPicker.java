/*
 * Starts the photo selection screen and relays that screen's callbacks to one caller-supplied
 * listener. The static show methods store the listener on a lazily created singleton and make sure
 * SelectPhotoMainFragment holds that singleton as its updater. They then call an open overload,
 * which packs the options into Intent extras and starts the configured activity class. The screen
 * calls back through the InternalSelectPhotoUpdater methods, and each one forwards to the listener
 * if one is set, or else returns a fixed default. A static isShown flag is set on open and cleared
 * on cancel or dismiss, and several show overloads check it so they do not stack a second picker.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;

import io.IntentInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.model.AppName;
import session.AppSession;
import qc.CategoryPageId;

/**
 * Implements the fragment's updater interface, so the singleton itself is what
 * SelectPhotoMainFragment calls while photos are picked.
 */
public class SelectPhotoPicker implements SelectPhotoMainFragment.InternalSelectPhotoUpdater {

    /**
     * Mode of the SelectPhotoPicker
     */
    public enum PickerMode {

        /**
         * Allows multiple selections
         */
        MODE_SELECTPHOTO,

        /**
         * Single choice mode, selected photos can be duplicated between selectphoto instances.
         */
        MODE_SINGLECHOICE,

        /**
         * Single choice mode, selected photos cannot be duplicated between selectphoto instances
         */
        MODE_SINGLECHOICE_NODUPLICATE,

        /**
         * Multi choice mode, selected photos cannot be duplicated between selectphoto instances
         */
        MODE_SELECTPHOTO_POP_NODUPLICATE,

        /**
         * Multi choice mode, but can only select photos up to the current pages photo count.
         */
        MODE_SELECTPHOTO_ADDPAGES,
        /**
         * open sends the chosen mode as its ordinal in the "mode" extra, and valueOf maps numbers
         * back by hand, so reordering or inserting constants above would change which mode the
         * screen reads.
         */
        ;

        /**
         * Returns a PickerMode based on the int value; unknown values fall back to MODE_SELECTPHOTO.
         * @return PickerMode
         */
        public static PickerMode valueOf(int mode) {
            // The numbers 0 to 4 match declaration order. For example, MODE_SELECTPHOTO_ADDPAGES
            // is sent as 4 and comes back as MODE_SELECTPHOTO_ADDPAGES. Any other value, such as
            // -1 or 5, yields MODE_SELECTPHOTO.
            switch (mode) {
                case 0:
                    return MODE_SELECTPHOTO;
                case 1:
                    return MODE_SINGLECHOICE;
                case 2:
                    return MODE_SINGLECHOICE_NODUPLICATE;
                case 3:
                    return MODE_SELECTPHOTO_POP_NODUPLICATE;
                case 4:
                    return MODE_SELECTPHOTO_ADDPAGES;
            }

            return MODE_SELECTPHOTO;
        }
    }

    /**
     * Result of asking whether a photo may be selected, with optional dialog details.
     */
    public static enum PhotoWillSelectReturnType {
        /**
         * Photo can be selected
         */
        CAN_SELECT,
        /**
         * Photo cannot be selected, no dialog is shown
         */
        CANNOT_SELECT,
        /**
         * Photo cannot be selected, a dialog is shown describing why.
         */
        CANNOT_SELECT_DIALOG,
        /**
         * The photo file is too large.
         */
        FILE_TOO_LARGE,
        /**
         * Selectable, with a warning.
         */
        WARNING,
        /**
         * Selectable, with a warning, then continues.
         */
        WARNING_CONTINUE,
        /**
         * A dialog displays confirming selection
         */
        ASK_CONFIRM_SELECT,
        /**
         * Selectable, applied to all.
         */
        APPLY_ALL,
        /**
         * The photo can be selected and is the cover photo.
         */
        COVER_CAN_SELECT;

        /**
         * Returns if this can select the photo (COVER_CAN_SELECT, APPLY_ALL, WARNING, WARNING_CONTINUE, CAN_SELECT)
         */
        public boolean isSelectable() {
            // CANNOT_SELECT, CANNOT_SELECT_DIALOG, FILE_TOO_LARGE and ASK_CONFIRM_SELECT give
            // false. The other five constants give true.
            return (this == CAN_SELECT || this == WARNING || this == WARNING_CONTINUE || this==COVER_CAN_SELECT || this==APPLY_ALL);
        }
        /**
         * These fields belong to the enum constants, and each constant is a single shared object.
         * A value set on one constant stays for every later user of that constant until it is
         * overwritten.
         */
        public boolean interceptByApp = false;
        public String dialogTitle;
        public String dialogMessage;
        public DialogInterface.OnClickListener okListener;
        public DialogInterface.OnClickListener cancelListener;
        /**
         * Starts as NO_CHANGES for each constant until someone assigns a different border status.
         */
        public BorderImageView.BORDER_IMAGE_STATUS selectStatus = BorderImageView.BORDER_IMAGE_STATUS.NO_CHANGES;
        public boolean interruptSelectAll = false;
        public boolean noClickToNext = false;

        /**
         * The dialog API expects a DialogInterface listener, so the View listener is wrapped in a
         * lambda that calls it with a null view. A null cancelListener stores null.
         */
        public void setDialog(String title, String message, DialogInterface.OnClickListener okListener, View.OnClickListener cancelListener) {
            dialogTitle = title;
            dialogMessage = message;
            this.okListener = okListener;
            this.cancelListener = cancelListener == null ? null : (dialog, which) -> cancelListener.onClick(null);
        }

        /**
         * Sets only the texts. okListener and cancelListener keep whatever an earlier setDialog
         * call left on this shared constant.
         */
        public void setDialog(String title, String message) {
            dialogTitle = title;
            dialogMessage = message;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike. For example, a null title with the message
         * "x" gives true, and a null title with an empty message gives false.
         */
        public boolean showDialog() {
            return (!TextUtils.isEmpty(dialogTitle) || !TextUtils.isEmpty(dialogMessage));
        }


    }

    /**
     * The activity that open starts. It defaults to SelectPhotoActivity and can be replaced with
     * setSelectPhotoActivityClass.
     */
    private static Class<?> selectPhotoClass = SelectPhotoActivity.class;

    /**
     * Logs whether SelectPhotoV2 is enabled, but always returns the stored class whatever that
     * flag says.
     */
    public static Class<?> getSelectPhotoClass() {
        Log.d("SelectPhoto", "SelectPhotoPicker:getSelectPhotoClass " + SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2());
        return selectPhotoClass;
    }

    /**
     * Sets the Activity that is opened when the SelectPhoto is shown.
     */
    public static void setSelectPhotoActivityClass(Class<?> clazz) {
        // Only open calls made after this point use the new class. An activity that has already
        // started is unaffected.
        selectPhotoClass = clazz;
    }

    /**
     * The single relay object. It is created on first use by instance() and shared by every static
     * entry point.
     */
    private static SelectPhotoPicker mSelectPhotoPicker;

    /**
     * Set to true at the start of every open overload. It is cleared only by cancelled, dismissed
     * or resetIsShown.
     */
    private static boolean isShown = false;
    public static boolean isShown() {
        return isShown;
    }

    /**
     * Clears the flag without any callback. After this, the guarded show overloads can open a
     * picker again.
     */
    public static void resetIsShown() {
        isShown = false;
    }

    /**
     * Registers the new object with SelectPhotoMainFragment only when it creates it. Later calls
     * return the same object and register nothing.
     */
    private static SelectPhotoPicker instance() {
        if (mSelectPhotoPicker == null) {
            mSelectPhotoPicker = new SelectPhotoPicker();
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        return mSelectPhotoPicker;
    }

    private SelectPhotoPickerListener mSelectPhotoPickerListener;
    /**
     * Goes through instance(), so the first call creates and registers the singleton even when it
     * only asks for the listener.
     */
    public static SelectPhotoPickerListener getSelectPhotoPickerListener(){
        return instance().mSelectPhotoPickerListener;
    }

    public void setSelectPhotoPickerListener(SelectPhotoPickerListener listener) {
        mSelectPhotoPickerListener = listener;
    }
    /**
     * Clears the listener, the same as release(). Afterwards every callback returns its default:
     * CAN_SELECT, null, "" or false.
     */
    public static void removeSelectPhotoPickerListener() {
        instance().setSelectPhotoPickerListener(null);
    }

    /**
     * instance() runs first, so mSelectPhotoPicker is no longer null when it is handed to the
     * fragment below.
     */
    public static void setPhotoPickerListener(SelectPhotoPickerListener listener) {
        instance().setSelectPhotoPickerListener(listener);
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
    }

    public static void release() {
        instance().setSelectPhotoPickerListener(null);
    }

    /**
     * Delegates with newTask false, NoPNG false, isSupportSquarePhoto true and no productKey.
     */
    private void open(Context context, boolean singleMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook) {
        open(context, singleMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook, false, false, true, null);
    }

    /**
     * Same defaults as the overload above, but passes productKey through to the "productKey"
     * extra.
     */
    private void open(Context context, boolean singleMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, String productKey) {
        open(context, singleMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook, false, false, true, productKey);
    }

    /**
     * This boolean path sends "singlemode" and "productKey" but no "mode" extra, so the screen has
     * no PickerMode to read from this intent. isShown is set before the start attempt and stays
     * true if the start fails.
     */
    private void open(Context context, boolean singleMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, boolean newTask, boolean NoPNG, boolean isSupportSquarePhoto, String productKey) {
        isShown = true;
        AppSession.getInstance().selectPhotoFinished = false;
        // Uses getSelectPhotoClass(), so a class set with setSelectPhotoActivityClass takes effect
        // here.
        Intent intent = new Intent(context, getSelectPhotoClass());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("singlemode", singleMode);
        intent.putExtra("forceEnableSelectMode", enableSelectPhotoFlag);

        intent.putExtra("tips", tips);
        intent.putExtra("is_createnewbook", is_createnewbook);
        intent.putExtra("noPNG", NoPNG);
        intent.putExtra("isSupportSquarePhoto", isSupportSquarePhoto);
        intent.putExtra("productKey", productKey);
        // "target_source" is added only for a non-null Source, so the screen sees the extra as
        // absent rather than null.
        if (targetSource != null) {
            intent.putExtra("target_source", targetSource);
        }
        // newTask maps to FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
        // instance of the target. It does not add a new-task flag.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // An interceptor set on AppSession may change the intent after all extras are in and
        // before it is started.
        if (AppSession.getInstance().intentInterceptor != null) {
            ((IntentInterceptor) AppSession.getInstance().intentInterceptor).onCreateIntent(intent);
        }
        // context is cast to Activity to set the fade-in transition, so it must be an Activity.
        // Only ActivityNotFoundException is caught here.
        try {
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with newTask false, NoPNG false and isSupportSquarePhoto true.
     */
    private void open(Context context, PickerMode pickerMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook) {
        open(context, pickerMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook, false, false, true);
    }

    private void open(Context context, PickerMode pickerMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, boolean newTask, boolean NoPNG, boolean isSupportSquarePhoto) {
        // isSupportRecent is derived rather than passed in. It is true only when AppContext
        // reports the PhotoBooks app name.
        open(context , pickerMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook, newTask, NoPNG, isSupportSquarePhoto, AppContext.getAppName() == AppName.PhotoBooks);
    }

    private void open(Context context, PickerMode pickerMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, boolean newTask, boolean NoPNG, boolean isSupportSquarePhoto, boolean isSupportRecent) {
        // Delegates with no SelectPhotoParams, so the "selectPhotoParams" extra is put as null.
        open(context , pickerMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook, newTask, NoPNG, isSupportSquarePhoto, isSupportRecent, null);
    }

    /**
     * Unlike the boolean path, this one sends the mode ordinal and derives "singlemode" from the
     * mode. It sends no "productKey" extra.
     */
    private void open(Context context, PickerMode pickerMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, boolean newTask, boolean NoPNG, boolean isSupportSquarePhoto, boolean isSupportRecent, SelectPhotoParams selectPhotoParams) {
        isShown = true;
        AppSession.getInstance().selectPhotoFinished = false;
        Intent intent = new Intent(context, getSelectPhotoClass());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("mode", pickerMode.ordinal());
        // Only the two single-choice modes give true. For example,
        // MODE_SELECTPHOTO_POP_NODUPLICATE sends mode 3 with singlemode false.
        intent.putExtra("singlemode", PickerMode.MODE_SINGLECHOICE_NODUPLICATE == pickerMode || PickerMode.MODE_SINGLECHOICE == pickerMode);
        intent.putExtra("forceEnableSelectMode", enableSelectPhotoFlag);

        intent.putExtra("tips", tips);
        intent.putExtra("noPNG", NoPNG);
        intent.putExtra("isSupportSquarePhoto", isSupportSquarePhoto);
        intent.putExtra("is_createnewbook", is_createnewbook);
        intent.putExtra("isSupportRecent", isSupportRecent);
        intent.putExtra("selectPhotoParams", selectPhotoParams);
        if (targetSource != null) {
            intent.putExtra("target_source", targetSource);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (AppSession.getInstance().intentInterceptor != null) {
            ((IntentInterceptor) AppSession.getInstance().intentInterceptor).onCreateIntent(intent);
        }
        try {
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.fade_in_short, R.anim.no_animation);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openReplacePhoto(boolean singleMode, String tips) {

    }

    /**
     * Returns at once while a picker is flagged shown. Otherwise it delegates with force-enable
     * true, no target source and not a new book.
     */
    private static void show(Context context, boolean singleMode, String tips, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }
        show(context, singleMode, true, null, tips, false, listener);
    }

    /**
     * Guarded by isShown, then delegates with force-enable true and no tips or target source.
     */
    public static void show(Context context, boolean singleMode, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }
        show(context, singleMode, true, null, null, false, listener);
    }

    /**
     * Guarded by isShown, then passes the target source and tips on with force-enable true.
     */
    public static void show(Context context, boolean singleMode, Source targetSource, String tips, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }
        show(context, singleMode, true, targetSource, tips, false, listener);
    }

    /**
     * Has no guard of its own. The overload it calls checks isShown.
     */
    public static void show(Context context, boolean singleMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, SelectPhotoPickerListener listener){
        show(context, singleMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook, null, listener);
    }
    /**
     * On the very first call mSelectPhotoPicker is still null here, and instance() on the next
     * lines creates and registers it. The listener is replaced before open runs, so the new screen
     * reports to this listener.
     */
    public static void show(Context context, boolean singleMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, String productKey, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, singleMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook, productKey);
    }

    /**
     * Unlike the guarded overloads, this one does not check isShown, so it replaces the listener
     * and opens even while a picker is flagged shown.
     */
    public static void show(Context context, PickerMode pickerMode, boolean enableSelectPhotoFlag, Source targetSource, String tips, boolean is_createnewbook, SelectPhotoPickerListener listener) {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, pickerMode, enableSelectPhotoFlag, targetSource, tips, is_createnewbook);
    }

    /**
     * Guarded by isShown. It opens the given mode with force-enable false, no target source, no
     * CLEAR_TOP, PNG allowed and square photos supported.
     */
    public static void show(Context context, PickerMode pickerMode, String tips, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, pickerMode, false, null, tips, false, false, false, true);
    }

    /**
     * Guarded by isShown. newTask becomes FLAG_ACTIVITY_CLEAR_TOP inside open, and newNoPNG is
     * sent as the "noPNG" extra.
     */
    public static void show(Context context, PickerMode pickerMode, boolean newTask, String tips, boolean newNoPNG, boolean isSupportSquarePhoto, SelectPhotoPickerListener listener) {
        if (isShown()) {
            return;
        }
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }

        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, pickerMode, false, null, tips, false, newTask, newNoPNG, isSupportSquarePhoto);
    }

    /**
     * Not guarded by isShown. It lets the caller choose force-enable, NoPNG and square support for
     * a PickerMode.
     */
    public static void show(Context context, PickerMode pickerMode, String tips, boolean enableSelectPhotoFlag, boolean NoPNG, boolean isSupportSquarePhoto, SelectPhotoPickerListener listener) {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, pickerMode, enableSelectPhotoFlag, null, tips, false, false, NoPNG, isSupportSquarePhoto);
    }

    /**
     * Not guarded by isShown. It passes selectPhotoParams and the PhotoBooks-derived
     * isSupportRecent straight to the fullest open overload.
     */
    public static void show(Context context, PickerMode pickerMode, String tips, boolean enableSelectPhotoFlag, boolean NoPNG, boolean isSupportSquarePhoto, SelectPhotoParams selectPhotoParams, SelectPhotoPickerListener listener) {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, pickerMode, enableSelectPhotoFlag, null, tips, false, false, NoPNG, isSupportSquarePhoto, AppContext.getAppName() == AppName.PhotoBooks, selectPhotoParams);
    }

    public static void showReplacePhoto(Context context, boolean singleMode, String tips, SelectPhotoPickerListener listener) {
        instance().setSelectPhotoPickerListener(listener);
        instance().openReplacePhoto(singleMode, tips);
    }

    /**
     * Not guarded by isShown. It uses the boolean open path with newTask true, so the intent
     * carries FLAG_ACTIVITY_CLEAR_TOP and no "mode" extra.
     */
    public static void showFromHistory(Context context, boolean singleMode, String tips, SelectPhotoPickerListener listener) {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, singleMode, true, null, tips, false, true, false, true, null);
    }

    /**
     * Not guarded by isShown. It sends no tips and no target source, and the caller decides
     * force-enable, NoPNG and square support.
     */
    public static void showForMyDeals(Context context, PickerMode pickerMode, SelectPhotoParams selectPhotoParams, boolean forceEnableSelectMode, boolean newNoPNG, boolean isSupportSquarePhoto, SelectPhotoPickerListener listener) {
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(mSelectPhotoPicker);
        }
        instance().setSelectPhotoPickerListener(listener);
        instance().open(context, pickerMode, forceEnableSelectMode, null, null, false, false, newNoPNG, isSupportSquarePhoto, AppContext.getAppName() == AppName.PhotoBooks, selectPhotoParams);
    }

    /**
     * The item view is dropped. The listener receives only the photo data and the fastSelected
     * flag.
     */
    @Override
    public void internalPhotoSelected(View item, String identifier, Photo photo, Album album, WDFaceResult faceResult, boolean fastSelected) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.photoSelected(identifier, photo, album, faceResult, fastSelected);
        }
    }

    /**
     * Only the photo reaches the listener. The view and identifier are not forwarded.
     */
    @Override
    public void internalPhotoUnselected(View item, String identifier, Photo photo) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.photoUnselected(photo);
        }
    }


    /**
     * With no listener, every photo is reported as CAN_SELECT.
     */
    @Override
    public PhotoWillSelectReturnType internalPhotoWillSelect(String identifier, Photo photo, CustomParams params) {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.photoWillSelect(photo, params);
        }
        return PhotoWillSelectReturnType.CAN_SELECT;
    }

    /**
     * Returns null, not an empty list, when no listener is set. Callers must handle null.
     */
    @Override
    public ArrayList<String> getPreviewList() {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.getPreviewList();
        }
        return null;
    }

    /**
     * Also null without a listener, and null from the interface default when a listener does not
     * override it.
     */
    @Override
    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.getPreviewPhotoIdList();
        }
        return null;
    }

    /**
     * Gives "" without a listener, while getFullScreenSelectPhotoTitle gives null in the same
     * case.
     */
    @Override
    public String getSelectPhotoTitle(PickerMode pickerMode, int number) {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.getSelectPhotoTitle(pickerMode, number);
        }
        return "";
    }

    /**
     * isShown is cleared before the listener runs, so a show call made from pickerCancelled passes
     * the guard.
     */
    @Override
    public void cancelled() {
        isShown = false;
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.pickerCancelled();
        }
    }

    /**
     * Without a listener, dismissal is reported as CAN_SELECT.
     */
    @Override
    public PhotoWillSelectReturnType willDismissed() {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.pickerWillDismissed();
        }
        return PhotoWillSelectReturnType.CAN_SELECT;
    }

    /**
     * Clears isShown before notifying, as cancelled does. The activity is passed to
     * pickerDismissed, which takes a Context.
     */
    @Override
    public void dismissed(Activity activity) {
        isShown = false;
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.pickerDismissed(activity);
        }
    }

    /**
     * Hands the fragment to the listener unchanged. Nothing happens without a listener.
     */
    @Override
    public void ProcessingNextOperation(Fragment itemlist) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.ProcessingNextOperation(itemlist);
        }
    }

    /**
     * Gives false without a listener, so the Multi Tiles workflow is entered only when a listener
     * says so.
     */
    @Override
    public boolean enterMultiTilesWorkflow() {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.enterMultiTilesWorkflow();
        }
        return false;
    }

    /**
     * Only a SelectPhotoActivity or a BaseSelectPhotoActivity reaches the listener. Any other
     * activity type is ignored without notice.
     */
    @Override
    public void showSaveOrderDialog(Activity activity) {
        if (mSelectPhotoPickerListener != null) {
            if (activity instanceof SelectPhotoActivity) {
                mSelectPhotoPickerListener.showSaveOrderDialog((SelectPhotoActivity) activity);
            } else if (activity instanceof BaseSelectPhotoActivity) {
                mSelectPhotoPickerListener.showSaveOrderDialog((BaseSelectPhotoActivity) activity);
            }
        }
    }

    /**
     * Forwards to the listener, whose interface default does nothing.
     */
    @Override
    public void showFirstBookSelectDialog(Activity activity) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.showFirstBookSelectDialog(activity);
        }
    }

    /**
     * Passes the activity and target source to the listener unchanged.
     */
    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource) {
        if (mSelectPhotoPickerListener != null) {
            mSelectPhotoPickerListener.LaunchLoginViewWithinFlowEvent(activity, targetSource);
        }
    }

    @Override
    public String getFullScreenSelectPhotoTitle(Context context, PickerMode pickerMode, int number) {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.getFullScreenSelectPhotoTitle(context, pickerMode, number);
        }
        return null;
    }

    /**
     * null without a listener, and null from the interface default as well.
     */
    @Override
    public HashMap<String, String> getDialogMessages() {
        if (mSelectPhotoPickerListener != null) {
            return mSelectPhotoPickerListener.getDialogMessages();
        }
        return null;
    }

    /**
     * Forwarded only when the listener object also implements CategoryPageId. Other listeners
     * never receive skip clicks.
     */
    @Override
    public void skipClick() {
        if (mSelectPhotoPickerListener != null) {
            if (mSelectPhotoPickerListener instanceof CategoryPageId) {
                ((CategoryPageId)mSelectPhotoPickerListener).skipClick();
            }
        }
    }

    /**
     * Methods with default bodies are optional for implementers. The rest must be provided, and
     * the relay methods above call them only when a listener is set.
     */
    public interface SelectPhotoPickerListener {
        /**
         * Receives the fragment that the screen passes to ProcessingNextOperation on the relay.
         */
        void ProcessingNextOperation(Fragment frag);

        /**
         * Return true to enter the Multi Tiles workflow.
         */
        boolean enterMultiTilesWorkflow();

        /**
         * @return Messages for the dialog, null by default
         */
        default HashMap<String, String> getDialogMessages() {
            return null;
        }

        /**
         * Social Select Photo
         */
        public void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource);

        /**
         * @return Nullable ArrayList<String>
         */
        public ArrayList<String> getPreviewList();

        /**
         * @return Nullable ArrayList<UniquePhotoId>
         */
        public default ArrayList<UniquePhotoId> getPreviewPhotoIdList(){
            return null;
        }

        /**
         * Selected a photo.
         */
        public void photoSelected(String identifier, Photo photo, Album album, WDFaceResult faceResult, boolean isFastSelected);

        /**
         * Returns the title for the Select Photo screen
         */
        public String getSelectPhotoTitle(PickerMode pickerMode, int number);

        /**
         * Returns a title for Full Screen Select Photo
         * @return The title of the screen
         */
        public default String getFullScreenSelectPhotoTitle(Context context, PickerMode pickerMode, int number) {
            return null;
        }

        /**
         * @return whether the photo may be selected
         */
        public PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams params);

        /**
         * The user has unselected a photo and the listener has the opportunity to update the UI if necessary
         * @param photo photo that was unselected
         */
        public void photoUnselected(Photo photo);

        /**
         * Current SelectPhoto instance was cancelled
         */
        public void pickerCancelled();

        /**
         * Current SelectPhoto instance will be dismissed and will allow for updating the UI if necessary.
         * @return if the new page should be viewed (Indicates changing the photos was OK)
         */
        public PhotoWillSelectReturnType pickerWillDismissed();

        /**
         * Called from dismissed with the selection activity itself as the context, after isShown
         * has been cleared.
         */
        public void pickerDismissed(Context context);

        /**
         * Empty by default. The relay in this class never calls it.
         */
        public default void bindSelectPhoto(SelectPhotoMainFragment.CALSelectPhotoInterface CALSelectPhotoInterface) {

        }

        default void showFirstBookSelectDialog(Activity activity) {
        }

        /**
         * Reached only with a SelectPhotoActivity or a BaseSelectPhotoActivity, because the relay
         * filters by type before calling.
         */
        void showSaveOrderDialog(Activity context);
    }


}
