/*
 * Lets the user pick a project type from a vertical list and starts the matching workflow. The
 * types are "normal" and "multi", plus "gallery" when the gallery wall flag is on.
 * selectProjectType is the shared entry point. It discards the stored cart project when none
 * exists or its type differs, records this screen as the last screen, stamps the type on the
 * current project, and routes "gallery" to layout selection and every other type to photo
 * selection. Row positions index projectTypes directly, so the array order must match the
 * adapter's rows. Intent extras can skip the list and go straight to photo selection, or
 * auto-select a type from "extra_style".
 */
package com.alnoro.jallator.workflow.pages.selecttype;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.easytiles.ww.R;

import com.alnoro.jallator.ActionBarUtils;
import com.alnoro.jallator.fonts.FontManager;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.tools.DisplayUtils;
import com.alnoro.jallator.tools.RecycleView.ItemClickSupport;
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker;

import cart.CartManager;
import cart.CartStorage;
import device.DeviceUtils;
import api.PromoOverlayManager;

public class PTSelectProjectTypeActivity extends FBYActivity {

    /**
     * A matching type keeps the current project. A null project or a different type deletes the
     * stored project for the current cart id, drops it from CartManager and resets the Cart.
     */
    public static void selectProjectType(Activity activity, String projectType) {
        PTProject projectManager = CartManager.getInstance().getCurrentProject();
        if (projectManager == null) {
            CartStorage.getInstance().deleteProject(Cart.getInstance().cartId, 8);
            CartManager.getInstance().removeCurrentProject();
            Cart.getInstance().reset();

        } else if (!projectType.equals(projectManager.projectType)) {
            // For example, a current "multi" project followed by a "normal" tap is cleared here,
            // while "normal" followed by "normal" keeps the project and its photos.
            CartStorage.getInstance().deleteProject(Cart.getInstance().cartId, 8);
            CartManager.getInstance().removeCurrentProject();
            Cart.getInstance().reset();
        }
        AppPreferences.instance().putString("last_screen", "PTSelectProjectTypeActivity");

        // Re-read after the possible removal; if no project is current at this point, the chosen
        // type is not stored on one here.
        PTProject projectManagerNew = CartManager.getInstance().getCurrentProject();
        if (projectManagerNew != null) {
            projectManagerNew.projectType = projectType;
        }
        // Only "gallery" opens layout selection; "normal" and "multi" both open photo selection,
        // and only "multi" logs its click event.
        if ("gallery".equals(projectType)) {
            HomeBaseFragment.gotoSelectLayout(activity);
            EventTracker.getInstance().trackEvent("new_gallery_tile_workflow_click", null);
        } else {
            HomeBaseFragment._startSelectPhoto(activity);
            if ("multi".equals(projectType)) {
                EventTracker.getInstance().trackEvent("new_multi_tile_workflow_click", null);
            }
        }
    }

    public RecyclerView typeRecyclerView;
    public String[] projectTypes;

    /**
     * True only when the size from getTabletScreenSize exceeds 9 and the device is reported as a
     * possible tablet.
     */
    public static boolean isLargerS7Pad() {
        final double screenInches = DeviceUtils.getTabletScreenSize(PurpleRainApp.getLastInstance());
        return screenInches > 9 && DeviceUtils.isPossibleTabletDevice(PurpleRainApp.getLastInstance());
    }

    /**
     * True when "remove_select_style" is in its baseline variation.
     */
    public static boolean showSelectMultiPage() {
        return FPABTestHelper.isVariationBaseline("remove_select_style");
    }

