/*
 * Shows the current tile project as a wall of square tiles and routes from there to photo picking,
 * the editor and the cart. Other screens use the static checks needGotoSelectStyle and
 * needSkipSelectPhotos to decide routing from the cart's current project. onCreate records this
 * screen as last_screen and prepares the items once price data exists. onResume reloads the
 * project and rebuilds the wall, since EditorActivity changes the items. onPause saves any project
 * with photos. Each tile sits on a grid from its position, either as a cell that adds a photo or
 * as an image that opens the editor.
 */
package com.alnoro.jallator.workflow.pages.preview;

import android.graphics.Point;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.TileProjectManager;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.workflow.pages.edit.EditorActivity;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrolix.easytiles.ww.R;

import cart.CartManager;

/** The tiles preview: the project's tiles where its layout puts them, a tile to add a photo on each empty place. */
public class PTPreviewTilesActivity extends FBYActivity {

    protected PTProject project;
    protected FrameLayout wall;
    protected TextView summaryView;

    /** The style is asked for after the photos, unless the test drops that page or a style is set. */
    public static boolean needGotoSelectStyle() {
        PTProject project = CartManager.getInstance().getCurrentProject();
        // True only with a project, no style code yet and the baseline variation of the
        // "remove_select_style" test; any other variation skips the style page.
        return project != null && TextUtils.isEmpty(project.styleCode) && FPABTestHelper.isVariationBaseline("remove_select_style");
    }

    /** A project that has its photos goes straight to the preview. */
    public static boolean needSkipSelectPhotos() {
        PTProject project = CartManager.getInstance().getCurrentProject();
        // A project with at least one photo counts as having its photos; a null project never
        // skips.
        return project != null && project.getPhotoCount() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_tiles);
        setTitle(R.string.TXT_TITLE_PREVIEW);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The saved class name is the screen StartActivity's prepareForSelectPhoto clears when a
        // workflow starts from the home.
        AppPreferences.instance().putString("last_screen", getClass().getSimpleName());
        project = TileProjectManager.getInstance().getCurrentProject();
        wall = findViewById(R.id.preview_wall);
        summaryView = findViewById(R.id.preview_summary);
        // with the prices loaded at the start (else once they are in), each tile gets the style's first material
        if (Price.getInstance().hasPriceData()) project.prepareItems();
        else Price.getInstance().fetchPriceTable(true, () -> {
            // The fetch finishes later, so items are prepared only if the screen is still alive by
            // then.
            if (!isFinishing()) project.prepareItems();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The project is read again, not reused from onCreate, because another screen may have
        // replaced or changed it.
        project = TileProjectManager.getInstance().getCurrentProject();
        showTiles();
    }

    /** Leaving the preview keeps the project among the in-progress projects (My Projects). */
    @Override
    protected void onPause() {
        super.onPause();
        // Projects without photos are not saved, so an empty project never shows among the
        // in-progress ones.
        if (project == null || project.getPhotoCount() == 0) return;
        try {
            CartManager.getInstance().saveProject(project);
        } catch (Exception e) {
            // A save failure is only logged, so leaving the screen never fails because of it.
            Logger.e("PTPreviewTilesActivity", "saveProject: " + e);
        }
    }

    protected int tileSize() {
        // 96 dp in pixels, rounded; at density 2.0 a tile is 192 px wide.
        return Math.round(96 * getResources().getDisplayMetrics().density);
    }

    protected void showTiles() {
        // The wall is rebuilt from scratch each time, so tiles removed from the project disappear
        // too.
        wall.removeAllViews();
        int size = tileSize();
        int gap = size / 8;
        for (int i = 0; i < project.items.size(); i++) {
            PTItem item = project.items.get(i);
            // A tile with a negative x has no place yet and goes in row 0 at its list index, so
            // unplaced tiles line up in one row.
            Point p = item.position.x < 0 ? new Point(i, 0) : item.position;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            // Each cell is the tile plus one gap; with 96 px tiles the gap is 12, so the tile at
            // (2, 1) sits 12 + 2 × 108 = 228 px from the left and 12 + 108 = 120 px from the top.
            lp.leftMargin = gap + p.x * (size + gap);
            lp.topMargin = gap + p.y * (size + gap);
            wall.addView(tileView(item), lp);
        }
        int count = project.getPhotoCount();
        // The count picks the plural form and is also the number shown.
        summaryView.setText(getResources().getQuantityString(R.plurals.preview_tile_count, count, count));
    }

    protected View tileView(PTItem item) {
        // A tile with no cart item is an empty place; tapping it starts photo picking instead of
        // the editor.
        if (item.cartItem == null) {
            TextView add = new TextView(this);
            add.setText(R.string.TXT_ADD_PHOTO);
            add.setGravity(Gravity.CENTER);
            add.setBackgroundResource(R.color.preview_empty_tile);
            add.setOnClickListener(v -> HomeBaseFragment._startSelectPhoto(this));
            return add;
        }
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.color.preview_tile);
        String path = item.cartItem.getImagePath();
        // With no image path the tile stays as its background colour but still opens the editor.
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage(path, image);
        }
        // a tile opens the photo editor on its photo
        image.setOnClickListener(v -> startActivity(new Intent(this, EditorActivity.class).putExtra("photoId", item.cartItem.photoId)));
        return image;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; any other item is consumed as well, since the method always
        // returns true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == 10001) {
            openCart();
        }
        return true;
    }
}
