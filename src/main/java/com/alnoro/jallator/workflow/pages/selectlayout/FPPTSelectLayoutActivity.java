/*
 * Lists the layouts for the current project's type, one row each. While the screen is open, a
 * background thread runs face detection on the cart's device photos. Picking a row stops that
 * thread, records the template in SelectLayoutManager and as the project's manual template, then
 * goes on to photo selection. It goes to choosing photos when the project has none, and to the
 * layout flow otherwise.
 */
package com.alnoro.jallator.workflow.pages.selectlayout;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.info.DeveloperPreferences;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.TileProjectManager;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;
import java.util.List;

import facedetector.FaceDetector;

/**
 * The layouts of the project's type. A pick becomes the project's template; with photos it goes on
 * to the tiles preview, without (a gallery wall is chosen first) to the photos.
 */
public class FPPTSelectLayoutActivity extends FBYActivity {

    /** Looks for the faces in the project's device photos (FaceDetector keeps them) while layouts are chosen. */
    private static Thread faceDetection;

    /**
     * interrupt only sets a flag; the thread checks it between photos, so a detection already
     * running finishes before the thread stops.
     */
    public static synchronized void stopFaceDetection() {
        if (faceDetection != null) faceDetection.interrupt();
        faceDetection = null;
    }

    /**
     * Any earlier run is stopped first, so at most one detection thread is held. If face detection
     * is turned off in the developer preferences, none starts and the field stays null.
     */
    private static synchronized void startFaceDetection(List<CartItem> items) {
        stopFaceDetection();
        if (!DeveloperPreferences.isFaceDetectionEnabled()) return;
        faceDetection = new Thread(() -> {
            for (CartItem item : items) {
                // Checked once before each photo.
                if (Thread.currentThread().isInterrupted()) return;
                Photo photo = new Photo();
                // Each cart item is passed as a local photo at its source path.
                photo.from = Source.Local;
                photo.path = item.getSourcePath();
                FaceDetector.getInstance().detectFace(photo);
            }
        }, "layout-faces");
        faceDetection.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_layout);
        setTitle(R.string.TXT_TITLE_SELECT_LAYOUT);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The screen is saved as last_screen unless the intent has need_add_to_stack set to true.
        if (!getIntent().getBooleanExtra("need_add_to_stack", false)) {
            AppPreferences.instance().putString("last_screen", FPPTSelectLayoutActivity.class.getSimpleName());
        }
        // The thread gets its own copy of the cart items, so later changes to the cart do not
        // alter the list it walks.
        startFaceDetection(new ArrayList<>(Cart.getInstance().getItems()));
        LinearLayout list = findViewById(R.id.select_layout_list);
        // The templates come from the current project's type, gallery or tiles.
        for (LayoutTemplate template : SelectLayoutManager.getInstance().getTemplates()) {
            View row = getLayoutInflater().inflate(R.layout.item_select_layout, list, false);
            ((TextView) row.findViewById(R.id.layout_name)).setText(template.name);
            row.setOnClickListener(v -> onLayoutSelected(template));
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void onLayoutSelected(LayoutTemplate template) {
        // Detection stops before the screen moves on.
        stopFaceDetection();
        SelectLayoutManager.getInstance().setSelectedTemplate(template);
        PTProject project = TileProjectManager.getInstance().getCurrentProject();
        project.setTemplateId(template.getId());
        project.setManualTemplate(true);
        // A project with no photos goes to photo selection first; otherwise it goes on to the
        // layout flow.
        if (project.getPhotoCount() == 0) {
            HomeBaseFragment._startSelectPhoto(this);
        } else {
            HomeBaseFragment.startSelectPhotoLayout(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as back, item id 10001 opens the cart, and every item reports handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == 10001) {
            openCart();
        }
        return true;
    }
}
