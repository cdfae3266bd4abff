/*
 * Bridges an app-side SelectPhotoListener to SelectPhotoPicker and keeps no state of its own. show
 * converts the mode and wraps the listener in a PickerListener, which forwards each callback it
 * overrides to one listener method. Modes cross between the two enums by ordinal and select
 * statuses by constant name, so both enum pairs must keep matching order and names.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;

/** The tiles app's way into the picker: its modes, answers and callbacks over SelectPhotoPicker. */
public final class SelectPhotoLauncher {

    /** Same modes, in the same order, as SelectPhotoPicker.PickerMode. */
    public enum SelectPhotoMode {
        MODE_SELECTPHOTO, MODE_SINGLECHOICE, MODE_SINGLECHOICE_NODUPLICATE, MODE_SELECTPHOTO_POP_NODUPLICATE, MODE_SELECTPHOTO_ADDPAGES
    }

    /** Whether a photo may be picked; a refusal may carry a dialog. */
    public enum SelectStatus {
        /**
         * Enum constants are single shared instances, so a dialog set on one stays on it for every
         * later use until it is set again.
         */
        CAN_SELECT, CANNOT_SELECT, CANNOT_SELECT_DIALOG;

        public String dialogTitle;
        public String dialogMessage;

        public void setDialogContent(String title, String message) {
            dialogTitle = title;
            dialogMessage = message;
        }

        SelectPhotoPicker.PhotoWillSelectReturnType toPicker() {
            // valueOf throws IllegalArgumentException when the picker's type has no constant of
            // the same name.
            SelectPhotoPicker.PhotoWillSelectReturnType type = SelectPhotoPicker.PhotoWillSelectReturnType.valueOf(name());
            // Copies the title and message, null when never set, onto the returned picker type.
            type.setDialog(dialogTitle, dialogMessage);
            return type;
        }
    }

    public interface SelectPhotoListener {
        SelectStatus getSelectStatus(Photo photo);

        void onPhotoSelected(String catalog, Photo photo, Album photoAlbum, WDFaceResult faceResult);

        void onPhotoDeselected(Photo photo);

        /** Whether the picker may close with the current selection. */
        SelectStatus getDefaultStatus();

        void onClose();

        /** The user is done picking. */
        void onStartSelect(Context context);

        ArrayList<String> getSelectedPaths();

        boolean isMultiWorkflow();

        void onSourceChosen(Activity activity, Source source);

        void onFragmentReady(Fragment fragment);

        void onActivityBack(Activity activity);

        String getTitle(SelectPhotoMode mode, int count);
    }

    private SelectPhotoLauncher() {
    }

    public static void show(Context context, SelectPhotoMode mode, String tips, boolean enableSelectPhotoFlag, boolean noPNG,
                            boolean isSupportSquarePhoto, SelectPhotoListener listener) {
        // For example, MODE_SINGLECHOICE has ordinal 1 and becomes the picker mode at index 1.
        SelectPhotoPicker.show(context, SelectPhotoPicker.PickerMode.valueOf(mode.ordinal()), tips, enableSelectPhotoFlag, noPNG,
                isSupportSquarePhoto, new PickerListener(listener));
    }

    /**
     * Holds the app listener strongly for as long as the picker keeps this wrapper.
     */
    private static final class PickerListener implements SelectPhotoPicker.SelectPhotoPickerListener {
        private final SelectPhotoListener listener;

        PickerListener(SelectPhotoListener listener) {
            this.listener = listener;
        }

        @Override
        public void ProcessingNextOperation(Fragment frag) {
            listener.onFragmentReady(frag);
        }

        @Override
        public boolean enterMultiTilesWorkflow() {
            return listener.isMultiWorkflow();
        }

        @Override
        public void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource) {
            listener.onSourceChosen(activity, targetSource);
        }

        @Override
        public ArrayList<String> getPreviewList() {
            return listener.getSelectedPaths();
        }

        @Override
        public void photoSelected(String identifier, Photo photo, Album album, WDFaceResult faceResult, boolean isFastSelected) {
            // The listener receives the identifier as its catalog argument.
            listener.onPhotoSelected(identifier, photo, album, faceResult);
        }

        @Override
        public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int number) {
            // Indexing values() by ordinal throws ArrayIndexOutOfBoundsException for any picker
            // mode beyond the fifth.
            return listener.getTitle(SelectPhotoMode.values()[pickerMode.ordinal()], number);
        }

        @Override
        public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams params) {
            // Asked before each selection, and the answer decides whether the photo is taken or a
            // dialog is shown.
            return listener.getSelectStatus(photo).toPicker();
        }

        @Override
        public void photoUnselected(Photo photo) {
            listener.onPhotoDeselected(photo);
        }

        @Override
        public void pickerCancelled() {
            listener.onClose();
        }

        @Override
        public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
            // Asked before the picker closes; its answer may keep the picker open with a dialog.
            return listener.getDefaultStatus().toPicker();
        }

        @Override
        public void pickerDismissed(Context context) {
            // The picker's dismissal is what the app hears as the start of its own work on the
            // selection.
            listener.onStartSelect(context);
        }

        @Override
        public void showSaveOrderDialog(Activity context) {
            // The picker's save-order request reaches the app as onActivityBack.
            listener.onActivityBack(context);
        }
    }
}
