/*
 * Shows a two-row choice between a single-tile and a multi-tile workflow, then routes the user
 * onward once a row is tapped. The tap handler in initViews stores the choice and the current
 * screen in AppPreferences before it hands off to HomeBaseFragment. That lets the static helpers
 * at the bottom, such as enterMultiTilesWorkflow and canNewWorkFlowJumpDirectly, read the choice
 * later alongside A/B test flags and the cart. In the new-workflow variant the adapter draws a
 * photo from the cart or the current tile project over each row icon. onCreate can skip the list
 * entirely and forward straight to photo layout selection; returnedFromSelect then makes the next
 * onResume do nothing.
 */
package com.alnoro.jallator.workflow.pages.selectmulti;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.ActionBarUtils;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.fonts.FontManager;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.TileProjectManager;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.tools.CartReorderTracker;
import com.alnoro.jallator.tools.DisplayUtils;
import com.alnoro.jallator.tools.RecycleView.ItemClickSupport;
import com.alnoro.jallator.utilities.networking.NetworkRegistry;
import com.alnoro.jallator.utilities.networking.ServerApi;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesActivity;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesStripActivity;
import com.alnoro.jallator.workflow.pages.selectsize.CustomPhotoView;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.alnoro.wrenda.commonlibrary.tracking.EventTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONObject;

import device.DeviceUtils;

