/*
 * Hosts the page-arranging screen. onCreate adds a CALArrangePageFragment fed with the latest
 * gallery album, registers pageIndexReceiver for "dialog_enlarge_shrink" broadcasts, and wires the
 * undo/redo view to PhotoBookState. PhotoBookState.saveCallBack is the shared channel through
 * which history changes show or hide the undo/redo buttons, and onDestroy clears it. Each resume
 * hands the fragment's current project to PhotoBookState.initHistory and starts the shake
 * detector; each pause saves the current project and stops sensor listening. Leaving by back, or
 * rotating to portrait, returns isOrderChanged to the caller and then resets it.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALUndoRedoView;
import com.zalrolix.calendar.workflow.pages.designphotobook.PhotoBookState;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.tools.Logger;

import pricing.PriceFormatter;

import tracking.Analytics;
import tracking.ShakeDetector;

import device.DeviceUtils;

public class CALArrangePageActivity extends CALActivity {

    /**
     * Created in onCreate; the broadcast receiver, the undo/redo callback and onResume all reach
     * the page list through it.
     */
    public CALArrangePageFragment fragment;
    /**
     * Latest gallery album, or null when there is none or its id is null; passed to the fragment
     * only when non-null.
     */
    public Album album;
    /**
     * Taken from the album before a null-id album is dropped, so the fragment can still get a
     * source without an album.
     */
    public Source source;
    /*是否对页面顺序做出修改*/
    public boolean isOrderChanged = false;
    /**
     * Started in onResume and unregistered from the sensor manager in onPause, so shakes are only
     * noticed while the screen is in the foreground.
     */
    public ShakeDetector shakeDetector;
    public CALUndoRedoView undoRedoView;
    /**
     * Handles broadcasts whose page_index extra is non-negative (a missing extra defaults to -1
     * and is ignored). It reloads the project in BookManager and then the fragment's pages and
     * list, but only while the fragment is attached.
     */
    public final BroadcastReceiver pageIndexReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("page_index", -1);
            if (position >= 0) {
                CALArrangePageFragment fragment=CALArrangePageActivity.this.fragment;
                if (fragment != null && fragment.isAdded()) {
                    BookManager.getInstance().reloadProject();
                    CALArrangePageActivity.this.fragment.reloadPages();
                    CALArrangePageActivity.this.fragment.refreshPageList();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three request codes are forwarded to the fragment; any other result stops at
        // the superclass.
        if (requestCode == 1003
                || requestCode == 1005
                || requestCode == 1006) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        LocalBroadcastManager localBroadcaster=LocalBroadcastManager.getInstance(AppContext.getApplication());
        localBroadcaster.unregisterReceiver(pageIndexReceiver);
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK with the current reorder flag; the flag is cleared after it is
        // copied into the intent, so the result still carries the old value.
        Intent intent = new Intent();
        intent.putExtra("isOrderChanged", isOrderChanged);
        setResult(RESULT_OK, intent);
        isOrderChanged = false;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("CALArrangePageActivity","onConfigurationChanged--->Landscape!");
        } else {
            Logger.d("CALArrangePageActivity","onConfigurationChanged--->portrait!");
            // Rotating back to portrait closes the screen with the same result as the back button;
            // landscape keeps it open.
            Intent intent = new Intent();
            intent.putExtra("isOrderChanged", isOrderChanged);
            setResult(RESULT_OK, intent);
            isOrderChanged = false;
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_wd_activity_arrangepage);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.setTitle(PriceFormatter.getString(R.string.cal_TXT_TITLE_ARRANGEPAGES));
        album = BaseGalleryProvider.getLatestAlbum();
        if (album != null) {
            source = album.from;
            // A null-id album is discarded only after its source has been kept.
            if (album.id == null)
                album = null;
        }
        fragment = new CALArrangePageFragment();
        if (album != null)
            fragment.album = album;
        if (source != null)
            fragment.source = source;

        // Marks that the fragment is hosted by this activity.
        fragment.fromArrangeActivity = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.add(R.id.container, fragment, null);
        tx.commit();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(AppContext.getApplication());
        // Unregistered again in onActivityResult and onDestroy.
        localBroadcaster.registerReceiver(pageIndexReceiver, new IntentFilter("dialog_enlarge_shrink"));
        undoRedoView = findViewById(R.id.btnUndo);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) undoRedoView.getLayoutParams();
        // Places the undo/redo button 20 dp above the bottom, converted to pixels for this screen.
        params.bottomMargin = DeviceUtils.dipToPixels(this, 20.0F);

        // An undoFlag of 0 means undo (the view's undo button); any other value means redo. The
        // restored project is saved and made current before the fragment shows its pages.
        undoRedoView.setRedoUnoCallBack(undoFlag -> {
            if (undoFlag == 0) {
                CALCalendarProject pb = PhotoBookState.undo();
                if (pb != null) {
                    pb.save();
                    BookManager.getInstance().setCurrentProject(pb);
                    if (fragment != null) {
                        fragment.setPages(pb.pages);
                        fragment.refreshPageList();
                    }
                }
            } else {
                CALCalendarProject projectIn = PhotoBookState.redo();
                if (projectIn != null) {
                    projectIn.save();
                    BookManager.getInstance().setCurrentProject(projectIn);
                    fragment.setPages(projectIn.pages);

                    if (fragment != null) {
                        fragment.refreshPageList();
                    }
                }
            }
        });
        // Called with whether undo and redo are possible, both by PhotoBookState and by
        // ShakeListener. If either is possible, the buttons are shown and the pending auto-hide is
        // restarted, so the view hides timeoutMillis after the latest change. If neither is
        // possible, it is hidden at once.
        PhotoBookState.saveCallBack = (unDoEnable, reDoEnable) -> {
            Logger.i("UndoRedoManager", "unDoEnable= " + unDoEnable + "  reDoEnable=  " + reDoEnable);

            if (unDoEnable || reDoEnable) {
                undoRedoView.setVisible(unDoEnable, reDoEnable);
                undoRedoView.setVisibility(View.VISIBLE);
                undoRedoView.removeCallbacks(undoRedoView.autoHideTask);
                undoRedoView.postDelayed(undoRedoView.autoHideTask, undoRedoView.timeoutMillis);
            } else {
                undoRedoView.removeCallbacks(undoRedoView.autoHideTask);
                undoRedoView.setVisibility(View.GONE);
            }
        };
        shakeDetector = new ShakeDetector(this);
        shakeDetector.listener = new ShakeListener();
    }

    @Override
    public void release() {

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(AppContext.getApplication()).unregisterReceiver(pageIndexReceiver);
        // Clearing the shared callback stops PhotoBookState from reaching this destroyed
        // activity's view.
        PhotoBookState.saveCallBack = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Saves the current project on every pause, before sensor listening stops.
        BookManager.getInstance().project.save();
        super.onPause();
        if (shakeDetector != null) {
            shakeDetector.sensorManager.unregisterListener(shakeDetector);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.sendTaplyticsView(this, "DesignPhotoBook-ArrangePage");
        if (shakeDetector != null) {
            shakeDetector.start();
        }
        // Reseeds the undo/redo history from the fragment's project each time the screen returns.
        PhotoBookState.initHistory(fragment.getCurrentProject());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
