/*
 * Runs the photo picker for the add-pages sheet and turns the selection into calendar pages.
 * photoWillSelect refuses photos already in the calendar and any pick beyond the dialog's
 * initialQuantity. photoSelected and photoUnselected keep picked and the dialog's selectedPaths in
 * step, index for index. pickerDismissed adds each picked photo to the project, queues its
 * download, inserts one page per photo and saves. Both dismissal and cancelling clear the
 * selection and reset the dialog's pickingPhotos flag.
 */
package addpages;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alnoro.jallator.AppContext;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.calendar.workflow.pages.bottomsheet.CALAddPagesDialog;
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
 * The add-pages sheet's picker: up to the chosen number of photos that are not in the calendar yet.
 * Each becomes a page of its own, placed at the start, at the end or after the chosen page.
 */
public final class PhotoPickCallback implements SelectPhotoPicker.SelectPhotoPickerListener {
    public final CALAddPagesDialog dialog;
    /**
     * Runs parallel to dialog.selectedPaths: entry i in each list belongs to the same pick, and
     * photoUnselected and pickerDismissed rely on this.
     */
    private final ArrayList<Photo> picked = new ArrayList<>();

    public PhotoPickCallback(CALAddPagesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams params) {
        String message = null;
        // The in-calendar check comes first, so a photo that is already in the calendar gets that
        // message even when the limit has also been reached.
        if (dialog.existingPhotoPaths.contains(photo.path)) {
            message = AppContext.getString(R.string.cal_TXT_PHOTO_IN_CALENDAR);
        } else if (picked.size() >= dialog.initialQuantity) {
            message = String.format(AppContext.getString(R.string.cal_CAL_MAXIMUN_PAGE_MSG), dialog.initialQuantity);
        }
        if (message == null) return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
        SelectPhotoPicker.PhotoWillSelectReturnType result = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
        result.setDialog(null, message);
        return result;
    }

    @Override
    public void photoSelected(String localPath, Photo photo, Album album, WDFaceResult faceResult, boolean fastSelected) {
        dialog.pickingPhotos = true;
        picked.add(photo);
        dialog.selectedPaths.add(localPath);
    }

    @Override
    public void photoUnselected(Photo photo) {
        // Finds the photo's index in picked and removes that same index from selectedPaths, which
        // keeps the two lists aligned; a photo that isn't found changes nothing.
        int index = picked.indexOf(photo);
        if (index >= 0) {
            picked.remove(index);
            dialog.selectedPaths.remove(index);
        }
    }

    /** Puts the picked photos on new pages and saves the calendar. */
    @Override
    public void pickerDismissed(Context context) {
        CALCalendarProject project = BookManager.getInstance().project;
        // Without an open project, or with no picks, the method returns here and leaves picked and
        // pickingPhotos as they were.
        if (project == null || picked.isEmpty()) return;
        // The insert index is 2 in mode 0 and size minus 2 in mode 1. In any other mode it is two
        // past initialPageIndex, capped at size minus 2. With 14 pages and initialPageIndex 5,
        // mode 1 gives 12 and mode 2 gives min(7, 12) = 7.
        int last = project.pages.size() - 2;
        int at = dialog.mode == 0 ? 2 : dialog.mode == 1 ? last : Math.min(dialog.initialPageIndex + 2, last);
        String templateId = project.pagesData.optString("month");
        for (int i = 0; i < picked.size(); i++) {
            BookPhoto photo = project.addPhoto(dialog.selectedPaths.get(i), picked.get(i), picked.get(i).from);
            DownloadTaskManager.addTask(AppContext.getApplication(), photo.getDownloadTask());
            CALPage page = new CALPage(CALPage.PageType.Page, templateId, -1, project);
            PhotoSourceProvider template = page.getTemplate();
            if (template != null && !template.slots.isEmpty()) page.photos.add(new CALPhoto(template.slots.get(0).slotName, photo.id));
            // Inserting at at + i keeps the picked order, with each new page landing after the one
            // added just before it.
            project.pages.add(at + i, page);
        }
        project.save();
        picked.clear();
        dialog.pickingPhotos = false;
    }

    @Override
    public void pickerCancelled() {
        picked.clear();
        dialog.pickingPhotos = false;
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public ArrayList<String> getPreviewList() {
        return dialog.selectedPaths;
    }

    @Override
    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int number) {
        return String.format(AppContext.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE), dialog.initialQuantity);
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
