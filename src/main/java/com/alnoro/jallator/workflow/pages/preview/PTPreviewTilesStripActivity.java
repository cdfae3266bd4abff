/*
 * Shows the tiles preview on a desk view and adds a sideways strip below it for reordering photos
 * by drag. When the desk reports its size, the height is stored and a wall layout is posted, so
 * tileSize can grow to fit the rows. When a scroll ends, the wall snaps to a whole column step,
 * which is one tile plus an eighth of a tile. showTiles lays out the wall, refreshes the strip and
 * publishes the project through previewTiles. A drag in the strip swaps two photo items, puts all
 * photos before the items without photos, rebuilds the tiles and lays out the wall again.
 */
package com.alnoro.jallator.workflow.pages.preview;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.workflow.pages.selectlayout.LayoutTemplate;
import com.alnoro.jallator.workflow.pages.selectlayout.SelectLayoutManager;
import com.alnoro.jallator.workflow.pages.selectsize.DeskRootView;
import com.alnoro.jallator.workflow.pages.selectsize.FixedHorizontalScrollView;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tiles preview on a desk: the wall scrolls sideways and settles on a tile's edge, a gallery wall
 * shows its places as laid out, and the strip below reorders the photos by dragging.
 */
public class PTPreviewTilesStripActivity extends PTPreviewTilesActivity {

    /** The project as the preview last showed it. */
    public static final MutableLiveData<PTProject> previewTiles = new MutableLiveData<>();