    /**
     * Set when onCreate jumps straight to photo selection, so that the next onResume skips the
     * promo overlay and receiver registration once; onResume clears it.
     */
    public boolean skipResume = false;
    public String extraStyle = null;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // The cart is reset on every back, including the Up button, which is routed here from
        // onOptionsItemSelected.
        Cart.getInstance().reset();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project_type);
        setTitle(R.string.TXT_TITLE_SELECTSTYLE);
        ActionBarUtils.CommonSetActionbarIcon(this);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The early return leaves typeRecyclerView, projectTypes and extraStyle unset, and no
            // list or tracking is set up for this visit.
            boolean isNew=intent.getBooleanExtra("need_add_to_stack",false);
            if (isNew){
                HomeBaseFragment._startSelectPhoto(this);
                skipResume=true;
                return;
            }
            String lastScreen = AppPreferences.instance().getString("last_screen", null);
            // The last screen is overwritten unless it is already "PTPreviewTilesStripActivity"
            // (case ignored); a missing value is overwritten too.
            if (lastScreen == null || !lastScreen.equalsIgnoreCase("PTPreviewTilesStripActivity")) {
                AppPreferences.instance().putString("last_screen", "PTSelectProjectTypeActivity");
            }
            extraStyle = intent.getStringExtra("extra_style");
        }
        // LayoutManager
        typeRecyclerView = findViewById(R.id.select_multi_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        typeRecyclerView.setLayoutManager(layoutManager);
        // projectTypes must follow the gallery adapter's row order, because position 1 maps to
        // "gallery". Rows get 3dp of spacing below each one except the last.
        if (FPABTestHelper.isGalleryWallEnable()) {
            projectTypes = new String[]{"normal", "gallery", "multi"};
            typeRecyclerView.setAdapter(new GalleryTypeAdapter(this, 3));
            final int defaultSpacing = DeviceUtils.dp2px(3);
            typeRecyclerView.addItemDecoration(new ItemSpacingDecoration(defaultSpacing));
        } else {
            projectTypes = new String[]{"normal", "multi"};
            // The count comes from the array length, 2, which matches the two entries in each
            // resource array of ProjectTypeAdapter.
            typeRecyclerView.setAdapter(new ProjectTypeAdapter(this, projectTypes.length));
        }
        // The clicked position indexes projectTypes directly; long clicks do nothing.
        ItemClickSupport.addTo(typeRecyclerView).onItemClickListener = new ItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                selectProjectType(PTSelectProjectTypeActivity.this, projectTypes[position]);
            }

            @Override
            public void onItemLongClick(RecyclerView recyclerView, int position, View v) {
            }
        };
        EventTracker.getInstance().trackEvent("new_multi_tile_workflow_view", null);
        // Checks run in order. For example, "gallery_multi" selects gallery because "gallery" is
        // tested first, "multi_x" selects multi, and any other non-empty value selects normal.
        // This runs after the list is set up, so the next screen opens over this one.
        if (!TextUtils.isEmpty(extraStyle)) {
            if (extraStyle.contains("gallery")) {
                selectProjectType(this, "gallery");
            } else if (extraStyle.contains("multi")) {
                selectProjectType(this, "multi");
            } else {
                selectProjectType(this, "normal");
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        setupOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == 10001) {
            openCart();
        }

        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        unRegisterPromoOverlayReceiver();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (skipResume){
            skipResume=false;
            return;
        }
        boolean isLaunched = StartActivity.isLaunched;
        // The overlay is requested before the receiver is registered, on every resume except the
        // one skipped through skipResume.
        PromoOverlayManager.getInstance().showPromoOverlay(this);
        registerPromoOverlayReceiver();
    }

    /**
     * Shows one row per type, with an icon, a Montserrat Bold title and a Roboto Medium
     * description. Each resource array has two entries, so a count above 2 would index past them
     * in onBindViewHolder.
     */
    public static final class ProjectTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final int[] iconResIds = {R.drawable.select_multi_single_tile, R.drawable.select_multi_multi_tile};
        public final int[] titleResIds =
                {R.string.TXT_SELECT_MULTI_SINGLE_TITLE, R.string.TXT_SELECT_MULTI_MULTI_TITLE};
        public final int[] descResIds = {R.string.TXT_SELECT_MULTI_SINGLE_DESCRIPTION,
                R.string.TXT_SELECT_MULTI_MULTI_DESCRIPTION};
        public final PTSelectProjectTypeActivity activity;
        public int itemCount;

        public ProjectTypeAdapter(PTSelectProjectTypeActivity activity, int count) {
            this.activity = activity;
            itemCount = count;
        }

        @Override
        public final int getItemCount() {
            return itemCount;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProjectTypeViewHolder vh = (ProjectTypeViewHolder) holder;
            vh.imageView.setImageResource(iconResIds[position]);
            vh.titleView.setText(titleResIds[position]);
            vh.descriptionView.setText(descResIds[position]);
            Typeface montserrat_bold =
                    Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Montserrat" + "-" + "Bold" + ".ttf");
            vh.titleView.setTypeface(montserrat_bold);
            Typeface robotoTf =
                    FontManager.getInstance().getTypeface(R.raw.roboto_medium);
            vh.descriptionView.setTypeface(robotoTf);

            // Only the last row has its divider hidden.
            if (position == getItemCount() - 1) {
                vh.dividerView.setVisibility(View.GONE);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.item_select_multi, parent, false);
            return new ProjectTypeViewHolder(view);
        }

        public final class ProjectTypeViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout imageContainer;
            public ImageView imageView;
            public TextView titleView;
            public TextView descriptionView;
            public View dividerView;

            public ProjectTypeViewHolder(View itemView) {
                super(itemView);
                // Each row takes an equal share of the list height
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // For example, a 1200 px tall list with 2 items gives 600 px rows; the list's
                // current height is read when each holder is created.
                params.height = (int) (activity.typeRecyclerView.getHeight() / (float) itemCount);
                imageContainer = itemView.findViewById(R.id.item_image_view_container);
                imageView = itemView.findViewById(R.id.item_image_view);
                // On PAD_3x4 devices or larger tablets, the image container gets 180dp side
                // margins, which narrows the icon area.
                if (DeviceUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == DeviceUtils.DeviceType.PAD_3x4 ||
                        isLargerS7Pad()) {
                    ((ConstraintLayout.LayoutParams) imageContainer.getLayoutParams()).leftMargin =
                            DisplayUtils.dipToPixels(180);
                    ((ConstraintLayout.LayoutParams) imageContainer.getLayoutParams()).rightMargin =
                            DisplayUtils.dipToPixels(180);
                }
                titleView = itemView.findViewById(R.id.tile_title);
                descriptionView = itemView.findViewById(R.id.tile_description);
                dividerView = itemView.findViewById(R.id.item_divider);
            }

        }
    }

    /**
     * Adds spacing below each item; the item whose position equals state.getItemCount() - 1 gets none.
     */
    public static final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * The bottom gap in pixels; the caller passes a value already converted from dp.
         */
        public int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final int index = parent.getChildLayoutPosition(view);
            // For example, with 3 items, positions 0 and 1 get the bottom gap and position 2 gets
            // none.
            if (index == state.getItemCount() - 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }
    }
}
