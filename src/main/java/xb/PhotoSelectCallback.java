/*
 * The picker calls photoSelected once for each photo picked. That call registers the photo with
 * the open project, queues its download, puts it in one slot and saves. The paths picked build up
 * in the list that getPreviewList hands back. The other listener hooks either do nothing or allow
 * every selection and dismissal.
 */
package xb;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alnoro.jallator.AppContext;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.calendar.workflow.pages.edit.CALImageTouchView;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;

import dd.DownloadTaskManager;
import photos.BookPhoto;

/**
 * The single-photo picker of a page: the photo picked goes into the slot of the image view tapped
 * (else the slot named, else the page's first slot), in place of the photo there, and the calendar
 * is saved.
 */
public final class PhotoSelectCallback implements SelectPhotoPicker.SelectPhotoPickerListener {
    public final Activity activity;
    public final CALPage page;
    public final View view;
    /** The slot to fill when no image view is given; null: the page's first slot. */
    public String slotName;
    /**
     * Local paths of each photo placed, in order. The picker is given this same list object, so it
     * sees later additions.
     */
    private final ArrayList<String> picked = new ArrayList<>();

    public PhotoSelectCallback(Activity activity, CALPage page, View view) {
        this.activity = activity;
        this.page = page;
        this.view = view;
    }

    @Override
    public void photoSelected(String localPath, Photo photo, Album album, WDFaceResult faceResult, boolean fastSelected) {
        CALCalendarProject project = BookManager.getInstance().project;
        // Without an open project or a page, nothing is added or saved.
        if (project == null || page == null) return;
        String slotName = this.slotName;
        // A tapped image view's own slot wins. The slotName field is consulted only when the view
        // is not a CALImageTouchView that has a slot.
        if (view instanceof CALImageTouchView && ((CALImageTouchView) view).getPhotoSlot() != null) {
            slotName = ((CALImageTouchView) view).getPhotoSlot().slotName;
        } else if (slotName == null) {
            PhotoSourceProvider template = page.getTemplate();
            // A missing template or an empty slot list leaves slotName null.
            if (template != null && !template.slots.isEmpty()) slotName = template.slots.get(0).slotName;
        }
        // When no slot is found, the photo is not added to the project and nothing is queued.
        if (slotName == null) return;
        BookPhoto bookPhoto = project.addPhoto(localPath, photo, photo.from);
        // The download task is queued with the application context, not the activity.
        DownloadTaskManager.addTask(AppContext.getApplication(), bookPhoto.getDownloadTask());
        // Walks backwards so each removal does not shift indexes still to be visited. If slot A
        // holds two entries, both go before the single new one is added.
        for (int i = page.photos.size() - 1; i >= 0; i--) {
            if (slotName.equals(page.photos.get(i).slotId)) page.photos.remove(i);
        }
        page.photos.add(new CALPhoto(slotName, bookPhoto.id));
        // Marks the page to be drawn again with its new photo.
        page.needsRefresh = true;
        picked.add(localPath);
        // Saves after the page change, so the stored calendar holds the replaced slot.
        project.save();
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams params) {
        // Every photo may be selected; no count or type is checked here.
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public void photoUnselected(Photo photo) {
    }

    @Override
    public void pickerDismissed(Context context) {
    }

    @Override
    public void pickerCancelled() {
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public ArrayList<String> getPreviewList() {
        return picked;
    }

    @Override
    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int number) {
        // The same title whatever the mode or the number selected.
        return AppContext.getString(R.string.cal_TXT_SELECT_A_PHOTO);
    }

    @Override
    public void ProcessingNextOperation(Fragment fragment) {
    }

    @Override
    public boolean enterMultiTilesWorkflow() {
        return false;
    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource) {
    }

    @Override
    public void showSaveOrderDialog(Activity activity) {
    }
}
