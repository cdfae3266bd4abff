/*
 * Reads the project from BookManager and the page by index, fills a list with the design's layouts
 * sharing the page's template category, and hosts a photo picker in a frame. Either kind of pick
 * ends in answer, which unregisters this activity from the picker and its static updater before
 * setting the result and finishing. The registration made in onCreate is undone on each exit path
 * (answer, back, destroy), since SelectPhotoMainFragment keeps it in a static field.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.PhotoSlot;
import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

import xb.PhotoSelectCallback;

/**
 * Change layout: the layouts of the design that are of the page's kind (its template's category),
 * with the picker under them (beside them in landscape), opened where the picker was left. A layout
 * picked lays the page out with it; a photo picked goes into the page's slot ("slot", else its
 * first). Either saves the calendar and answers RESULT_OK with the page's index ("page_index"), the
 * album and source ("latestAlbum", "latestSource") and "jumptoeditpage" when the opener asked for it.
 */
public class CALChangeLayoutActivity extends CALActivity implements SelectPhotoMainFragment.InternalSelectPhotoUpdater {
    /**
     * Kept in the same order as the list's names, so a list position indexes straight into it.
     */
    public final ArrayList<PhotoSourceProvider> templates = new ArrayList<>();
    public ListView listView;
    public BaseSelectPhotoView photoSelectView;
    public CALCalendarProject project;
    public CALPage page;
    public int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_activity_change_layout);
        setTitle(R.string.cal_TXT_CHANGE_LAYOUT);
        project = BookManager.getInstance().project;
        // Without a page_index extra, the index last kept by LayoutManager is used.
        pageIndex = getIntent().getIntExtra("page_index", LayoutManager.instance().pageIndex);
        page = project == null ? null : project.getPage(pageIndex);
        PhotoSourceProvider current = page == null ? null : page.getTemplate();
        JSONArray layouts = project == null || project.designData == null ? null : project.designData.optJSONArray("layouts");
        ArrayList<String> names = new ArrayList<>();
        // A missing project, page, template or layouts array leaves the list empty, so the click
        // handler below never runs with a null page.
        for (int i = 0; current != null && layouts != null && i < layouts.length(); i++) {
            PhotoSourceProvider template = PhotoSourceProvider.fromJson(layouts.optJSONObject(i));
            if (current.getCategory().equals(template.getCategory())) {
                templates.add(template);
                names.add(template.getName());
            }
        }
        listView = findViewById(R.id.change_layout_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The layout is applied and the project saved before answering; the album and source
            // the opener passed in are sent back unchanged.
            page.applyTemplate(templates.get(position));
            project.save();
            answer((Album) getIntent().getSerializableExtra("latestAlbum"), (Source) getIntent().getSerializableExtra("latestSource"));
        });

        photoSelectView = new BaseSelectPhotoView(this, getSupportFragmentManager());
        // Half-screen mode is on and single-select mode off unless the opener's extras say
        // otherwise; the picker itself takes one photo at a time.
        photoSelectView.setHalfScreenSelectMode(getIntent().getBooleanExtra("halfscreenmode", true));
        photoSelectView.setSingleSelectMode(getIntent().getBooleanExtra("singlemode", false));
        photoSelectView.setPickerMode(SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE);
        photoSelectView.setGallerySelectListener(this);
        // This activity receives both the gallery callbacks and the picker's internal selection
        // calls.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(this);
        ((FrameLayout) findViewById(R.id.change_layout_select)).addView(photoSelectView);
        // As a lifecycle observer the picker view follows this activity's lifecycle events.
        getLifecycle().addObserver(photoSelectView);
        photoSelectView.showGalleries(BaseGallerysFragment.getFACTORY().createGallerysFragment(false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        photoSelectView.setPreviousSourceLocation();
    }

    private void answer(Album album, Source source) {
        // Both registrations are cleared first so the static updater no longer points at this
        // finishing activity.
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        photoSelectView.setGallerySelectListener(null);
        Intent data = new Intent();
        data.putExtra("page_index", pageIndex);
        data.putExtra("latestAlbum", album);
        data.putExtra("latestSource", source);
        // The jump flag is passed back only when the opener set it; otherwise the result carries
        // no such extra.
        if (getIntent().getBooleanExtra("jumptoeditpage", false)) {
            data.putExtra("jumptoeditpage", true);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void internalPhotoSelected(View item, String identifier, Photo photo, Album album, WDFaceResult faceResult, boolean fastSelected) {
        // The selected photo is placed on this page through PhotoSelectCallback; with no slot
        // extra, slotName stays null.
        PhotoSelectCallback callback = new PhotoSelectCallback(this, page, null);
        PhotoSlot slot = (PhotoSlot) getIntent().getSerializableExtra("slot");
        callback.slotName = slot == null ? null : slot.slotName;
        callback.photoSelected(photo.path, photo, album, faceResult, fastSelected);
        // The picker's state is saved before answering, and the answer carries the album just
        // picked from and the picker's current source rather than the ones passed in.
        photoSelectView.savePageState();
        answer(album, photoSelectView.getCurrentSource());
    }

    @Override
    public void onBackPressed() {
        // Only when goBackIfNeeded returns true does the activity unregister and close; otherwise
        // the back press stays inside this activity.
        if (photoSelectView.goBackIfNeeded()) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
            photoSelectView.setGallerySelectListener(null);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The updater is cleared only if it still refers to this instance, so a registration made
        // since by another activity is left in place.
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == this) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }
        photoSelectView.setGallerySelectListener(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the picker started are forwarded so the picker can handle them.
        photoSelectView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * From here on the picker's callbacks do nothing or give fixed answers: empty preview lists,
     * the change-layout title for any mode or count, every photo selectable, no multi-tile
     * workflow and null for dialog messages.
     */
    @Override
    public void internalPhotoUnselected(View item, String identifier, Photo photo) {
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType internalPhotoWillSelect(String identifier, Photo photo, CustomParams params) {
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public ArrayList<String> getPreviewList() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        return new ArrayList<>();
    }

    @Override
    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int number) {
        return getString(R.string.cal_TXT_CHANGE_LAYOUT);
    }

    @Override
    public void cancelled() {
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType willDismissed() {
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public void dismissed(Activity activity) {
    }

    @Override
    public void ProcessingNextOperation(Fragment itemlist) {
    }

    @Override
    public boolean enterMultiTilesWorkflow() {
        return false;
    }

    @Override
    public void showSaveOrderDialog(Activity activity) {
    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity activity, Source targetSource) {
    }

    @Override
    public HashMap<String, String> getDialogMessages() {
        return null;
    }
}