    private FixedHorizontalScrollView strip;
    private RecyclerView gallery;
    private RecyclerView order;
    /**
     * Stays 0 until the desk's size observer first fires; tileSize uses the parent's size while it
     * is 0.
     */
    private int deskHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strip = findViewById(R.id.preview_strip);
        gallery = findViewById(R.id.preview_gallery);
        order = findViewById(R.id.preview_order);
        DeskRootView desk = findViewById(R.id.preview_desk);
        // Each size change stores the new height, then posts layoutWall so it runs after the
        // current callback, not inside it.
        desk.setSizeChangedObserver((w, h, oldw, oldh) -> {
            deskHeight = h;
            desk.post(this::layoutWall);
        });
        strip.setOnEndScrollListener(new FixedHorizontalScrollView.EndScrollListener() {
            @Override
            public void onScrollStart() {
            }

            @Override
            public void onScrollEnd() {
                // A column is one tile plus an eighth-tile gap, cut by integer division: a
                // tileSize of 100 gives 900 / 8 = 112.
                int column = tileSize() * 9 / 8;
                // Rounds to the nearest column: with a 180 px column, scrollX 250 gives 1.39,
                // which rounds to 1, so the wall settles at 180.
                strip.smoothScrollTo(Math.round(strip.getScrollX() / (float) column) * column, 0);
            }
        });
        order.setVisibility(View.VISIBLE);
        // The strip scrolls horizontally; its adapter lists only items with a cart item.
        order.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        order.setAdapter(new TileAdapter(true));
        // Sets up dragging; the callback below only allows left and right moves.
        new ItemTouchHelper(new OrderCallback()).attachToRecyclerView(order);
    }

    @Override
    protected int tileSize() {
        int rows = 1;
        // The row count is the largest position.y plus one, and at least 1, so an empty project
        // counts as one row.
        for (PTItem item : project.items) rows = Math.max(rows, item.position.y + 1);
        // Fits rows tiles and rows + 1 eighth-tile gaps, one above, one below and one between each
        // pair, into the desk height: 900 px with 2 rows gives 7200 / 19 = 378, and 2 × 378 + 3 ×
        // 47.25 = 897.75 fits.
        int fit = deskHeight * 8 / (9 * rows + 1);
        // Once the desk is measured, tiles can grow to twice the parent's size but no larger than
        // the fitted height.
        return deskHeight > 0 ? Math.min(super.tileSize() * 2, fit) : super.tileSize();
    }

    @Override
    protected void showTiles() {
        layoutWall();
        order.getAdapter().notifyDataSetChanged();
        // LiveData.setValue must be called on the main thread; observers get the project after the
        // wall and strip are refreshed.
        previewTiles.setValue(project);
    }

    private void layoutWall() {
        // A project with no template id gets no template and takes the plain branch below.
        LayoutTemplate template = project.getTemplateId() == null ? null : SelectLayoutManager.getInstance().getTemplate(project.getTemplateId());
        if (template != null && template.galleryLayout != null) {
            strip.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            // A gallery wall replaces the strip with a grid laid out from the template's places,
            // showing every project item.
            gallery.setLayoutManager(new GalleryLayoutManager(template.galleryLayout, this));
            gallery.setAdapter(new TileAdapter(false));
            int count = project.getPhotoCount();
            // The summary gives the photo count as a quantity string, so the plural form follows
            // the count.
            summaryView.setText(getResources().getQuantityString(R.plurals.preview_tile_count, count, count));
        } else {
            // Calls the parent's showTiles directly, not this override, so the wall layout never
            // loops back into showTiles.
            super.showTiles();
        }
    }

    /**
     * Returns a new list of the items that have a cart item, in project order, on each call.
     */
    private List<PTItem> photoItems() {
        List<PTItem> photos = new ArrayList<>();
        for (PTItem item : project.items) {
            if (item.cartItem != null) photos.add(item);
        }
        return photos;
    }

    /** The photo dragged from one place of the strip to another takes that place on the wall. */
    private void movePhoto(int from, int to) {
        // from and to are strip positions, which means indexes into the photo list, not into
        // project.items.
        List<PTItem> photos = photoItems();
        // Swaps the two photos; ItemTouchHelper reports one step at a time, so a swap of
        // neighbours matches a move. Photos [A, B] with a non-photo x and a drag from 0 to 1 give
        // items [B, A, x].
        Collections.swap(photos, from, to);
        ArrayList<PTItem> items = new ArrayList<>(photos);
        for (PTItem item : project.items) {
            if (item.cartItem == null) items.add(item);
        }
        // project.items is replaced, not edited in place, and every item without a photo ends up
        // after the photos.
        project.items = items;
        project.buildTiles();
        // notifyItemMoved keeps ItemTouchHelper's drag on the moved row; the wall is then laid out
        // again from the rebuilt tiles.
        order.getAdapter().notifyItemMoved(from, to);
        layoutWall();
    }

    /** The wall's tiles (a gallery wall's places), or the strip's photos. */
    private final class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * True for the reorder strip, which shows photos only; false for the gallery wall, which
         * shows all items.
         */
        private final boolean photosOnly;

        TileAdapter(boolean photosOnly) {
            this.photosOnly = photosOnly;
        }

        private List<PTItem> items() {
            // Read again on every call, so the adapter always sees the list that movePhoto last
            // set.
            return photosOnly ? photoItems() : project.items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            // Strip cells are a fixed 64 dp square; wall cells wrap their tile view.
            int size = Math.round(64 * getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new RecyclerView.LayoutParams(photosOnly ? size : ViewGroup.LayoutParams.WRAP_CONTENT,
                    photosOnly ? size : ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameLayout cell = (FrameLayout) holder.itemView;
            // A recycled cell still holds the tile it showed before, so that tile is removed
            // first.
            cell.removeAllViews();
            cell.addView(tileView(items().get(position)), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public int getItemCount() {
            return items().size();
        }
    }

    private final class OrderCallback extends ItemTouchHelper.Callback {
        private final PreviewTouchCallbacks.ElevationTouchUiUtil touchUi = new PreviewTouchCallbacks.ElevationTouchUiUtil();

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Drag is left or right only; the swipe flags are 0, so onSwiped is never called.
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            movePhoto(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Draws the dragged row with the elevation helper; clearView resets the row when it is
            // released.
            touchUi.onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            touchUi.clearView(viewHolder.itemView);
        }
    }
}
