package com.zalrolix.fplib.workflow.selectphoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Select-photo page of a picker. Its static updater is the one place the select screens report
 * to: the SelectPhotoPicker, or a screen that hosts a picker itself.
 */
public class SelectPhotoMainFragment extends Fragment {

    public static InternalSelectPhotoUpdater internalSelectPhotoUpdater;
    /** The select screen's settings, as its opener gives them. */
    public boolean recentMode;
    public boolean halfScreenSelectMode;
    public boolean singleSelectMode;
    public String tips;
    public SelectPhotoPicker.PickerMode pickerMode = SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO;
    public ResolutionParam resolutionParam;
    /** The source and album the screen shows. */
    public Source currentSource = Source.Local;
    public Album currentAlbum;
    /** The photo sources by kind (the Facebook one hears its sign-in result). */
    public final HashMap<Source, Object> providers = new HashMap<>();

    public void setRecentMode(boolean recent) {
        recentMode = recent;
    }

    public void setHalfScreenSelectMode(boolean halfScreen) {
        halfScreenSelectMode = halfScreen;
    }

    public void setSingleSelectMode(boolean single) {
        singleSelectMode = single;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setPickerMode(SelectPhotoPicker.PickerMode mode) {
        pickerMode = mode;
    }

    public void setResolutionParam(ResolutionParam param) {
        resolutionParam = param;
    }

    public Source getCurrentSource() {
        return currentSource;
    }

    public void setPreviousSourceLocation(Source source, Album album) {
        currentSource = source;
        currentAlbum = album;
    }

    /** Keeps the album shown for the next picker. */
    public void saveLatestAlbum() {
        BaseGalleryProvider.latestAlbum = currentAlbum;
    }

    /** Back leaves an open album first; true when there is nothing left to go back from. */
    public boolean goBackIfNeeded() {
        if (currentAlbum == null) return true;
        currentAlbum = null;
        return false;
    }

    public HashMap<Source, Object> getProviders() {
        return providers;
    }

    public static void setInternalSelectPhotoUpdater(InternalSelectPhotoUpdater updater) {
        internalSelectPhotoUpdater = updater;
    }

    public boolean isSelectPhotoAddPagesMode() {
        return getArguments() != null && SelectPhotoPicker.PickerMode.valueOf(getArguments().getInt("mode"))
                == SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO_ADDPAGES;
    }

    /** What the select screens ask and tell whoever opened them. */
    public interface InternalSelectPhotoUpdater {
        void internalPhotoSelected(View item, String identifier, Photo photo, Album album, WDFaceResult faceResult, boolean fastSelected);

        void internalPhotoUnselected(View item, String identifier, Photo photo);

        SelectPhotoPicker.PhotoWillSelectReturnType internalPhotoWillSelect(String identifier, Photo photo, CustomParams params);

        ArrayList<String> getPreviewList();

        ArrayList<UniquePhotoId> getPreviewPhotoIdList();

        String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int number);

        void cancelled();

        SelectPhotoPicker.PhotoWillSelectReturnType willDismissed();

        void dismissed(Activity activity);

        void ProcessingNextOperation(Fragment itemlist);

        boolean enterMultiTilesWorkflow();

        void showSaveOrderDialog(Activity activity);

        default void showFirstBookSelectDialog(Activity activity) {
        }

        void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource);

        default String getFullScreenSelectPhotoTitle(Context context, SelectPhotoPicker.PickerMode pickerMode, int number) {
            return null;
        }

        HashMap<String, String> getDialogMessages();

        default void skipClick() {
        }
    }

    /** What a screen hosting the gallery lets the opener drive. */
    public interface CALSelectPhotoInterface {
        void onNextPressed();

        void setResolutionParam(ResolutionParam resolutionParam);

        void selectAll();

        Fragment getFragment();
    }

    /** When to warn that a photo's resolution is too low for the slot it goes into. */
    public static class ResolutionParam {
        public boolean checkLowResolutionBeforeSelect;
        public String message;
        public float ppiLocal;
        public float ppiOnline;
        public PointF slotSize;
    }
}