public class PTSelectMultiActivity extends FBYActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private MultiSelectAdapter adapter;

    /**
     * Set only when onCreate forwarded straight to photo layout selection; the first onResume
     * clears it and returns early, skipping network registration, handleResume and initViews that
     * one time.
     */
    private boolean returnedFromSelect = false;

    /**
     * Makes initViews run its setup once even though both onCreate and onResume call it; onDestroy
     * clears it.
     */
    private boolean viewsInitialized = false;

    /**
     * Always shows two rows: position 0 is the single-tile choice and position 1 the multi-tile
     * choice. Every per-position array here, including DST_MARGINS, must therefore hold
     * getItemCount entries.
     */
    public static class MultiSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final PTSelectMultiActivity activity;
        private final int[] tileIcons = {R.drawable.select_multi_single_tile, R.drawable.select_multi_multi_tile};
        private final int[] newTileIcons = {R.drawable.select_multi_single_tile_new, R.drawable.select_multi_multi_tile_new};
        private final int[] titles = {R.string.TXT_SELECT_MULTI_SINGLE_TITLE, R.string.TXT_SELECT_MULTI_MULTI_TITLE};
        private final int[] descriptions = {R.string.TXT_SELECT_MULTI_SINGLE_DESCRIPTION, R.string.TXT_SELECT_MULTI_MULTI_DESCRIPTION};

        public MultiSelectAdapter(PTSelectMultiActivity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_select_multi, view, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            if (PTSelectMultiActivity.isNewMultiTileWorkflow()) {
                itemHolder.thumbnailContainer.setVisibility(View.VISIBLE);
                // Clears photo views added by an earlier bind of this holder, so rebinding does
                // not stack several photos in the same container.
                itemHolder.thumbnailContainer.removeAllViews();
                itemHolder.image.setImageResource(newTileIcons[position]);
                itemHolder.image.bringToFront();
                // The photo source is the first cart item's image, replaced by the first tile item
                // of the current project when that project has any. If neither exists, the URL
                // stays empty.
                String url = "";
                if (Cart.getInstance().getItems() != null && Cart.getInstance().getItems().size() > 0) {
                    url = ((CartItem) Cart.getInstance().getItems().get(0)).getImagePath();
                }
                if (TileProjectManager.getInstance().getCurrentProject() != null && TileProjectManager.getInstance().getCurrentProject().getTileItems() != null
                        && TileProjectManager.getInstance().getCurrentProject().getTileItems().size() > 0) {
                    PTItem item = (PTItem) TileProjectManager.getInstance().getCurrentProject().getTileItems().get(0);
                    if (item != null) {
                        url = item.cartItem.getImagePath();
                    }
                }

                // Requests a decode size of half the list height, which is the same as the row
                // height set in ItemViewHolder. For example, a 1000 px list asks for a 500×500
                // bitmap.
                int thumbWidth = this.activity.recyclerView.getHeight() / 2;
                int thumbHeight = this.activity.recyclerView.getHeight() / 2;
                // Created during binding, so the delayed runnable below is posted back to this
                // thread's looper.
                Handler handler = new Handler();
                ImageLoader.getInstance().loadImage(url, new ImageSize(thumbWidth, thumbHeight), imageOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // When the icon view has not been laid out yet, building waits 300 ms and
                        // then reads the sizes again at that moment. Those later sizes are not
                        // checked a second time.
                        if (itemHolder.image.getWidth() == 0 || itemHolder.image.getHeight() == 0) {
                            // The image view has no size yet, so add the photo after a short delay
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    CustomPhotoView photoView = new CustomPhotoView(activity);
                                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(itemHolder.image.getWidth(), itemHolder.image.getHeight());
                                    itemHolder.thumbnailContainer.addView(photoView, layout);
                                    photoView.setImageBitmap(loadedImage);
                                    photoView.setCustomPhotoViewMode(CustomPhotoView.ViewMode.FRAME_MODE);
                                    photoView.setSrcRect(new RectF(0F, 0F, (float) itemHolder.image.getWidth(), (float) itemHolder.image.getHeight()));
                                    // Chooses the row of margin values that belongs to this item's
                                    // position.
                                    photoView.setDstMargins(DST_MARGINS[position]);
                                }
                            };
                            handler.postDelayed(r, 300);
                        } else {
                            CustomPhotoView photoView = new CustomPhotoView(activity);
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(itemHolder.image.getWidth(), itemHolder.image.getHeight());
                            itemHolder.thumbnailContainer.addView(photoView, layout);
                            photoView.setImageBitmap(loadedImage);
                            photoView.setCustomPhotoViewMode(CustomPhotoView.ViewMode.FRAME_MODE);
                            photoView.setSrcRect(new RectF(0F, 0F, (float) itemHolder.image.getWidth(), (float) itemHolder.image.getHeight()));
                            photoView.setDstMargins(DST_MARGINS[position]);
                        }
                    }
                });
            } else {
                itemHolder.image.setImageResource(tileIcons[position]);
                itemHolder.thumbnailContainer.setVisibility(View.GONE);
            }
            // Title and description come from the same position-indexed arrays in both variants.
            itemHolder.title.setText(titles[position]);
            itemHolder.description.setText(descriptions[position]);

            // A new Typeface is created from the asset on every bind, while the description font
            // comes from FontManager.
            Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Bold.ttf");
            itemHolder.title.setTypeface(boldTypeface);

            Typeface media = FontManager.getInstance().getTypeface(R.raw.roboto_medium);
            itemHolder.description.setTypeface(media);

            // Hides the divider below the last row only; no other row changes its divider here.
            if (position == getItemCount() - 1) {
                itemHolder.divider.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at two, to match the four resource arrays and the position mapping in the
            // click handler.
            return 2;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout container;
            public ImageView image;
            public FrameLayout thumbnailContainer;
            public TextView title;
            public TextView description;
            public View divider;

            public ItemViewHolder(View view) {
                super(view);

                // Each row takes half the list's height, so the two rows fill it. The value
                // depends on the list having been measured before holders are created.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.height = (int) (activity.recyclerView.getHeight() / 2.0f);

                container = (RelativeLayout) view.findViewById(R.id.item_image_view_container);
                image = (ImageView) view.findViewById(R.id.item_image_view);
                thumbnailContainer = (FrameLayout) view.findViewById(R.id.thumbnail_view_photo);

                // On 3x4 pads, or tablets that isLargerS7Pad accepts, 180 dp side margins narrow
                // the image container.
                if (DeviceUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == DeviceUtils.DeviceType.PAD_3x4 || isLargerS7Pad()) {
                    ((ConstraintLayout.LayoutParams) container.getLayoutParams()).leftMargin = DisplayUtils.dipToPixels(180);
                    ((ConstraintLayout.LayoutParams) container.getLayoutParams()).rightMargin = DisplayUtils.dipToPixels(180);
                }
                title = (TextView) view.findViewById(R.id.tile_title);
                description = (TextView) view.findViewById(R.id.tile_description);
                divider = view.findViewById(R.id.item_divider);
            }
        }

        public int imageWidth = 760;
        public int imageHeight = 760;
        /**
         * Decodes as RGB_565 with power-of-two sampling, caches in memory and on disk, and applies
         * EXIF orientation.
         */
        DisplayImageOptions imageOptions = new DisplayImageOptions
                .Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        // Destination margins for the photo inside each tile, one row per item
        private static final float[][] DST_MARGINS = {{15, 19, -28, 19, -28, -18, 15, -18}, {9, 9, -10, 9, -10, -9, 9, -9}};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_multi);
        setTitle(R.string.TXT_TITLE_SELECTSTYLE);

        ActionBarUtils.CommonSetActionbarIcon(this);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Unless the intent asks to be added to the stack, this screen is recorded as last_screen.
        // The only exception is when the recorded screen is already one of the two tile preview
        // screens, which is then kept.
        Intent intent = getIntent();
        if (intent != null && !intent.getBooleanExtra("need_add_to_stack", false)) {
            String lastScreen = AppPreferences.instance().getString("last_screen", null);
            if (lastScreen == null || (!lastScreen.equalsIgnoreCase(PTPreviewTilesActivity.class.getSimpleName()) && !lastScreen.equalsIgnoreCase(PTPreviewTilesStripActivity.class.getSimpleName()))) {
                AppPreferences.instance().putString("last_screen", PTSelectMultiActivity.class.getSimpleName());
            }
        }

        // With need_add_to_stack in the old workflow, this screen builds no views and opens photo
        // layout selection at once, then flags onResume to skip one pass.
        if (intent != null
                && intent.getBooleanExtra("need_add_to_stack", false) && !isNewMultiTileWorkflow()) {
            HomeBaseFragment.startSelectPhotoLayout(this);
            returnedFromSelect = true;
            return;
        }
        initViews();

        // The view event is sent on every create that reaches initViews, whatever the variant.
        trackNewMultiTileWorkflowEvent("new_multi_tile_workflow_view");
    }

    private void initViews() {
        if (viewsInitialized) {
            return;
        }

        recyclerView = (RecyclerView) findViewById(R.id.select_multi_recycler_view);
        adapter = new MultiSelectAdapter(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // Position 1 means multi-tile; position 0 and any other position mean single-tile.
                boolean isMulti = (position == 0) ? false : ((position == 1) ? true : false);
                // Only when the tap changes the stored choice: the current cart is logged as a
                // reorder, and in the old workflow the app's screen mode is reset to Default.
                if (isMulti != AppPreferences.instance().getBoolean("enter_multi_workflow", false)) {
                    CartReorderTracker.getInstance().track(Cart.getInstance().getContents(), CartReorderTracker.ReorderReason.REASON_REORDER);
                    if (!PTSelectMultiActivity.isNewMultiTileWorkflow()) {
                        PurpleRainApp.getLastInstance().setScreenMode(PurpleRainApp.ScreenMode.Default);
                    }
                }
                // Both preferences are written before navigation, so the next screen reads the new
                // choice through enterMultiTilesWorkflow.
                AppPreferences.instance().putString("last_screen", PTSelectMultiActivity.class.getSimpleName());
                AppPreferences.instance().putBoolean("enter_multi_workflow", isMulti);
                if (isMulti) {
                    trackNewMultiTileWorkflowEvent("new_multi_tile_workflow_click");
                }
                // The new workflow goes to layout selection, the old one to photo layout
                // selection.
                if (PTSelectMultiActivity.isNewMultiTileWorkflow()) {
                    HomeBaseFragment.gotoSelectLayout(PTSelectMultiActivity.this);
                } else {
                    HomeBaseFragment.startSelectPhotoLayout(PTSelectMultiActivity.this);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView recyclerView, int position, View v) {

            }
        });

        viewsInitialized = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the flag set in onCreate, so only the resume right after forwarding is skipped.
        if (returnedFromSelect) {
            returnedFromSelect = false;
            return;
        }

        StartActivity.isActive = false;
        NetworkRegistry.getInstance().register(this);
        handleResume();
        // Covers a resume without views, since initViews returns at once when they already exist.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        handlePause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Home goes back and item id 10001 opens the cart. true is returned for every item,
        // handled or not.
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == 10001) {
            openCart();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter and resets the guard, so a later initViews call would build the list
        // again.
        adapter = null;
        viewsInitialized = false;
    }

    /**
     * True only when the tablet screen size is above 9.0 and the device may be a tablet.
     */
    public static boolean isLargerS7Pad() {
        return DeviceUtils.getTabletScreenSize(PurpleRainApp.getLastInstance()) > 9.0
                && DeviceUtils.isPossibleTabletDevice(PurpleRainApp.getLastInstance());
    }

    /**
     * The selection page is shown unless the multi-tile test is on its baseline.
     */
    public static boolean showSelectMultiPage() {
        return !FPABTestHelper.isMultiTileWorkflowBaseline();
    }

    /**
     * The new workflow applies whenever the "new_multi_tile_workflow" variation is not baseline.
     */
    public static boolean isNewMultiTileWorkflow() {
        return !FPABTestHelper.isVariationBaseline("new_multi_tile_workflow");
    }

    /**
     * Sends the named event and ignores the outcome. onSuccess only casts the result to JSONObject
     * and passes it to an empty parseResponse.
     */
    public static void trackNewMultiTileWorkflowEvent(String eye) {
        EventTracker.getInstance().trackEvent(eye, new ApiCallback() {
            public void parseResponse(JSONObject jsonObject) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onSuccess(Object object) {
                parseResponse((JSONObject) object);
            }
        });
    }

    /**
     * Multi-tile applies only when the page is shown and the stored choice is multi; the stored
     * value defaults to false.
     */
    public static boolean enterMultiTilesWorkflow() {
        return showSelectMultiPage() && AppPreferences.instance().getBoolean("enter_multi_workflow", false);
    }

    /**
     * Multi-tile needs exactly one cart item, while single-tile needs at least one. For example,
     * multi with 1 item gives true, multi with 2 gives false, single with 3 gives true. A null or
     * empty cart always gives false.
     */
    public static boolean canNewWorkFlowJumpDirectly() {

        if (enterMultiTilesWorkflow() && Cart.getInstance().getItems() != null && Cart.getInstance().getItems().size() == 1) {
            return true;
        } else if (!enterMultiTilesWorkflow() && Cart.getInstance().getItems() != null && Cart.getInstance().getItems().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports a view for test "multi_tile_workflow", variant "B"; both callbacks ignore the
     * server's reply.
     */
    public static void trackingMultiTilesTest() {
        ServerApi.ServerCallback serverCallback = new ServerApi.ServerCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onFailure(JSONObject jsonObject) {

            }
        };
        ServerApi.getsInstance().trackTestEvent("multi_tile_workflow", "B", "view", serverCallback);
    }
}
