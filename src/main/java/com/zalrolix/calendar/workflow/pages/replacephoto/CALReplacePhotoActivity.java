/*
 * Lets the user replace a photo on one calendar page: a preview of the page sits above a photo
 * picker, and the chosen photo is handed back to the caller as an activity result. Two picker
 * implementations exist, picked by the SelectPhotoV2 flag: a BaseSelectPhotoView added as a plain
 * view, or a SelectPhotoMainFragment added as a fragment, and most methods branch on that same
 * flag. onCreate reads the page index and extras, configures the preview fragment and the picker,
 * and registers this activity as the picker's static updater. internalPhotoSelected packs the
 * selection into the result and finishes. Back navigation and onDestroy unregister the activity
 * again.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.ThumbnailPreloader;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseGallerysFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.tools.Logger;

import tracking.Analytics;
import helper.SlotSizeHelper;

import product.CalendarProductConfig;
import product.ProductSku;
import user.UserInfo2;

import photos.BookPhoto;

import errors.ErrorLogger;

import session.AppSession;
import util.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the picker's callback interface, so the picker calls back into these methods; the
 * state they share is held in the public fields declared at the end of the class.
 */
public class CALReplacePhotoActivity extends CALActivity implements SelectPhotoMainFragment.InternalSelectPhotoUpdater {
    @Override
    public final ArrayList<String> getPreviewList() {
        // Builds the paths of photos already used in the current project. For each photo it takes
        // originalPath, or path when originalPath is empty, and drops repeats. Example: A with
        // original "/a.jpg", B with empty original and path "/b.jpg", and C with original "/a.jpg"
        // give ["/a.jpg", "/b.jpg"].
        ArrayList<BookPhoto> all = BookManager.getInstance().project.getPhotos();
        ArrayList<String> photolist = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            BookPhoto photo = all.get(i);
            String originalPath = photo.originalPath;
            if (TextUtils.isEmpty(originalPath)) {
                // contains is a linear scan, so removing duplicates costs quadratic time in the
                // number of project photos.
                if (!photolist.contains(photo.path)) {
                    photolist.add(photo.path);
                }
            } else {
                if (!photolist.contains(originalPath)) {
                    photolist.add(originalPath);
                }
            }
        }
        return photolist;
    }
    
    @Override
    public final ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        // Same walk over the project photos as getPreviewList, but it collects unique photo ids
        // instead of paths.
        ArrayList<BookPhoto> all = BookManager.getInstance().project.getPhotos();
        ArrayList<UniquePhotoId> photoIdlist = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            UniquePhotoId photoId = all.get(i).getUniquePhotoId();
            // Photos whose id is empty are left out entirely rather than being added once.
            if (photoId.isEmpty()) {
                continue;
            }
            // Duplicates are judged by ArrayList.contains, so this relies on UniquePhotoId's
            // equals.
            if (!photoIdlist.contains(photoId)) {
                photoIdlist.add(photoId);
            }
        }
        return photoIdlist;
    }
    
    @Override
    public final String getSelectPhotoTitle(SelectPhotoPicker.PickerMode mode, int sequence) {
        // The title is the same for every picker mode and sequence number.
        return AppContext.getResource().getString(R.string.cal_TXT_SELECT_A_PHOTO);
    }
    
    @Override
    public final boolean enterMultiTilesWorkflow() {
        // Answers false on every call.
        return false;
    }
    
    /**
     * This callback and the next two are empty. The screen only reacts to selection, will-select,
     * activity results and back navigation.
     */
    @Override
    public final void showSaveOrderDialog(Activity fragment) {
    }
    
    @Override
    public final void cancelled() {
    }
    
    @Override
    public final void dismissed(Activity activity) {
    }
    
    @Override
    public final HashMap<String, String> getDialogMessages() {
        // Returns null instead of a map of messages.
        return null;
    }
    
    @Override
    public final void internalPhotoSelected(View v, String albumId, Photo p, Album album, WDFaceResult faceresult, boolean buynow) {
        // When the selected photo has no id, an analytics event records the install id, cart id
        // and path. The try block keeps any failure in that reporting from stopping the selection.
        try {
            if (TextUtils.isEmpty(p.id)) {
                Analytics.sendEvent(AppContext.getApplication(), "Empty photo id", "WDReplacePhotoActivity", "account=" + UserInfo2.getInstallID() + ", cartID=" + CALPBCart.getInstance().cartId + ", " + p.path, 1L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (faceresult != null && faceresult.faces != null) {
            Logger.d("face_detect", new StringBuilder("internalPhotoSelected--->faceResult = ").append(faceresult.faces.toString()).toString());
        }
        Logger.d("face_detect", new StringBuilder("internalPhotoSelected--->selectPhoto = ").append(p.eyeCenterX).append(", ").append(p.eyeCenterY).toString());
        // Clears the session flag before the activity finishes.
        AppSession.getInstance().isSelectingPhoto = false;
        Intent intent = new Intent();
        // pageViewFragment is set in onCreate before the picker can call back here.
        CALCommonPageViewFragment fragment = pageViewFragment;
        CALPageView pageView = fragment.pageView;
        // The slot goes into the result only when the preview's page view and gesture image view
        // both exist; otherwise the extra is null.
        intent.putExtra("photoslot", (pageView != null && pageView.getM_gesture_imageView() != null) ? fragment.pageView.getM_gesture_imageView().getPhotoSlot() : null);
        intent.putExtra("photo", p);
        intent.putExtra("albumName", albumId);
        intent.putExtra("faceResult", faceresult);
        // The source is read from whichever picker is active, so the caller can reopen on the same
        // source.
        Source source = SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2() ? photoSelectView.getCurrentSource() : mainPhotoFragment.getCurrentSource();
        if (album != null) {
            intent.putExtra("latestAlbum", album);
        }
        // Unregisters this activity from the picker's static updater, and from the V2 gallery
        // listener below, so a finishing activity gets no further callbacks.
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater != null) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            photoSelectView.setGallerySelectListener(null);
        }
        intent.putExtra("latestSource", source);
        // Asks the active picker to save its state (page state for V2, latest album otherwise)
        // before the activity closes.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            if (photoSelectView != null) {
                photoSelectView.savePageState();
            }
        } else {
            if (mainPhotoFragment != null) {
                mainPhotoFragment.saveLatestAlbum();
            }
        }
        // The caller gets RESULT_OK with the extras photoslot, photo, albumName, faceResult and
        // latestSource; latestAlbum is included only when album is non-null.
        setResult(RESULT_OK, intent);
        finish();
    }
    
    
    @Override
    public final void internalPhotoUnselected(View view, String albumId, Photo photo) {
    }
    
    @Override
    public final PhotoWillSelectReturnType willDismissed() {
        return null;
    }
    
    @Override
    public final PhotoWillSelectReturnType internalPhotoWillSelect(String albumId, Photo photo, CustomParams param) {
        // Cover pages, front or rear, answer COVER_CAN_SELECT. Any other page, or no page at all,
        // answers CAN_SELECT.
        if (this.page != null) {
            CALPage.PageType type = this.page.pageType;
            if (type == CALPage.PageType.CoverFront || type == CALPage.PageType.CoverRear) {
                return PhotoWillSelectReturnType.COVER_CAN_SELECT;
            }
        }
        return PhotoWillSelectReturnType.CAN_SELECT;
    }
    
    @Override
    public final void ProcessingNextOperation(Fragment fragment) {
    }
    
    @Override
    public final void LaunchLoginViewWithinFlowEvent(Activity activity, Source s) {
    }
    
    // 调用对应的fragment处理该事件
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With V2 on, every result goes to the picker view. Otherwise request codes 3 and 101 go
        // to the picker fragment, and any other code is handed to the Facebook provider's callback
        // manager.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            photoSelectView.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == FaceBookReLoginRequestCode || requestCode == InstagramSingIn) {
            mainPhotoFragment.onActivityResult(requestCode, resultCode, data);
            
        } else {
            // A missing provider, a failed cast or a failure in the callback manager is caught and
            // logged, so a result meant for something else cannot crash the screen.
            try {
                // facebook loogin回调
                // you may need forward the login result to fb
                FacebookGalleryProvider provider = (FacebookGalleryProvider) mainPhotoFragment.getProviders().get(Source.Facebook);
                provider.callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                ErrorLogger.error(e.toString());
            }
        }
    }
    
    @Override
    public final void onBackPressed() {
        // The activity closes with RESULT_CANCELED only when the picker's goBackIfNeeded returns
        // true. Otherwise the activity stays open. With V1, nothing happens at all while the
        // picker fragment is not visible.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            if (photoSelectView != null && photoSelectView.goBackIfNeeded()) {
                setResult(RESULT_CANCELED);
                // Unregisters before closing, the same way internalPhotoSelected does, so the
                // static updater does not keep pointing at a finished activity.
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                photoSelectView.setGallerySelectListener(null);
                super.onBackPressed();
            }
        } else if (mainPhotoFragment.isVisible()) {
            if (mainPhotoFragment.goBackIfNeeded()) {
                setResult(RESULT_CANCELED);
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
                super.onBackPressed();
            }
        }
    }
    
    @Override
    public final void release() {
        // Shuts down the shared thumbnail preloader controller.
        ThumbnailPreloader.sharedController().shutdown();
    }
    
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation; the screen is not rebuilt here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("CALReplacePhotoActivity", "onConfigurationChanged--->Landscape!");
        } else {
            Logger.d("CALReplacePhotoActivity", "onConfigurationChanged--->portrait!");
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_activity_replace_photo);
        
        // The up arrow comes back through onOptionsItemSelected as android.R.id.home and is
        // treated as back.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        setTitle(R.string.cal_TXT_MENU_REPLACEPHOTO);
        Window window = getWindow();
        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // The preview fragment and picker are created before the intent is read, because the
        // intent extras configure them. A preview restored with the screen is used again.
        pageViewFragment = (CALCommonPageViewFragment) getSupportFragmentManager().findFragmentById(R.id.frame_replace_photo_preview);
        if (null == pageViewFragment) {
            pageViewFragment = new CALCommonPageViewFragment();
        }
        // The V2 view is built new each time with recent mode on. The V1 fragment is created only
        // when the field is still null, and with recent mode off.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            photoSelectView = new BaseSelectPhotoView(this, getSupportFragmentManager());
            photoSelectView.setRecentMode(true);
        } else if (null == mainPhotoFragment) {
            mainPhotoFragment = new SelectPhotoMainFragment();
            mainPhotoFragment.setRecentMode(false);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // If page_index is missing (-1) or no project is loaded, the activity finishes at
            // once. Nothing is added to the screen and no listener is registered.
            pageIndex = intent.getIntExtra("page_index", -1);
            if (pageIndex == -1 || BookManager.getInstance().project == null) {
                finish();
                return;
            }
            // getPage may give null. Every later page step checks for that, and the preview then
            // keeps whatever page it had.
            page = BookManager.getInstance().project.getPage(pageIndex);
            if (null != page) {
                page.setBook(BookManager.getInstance().project);
            }
            
            // The layoutmode string is turned into a LayoutMode, and the page layout is refreshed
            // so the preview draws it in that mode.
            if (intent.hasExtra("layoutmode")) {
                String layoutmode = intent.getStringExtra("layoutmode");
                CALPage.LayoutMode lmode = CALPage.LayoutMode.fromString(layoutmode);
                if (null != page) {
                    page.setLayoutMode(lmode);
                    page.refreshLayout();
                }
            }
            if (intent.hasExtra("selectedphotoname")) {
                String photoname = intent.getStringExtra("selectedphotoname");
                pageViewFragment.selectedPhotoName = photoname;
            }
            if (intent.getExtras() != null && intent.getExtras().containsKey("latestAlbum")) {
                latestAlbum = (Album) intent.getExtras().get("latestAlbum");
            }
            if (intent.getExtras() != null && intent.getExtras().containsKey("latestSource")) {
                latestSource = (Source) intent.getExtras().get("latestSource");
            }
            if (null != page) {
                pageViewFragment.page = page;
            }
            // replacemode defaults to 1 when the extra is absent; isReplacePhoto marks the preview
            // as being in replace mode.
            pageViewFragment.replaceMode = intent.getIntExtra("replacemode", 1);
            pageViewFragment.isReplacePhoto = true;
            
            if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
                photoSelectView.setHalfScreenSelectMode(true);
                photoSelectView.setSingleSelectMode(true);
                photoSelectView.setTips(intent.getStringExtra("tips"));
                // The V2 picker gets the default SKU's product key, or null when there is no
                // default SKU.
                ProductSku productSku = CalendarProductConfig.getDefaultSkus();
                String skuKey = productSku != null ? productSku.productKey : null;
                photoSelectView.setProductKey(skuKey);
                photoSelectView.setPickerMode(SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE);
                // Both branches register this activity as the static updater. V2 also sets it as
                // gallery listener. internalPhotoSelected, onBackPressed and onDestroy undo this.
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(this);
                photoSelectView.setGallerySelectListener(this);
            } else {
                mainPhotoFragment.setHalfScreenSelectMode(true);
                mainPhotoFragment.setSingleSelectMode(true);
                mainPhotoFragment.setTips(intent.getStringExtra("tips"));
                mainPhotoFragment.setPickerMode(SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE);
                SelectPhotoMainFragment.setInternalSelectPhotoUpdater(this);
            }
        }
        
        // Makes the picker check resolution before a photo is accepted, using the given message
        // and separate PPI values for local and online photos.
        SelectPhotoMainFragment.ResolutionParam resolutionparam = new SelectPhotoMainFragment.ResolutionParam();
        resolutionparam.checkLowResolutionBeforeSelect = true;
        resolutionparam.message = ResourceHelper.resToString(R.string.cal_low_resolution_new_message);
        resolutionparam.ppiLocal = CalendarProductConfig.narmailPhotoPPI();
        resolutionparam.ppiOnline = CalendarProductConfig.onlinePhotoPPI();
        // The slot size is scaled by the project's width and height factors. Example: slot_width
        // 100 with a width scale of 2.0 gives x = 200. Without both extras, slotSize is left
        // unset.
        if (intent.hasExtra("slot_width") && intent.hasExtra("slot_height")) {
            float slot_width = intent.getFloatExtra("slot_width", 0.0f);
            float slot_height = intent.getFloatExtra("slot_height", 0.0f);
            PointF pf = new PointF();
            pf.x = slot_width * SlotSizeHelper.getInstance().getWidthScale(BookManager.getInstance().project);
            pf.y = slot_height * SlotSizeHelper.getInstance().getHeightScale(BookManager.getInstance().project);
            resolutionparam.slotSize = pf;
        }
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            photoSelectView.setResolutionParam(resolutionparam);
        } else {
            mainPhotoFragment.setResolutionParam(resolutionparam);
        }
        // One transaction shows the preview fragment or adds it to the preview container; with V1
        // it does the same for the picker fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (pageViewFragment.isAdded()) {
            ft.show(pageViewFragment);
        } else {
            ft.add(R.id.frame_replace_photo_preview, pageViewFragment, null);
        }
        
        // The V2 view is added straight into the select container rather than through the
        // transaction, observes the activity's lifecycle, and is given a newly created galleries
        // fragment.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            FrameLayout container = findViewById(R.id.frame_replace_photo_select);
            container.addView(photoSelectView);
            this.getLifecycle().addObserver(photoSelectView);
    
            BaseGallerysFragment baseGallerysFragment = BaseGallerysFragment.getFACTORY().createGallerysFragment(false);
            photoSelectView.showGalleries(baseGallerysFragment);
        } else {
            if (mainPhotoFragment.isAdded()) {
                ft.show(mainPhotoFragment);
            } else {
                ft.add(R.id.frame_replace_photo_select, mainPhotoFragment, null);
            }
        }
        // commit throws IllegalStateException when state has already been saved. That is caught
        // and printed, and the fragments are then not added.
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void onDestroy() {
        // The static updater is cleared only if it still points at this instance, so a
        // registration made by another instance is kept.
        if (SelectPhotoMainFragment.internalSelectPhotoUpdater == this) {
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }
        if (photoSelectView != null) {
            photoSelectView.setGallerySelectListener(null);
        }
        super.onDestroy();
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled like back, and the method returns true for every item, home or not.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    
    @Override
    public final void onPause() {
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // Sends a view event on every resume.
        Analytics.sendTaplyticsView(this, "DesignBook-ReplacePhoto");
        // Moves the picker back to its previous location. For V1, a launch with neither a
        // remembered source nor an album defaults to the Local source.
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            photoSelectView.setPreviousSourceLocation();
        } else {
            if (latestSource == null && latestAlbum == null) {
                mainPhotoFragment.setPreviousSourceLocation(Source.Local, null);
            } else {
                mainPhotoFragment.setPreviousSourceLocation(latestSource, latestAlbum);
            }
        }
    }
    
    @Override
    public final void onStop() {
        super.onStop();
    }
    
    /**
     * Request codes that onActivityResult routes to the V1 picker fragment instead of the Facebook
     * callback manager.
     */
    protected static final int FaceBookReLoginRequestCode = 3;
    protected static final int InstagramSingIn = 101;
    /**
     * -1 means no page index was given; onCreate finishes in that case.
     */
    public int pageIndex = -1;
    /**
     * Set in onCreate, either restored by the fragment manager or newly created, and read when a
     * photo is selected.
     */
    public CALCommonPageViewFragment pageViewFragment;
    public SelectPhotoMainFragment mainPhotoFragment;
    public BaseSelectPhotoView photoSelectView;
    /**
     * latestAlbum and latestSource come from the launching intent and are used on resume to pick
     * the V1 picker's starting location.
     */
    public Album latestAlbum;
    public Source latestSource;
    /**
     * The page being edited, or null when the index matched no page; its type decides the
     * will-select answer.
     */
    public CALPage page;
}
