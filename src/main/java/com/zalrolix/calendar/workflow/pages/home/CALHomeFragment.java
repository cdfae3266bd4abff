/*
 * Runs the calendar app's home screen and starts the photo-selection step for a new or current
 * calendar project. Whether local book summaries or the shared static premadeBooks list (with
 * login) hold anything decides how the start and continue areas are wired and sized. The screen
 * also shows a cart badge, a banner read from remote config, and a tip line. The static
 * doStartSelectPhoto stores the current project in the BookManager singleton with a "photobook"
 * row of type 3, then opens the photo picker. Its listener adds and removes photos, enforces page
 * limits and offers the second product size as an upgrade. On dismiss it sets the row to type 0
 * and opens the design screen.
 */
package com.zalrolix.calendar.workflow.pages.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.alnoro.wrenda.commonlibrary.view.LiveText;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDeskRootView;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.BaseGalleryProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.ThumbnailPreloader;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;

import config.HomeConfig;
import config.RemoteConfig;

import device.DeviceUtils;

import dd.DownloadTaskManager;

import errors.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import lf.PageStateStore;

import photos.BookPhoto;

import pricing.PriceFormatter;

import product.CalendarProductConfig;
import product.ProductSku;

import session.AppSession;

import storage.BookDatabase;

import tracking.Analytics;

/**
 * Home fragment whose view state is rebuilt on each resume and on broadcasts, while the
 * photo-selection entry point is static and works only through the BookManager singleton and the
 * activity passed in.
 */
public class CALHomeFragment extends CALBaseHomeFragment {
    /**
     * Set at the end of doStartSelectPhoto to whatever listener the picker reports once it is
     * shown.
     */
    public static SelectPhotoPicker.SelectPhotoPickerListener selectPhotoListener;
    /**
     * Read in onResume: when false and the host is not the design activity, the cart container is
     * hidden.
     */
    public static boolean isHomeActive = true;
    public static boolean isForeground;
    public LinearLayout startInfoLayout;
    public LinearLayout getStartedLayout;
    public FrameLayout continuePrebookLayout;
    public ImageView newImageView;
    public FrameLayout cartContainer;
    public ImageView cartHomeIcon;
    /**
     * Shared across instances. It is replaced in onConfigurationChanged only when a refresh
     * returns non-null, and release() clears it.
     */
    public static HomeConfig homeConfig;
    public static ProgressDialog progressDialog = null;
    /**
     * Shared list whose emptiness picks the tip text, whether updateViewSize sizes the continue
     * row, and (with login) whether the continue row is shown at all.
     */
    public static ArrayList<BookManager.BookSummary> premadeBooks = new ArrayList<>();
    public TextView cartNumberView;
    public LiveText homeBannerView;
    public TextView debugLogView;
    public RelativeLayout debugLogLayout;
    public TextView continueTipView, padContinueTipView, getStartDescView;
    public View dividerView;
    public FragmentActivity hostActivity;
    /**
     * Recomputed in onCreateView and onConfigurationChanged. It selects the row height, the image
     * scale and the tip text size.
     */
    public boolean isLandscape = DeviceUtils.isScreenLandscape(getActivity());
    /**
     * Registered in onResume and unregistered in onPause, so banner refreshes arrive only while
     * the fragment is resumed.
     */
    public final BroadcastReceiver homeBannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHomeBanner();
        }
    };
    /**
     * Registered in onCreateView and unregistered in onDestroy, so badge refreshes still arrive
     * while the fragment is paused.
     */
    public final BroadcastReceiver homeBadgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("CALHomeFragment", "mRefreshHomeBadgeReceiver--->Successfully");
            CALHomeFragment.this.refreshHomeState();
        }
    };

    /**
     * Any value at or below 0.001 is treated as free, which absorbs float rounding. For example,
     * 19.99f - 19.99f gives the free text instead of a zero price.
     */
    public static String getPriceText(Context context, float value) {
        return value <= 0.001f ? context.getResources().getString(R.string.cal_TXT_FREE) : PriceFormatter.getRegionPrice(value, true);
    }

    /** Offers the next size for the price difference; yes takes the project to it. */
    static void askUpgrade(Context context, ProductSku nextSku, ProductSku freeSku, CALCalendarProject project) {
        // The message gets the next size's page count and the price difference from the base size.
        // Yes switches the project's SKU; No dismisses and leaves the project unchanged.
        new AlertDialog.Builder(context).setMessage(String.format(PriceFormatter.getString(R.string.cal_TXT_ALERT_UPGRADE), nextSku.pageCount,
                getPriceText(context, nextSku.price - freeSku.price))).setPositiveButton(R.string.cal_TXT_YES, (d, w) -> project.setSku(nextSku))
                .setNegativeButton(R.string.cal_TXT_NO, null).show();
    }

    /**
     * With books, the tip normally goes into continueTipView. If the localized my-books tip equals
     * the premade string, that text moves to padContinueTipView instead and the normal tip view is
     * hidden. Without books, the my-books tip is always written to continueTipView.
     */
    public final void updateMyBooksTip(boolean hasBooks) {
        String myholidaytips;
        if (hasBooks) {
            myholidaytips = PriceFormatter.getString(R.string.cal_TXT_MY_BOOKS_TIP);
            if (myholidaytips.equals(PriceFormatter.getString(R.string.cal_TXT_PREMADE_FROM_JALLATOR_AND_INSTAGRAM))) {
                this.continueTipView.setVisibility(View.GONE);
                this.padContinueTipView.setVisibility(View.VISIBLE);
                this.padContinueTipView.setText(PriceFormatter.getString(R.string.cal_TXT_PREMADE_FROM_JALLATOR_AND_INSTAGRAM));
                if (this.isLandscape || DeviceUtils.checkDeviceType(AppContext.getApplication()) == DeviceUtils.DeviceType.PAD_3x4) {
                    // Unit 0 is raw pixels. In landscape or on PAD_3x4, a 40px continue tip gives
                    // a 32px pad tip; a portrait phone uses the description's size instead.
                    this.padContinueTipView.setTextSize(0, this.continueTipView.getTextSize() * 0.8f);
                } else if (!this.isLandscape) {
                    this.padContinueTipView.setTextSize(0, this.getStartDescView.getTextSize());
                }
            } else {
                this.continueTipView.setText(myholidaytips);
            }
        } else {
            this.continueTipView.setText(PriceFormatter.getString(R.string.cal_TXT_MY_BOOKS_TIP));
        }
    }

    /**
     * Called from the size observer and from updateActionButtons, possibly before the views exist
     * or after onDestroy clears hostActivity, so it returns early in those cases.
     */
    public final void updateViewSize() {
        if (this.hostActivity == null || this.startInfoLayout == null || this.continuePrebookLayout == null) {
            Logger.e("CALHomeFragment", "updateViewSize: view is not initialized yet");
            return;
        }
        // Landscape and PAD_3x4 use the mini dimension, a PHONE_1x2 portrait screen uses a seventh
        // and a half of the screen height (2400px gives 320), and anything else uses 65dp.
        int finalHeight = this.isLandscape ? (int) getResources().getDimension(R.dimen.cal_home_start_info_mini_height) : DeviceUtils.checkDeviceType(AppContext.getApplication()) == DeviceUtils.DeviceType.PHONE_1x2 ? (int) (DeviceUtils.getScreenHeight(getActivity()) / 7.5f) : DeviceUtils.checkDeviceType(AppContext.getApplication()) == DeviceUtils.DeviceType.PAD_3x4 ? (int) getResources().getDimension(R.dimen.cal_home_start_info_mini_height) : DeviceUtils.dp2px(65.0f);
        Logger.i("CALHomeFragment", "finalHeight = " + finalHeight);
        List<BookManager.BookSummary> books = BookManager.getInstance().getBookSummaries();
        RelativeLayout.LayoutParams startInfoLayoutParams = (RelativeLayout.LayoutParams) this.startInfoLayout.getLayoutParams();
        LinearLayout.LayoutParams getStartLayoutParams = (LinearLayout.LayoutParams) this.getStartedLayout.getLayoutParams();
        getStartLayoutParams.height = finalHeight;
        // The start block is twice the row height so the get-started row and the continue row fit
        // stacked.
        startInfoLayoutParams.height = finalHeight * 2;
        // With no local and no premade books, only the start block is centered. The continue row
        // and the image keep their previous sizes.
        if ((books == null || books.size() < 1) && (premadeBooks == null || premadeBooks.size() <= 0)) {
            this.startInfoLayout.setGravity(Gravity.CENTER);
            return;
        }
        ViewGroup.LayoutParams continueParams = this.continuePrebookLayout.getLayoutParams();
        continueParams.height = finalHeight;
        ViewGroup.LayoutParams imageLayoutParams = this.newImageView.getLayoutParams();
        // The image side is never larger than finalHeight. With finalHeight 320 in portrait and
        // 60dp = 180px, min gives 180 and 0.75 × 320 gives 240, so the side is 240. With
        // finalHeight 100, both give at most 100, so the side is 100.
        int width = (int) Math.max(Math.min(DeviceUtils.dipToPixels(AppContext.getApplication(), 60.0f), finalHeight), finalHeight * (this.isLandscape ? 0.95f : 0.75f));
        imageLayoutParams.height = width;
        imageLayoutParams.width = width;
        this.newImageView.setLayoutParams(imageLayoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The banner is rebound first; it reads the orientation itself rather than using
        // isLandscape.
        super.onConfigurationChanged(newConfig);
        loadHomeBanner();
        this.isLandscape = DeviceUtils.isScreenLandscape(getActivity());
        HomeConfig hConfig = (HomeConfig) HomeConfig.refresh(homeConfig, null, getContext());
        if (hConfig != null) {
            homeConfig = hConfig;
        }
        // Recomputed after isLandscape changes, because the pad tip's text size depends on
        // orientation.
        updateMyBooksTip(premadeBooks != null && premadeBooks.size() > 0);
    }

    @Override
    @SuppressLint({"NewApi"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        this.hostActivity = getActivity();
        this.isLandscape = DeviceUtils.isScreenLandscape(getActivity());
        // Paired with the unregister in onDestroy, not onDestroyView, so one registration spans
        // the fragment's whole life.
        LocalBroadcastManager.getInstance(AppContext.getApplication()).registerReceiver(homeBadgeReceiver, new IntentFilter("refresh_premadebook_homebadge"));
        View v2 = inflater.inflate(R.layout.cal_welcome_home_btest_fragment, container, false);
        this.debugLogLayout = (RelativeLayout) v2.findViewById(R.id.debuglogLayout);
        // The debug panel is optional in this layout. When present, its clear button empties the
        // screen log and shows the now-empty text.
        if (this.debugLogLayout != null) {
            this.debugLogView = (TextView) v2.findViewById(R.id.debuglogView);
            v2.findViewById(R.id.debuglogClearBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.clearScreenLog();
                    CALHomeFragment.this.debugLogView.setText(Logger.getScreenLog());
                }
            });
        }
        if (this.debugLogLayout != null) {
            // Always hidden here and again in onResume, whatever the clear-button wiring.
            this.debugLogLayout.setVisibility(View.GONE);
        }
        this.homeBannerView = (LiveText) v2.findViewById(R.id.homeBanner);
        this.startInfoLayout = (LinearLayout) v2.findViewById(R.id.startinfo);
        this.getStartedLayout = (LinearLayout) v2.findViewById(R.id.getStarted);
        this.continuePrebookLayout = (FrameLayout) v2.findViewById(R.id.continueprebook);
        this.continueTipView = (TextView) v2.findViewById(R.id.continue_tip);
        this.padContinueTipView = (TextView) v2.findViewById(R.id.pad_continue_tip);
        this.getStartDescView = (TextView) v2.findViewById(R.id.tv_get_start_des);
        this.dividerView = v2.findViewById(R.id.view1);
        // Looked up in the host activity, not in this fragment's view, so it can be null when the
        // host layout lacks it; every later use checks for that.
        this.cartContainer = (FrameLayout) getActivity().findViewById(R.id.cart_container);
        this.newImageView = (ImageView) v2.findViewById(R.id.image_new);
        CALDeskRootView layoutView = (CALDeskRootView) v2.findViewById(R.id.layout_root);
        layoutView.setSizeChangedObserver(new CALDeskRootView.SizeChangedObserver() {
            @Override
            public void onSizeChanged(int w2, int h2, int oldWidth, int oldHeight) {
                // Posting delays the resize until the current layout pass ends, instead of
                // changing layout params inside onSizeChanged.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        CALHomeFragment.this.updateViewSize();
                    }
                });
            }
        });
        // hostActivity is already set, so the updateViewSize at the end of updateActionButtons
        // proceeds here.
        updateMyBooksTip(premadeBooks != null && premadeBooks.size() > 0);
        updateActionButtons();
        return v2;
    }

    @Override
    public void onDestroy() {
        ErrorLogger.error("HomeFragment: onDestroy");
        super.onDestroy();
        // Clearing the host makes any later updateViewSize call, such as one from a pending size
        // post, return early.
        this.hostActivity = null;
        LocalBroadcastManager.getInstance(AppContext.getApplication()).unregisterReceiver(homeBadgeReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(AppContext.getApplication()).unregisterReceiver(this.homeBannerReceiver);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onResume() {
        super.onResume();
        Analytics.sendAmplitudeEvent("home");
        Analytics.sendAmplitudeEvent("home_view");
        loadHomeBanner();
        // The receiver is registered only after an immediate banner load, so the banner is current
        // even if no broadcast arrives.
        LocalBroadcastManager.getInstance(AppContext.getApplication()).registerReceiver(this.homeBannerReceiver, new IntentFilter("showHomeBanner"));
        Activity activity = getActivity();
        // Inside the design activity the cart is never shown. Otherwise it shows only while
        // isHomeActive is true.
        if (activity instanceof CALDesignPhotoBookActivity) {
            if (this.cartContainer != null) {
                this.cartContainer.setVisibility(View.GONE);
            }
        } else if (isHomeActive) {
            if (this.cartContainer != null) {
                this.cartNumberView = (TextView) activity.findViewById(R.id.cart_number);
                this.cartHomeIcon = (ImageView) activity.findViewById(R.id.cart_home);
                int count = CALPBCart.getInstance().getCount();
                if (count > 0) {
                    this.cartContainer.setVisibility(View.VISIBLE);
                    this.cartNumberView.setText(String.format(Locale.getDefault(), "%d", count));
                    this.cartHomeIcon.setAlpha(1.0f);
                    this.cartNumberView.setVisibility(View.VISIBLE);
                    // The tag caches the original pixel text size on first resume. Each later
                    // resume restores that base before shrinking, so repeated resumes do not keep
                    // compounding the reduction.
                    if (!(this.cartNumberView.getTag(R.id.cart_number) instanceof Float)) {
                        this.cartNumberView.setTag(R.id.cart_number, this.cartNumberView.getTextSize());
                    }
                    // Multiplying by 10 and dividing by 10 leaves the cached size as is; this line
                    // only resets the view to it.
                    this.cartNumberView.setTextSize(0, (Float) this.cartNumberView.getTag(R.id.cart_number) * 10.0f / 10.0f);
                    // The shrink steps are cumulative. A count of 150 ends at 0.9 × 0.8 = 0.72 of
                    // the original text size.
                    if (count > 9) {
                        this.cartNumberView.setTextSize(0, this.cartNumberView.getTextSize() * 9.0f / 10.0f);
                    }
                    if (count > 99) {
                        this.cartNumberView.setTextSize(0, this.cartNumberView.getTextSize() * 8.0f / 10.0f);
                    }
                    // The cart opens from the container only in the non-empty branch.
                    this.cartContainer.setOnClickListener(v -> startActivity(new Intent(getActivity(), ShoppingCartActivity.class)));
                } else {
                    // An empty cart still shows the container, with the count hidden and the icon
                    // dimmed to half opacity.
                    this.cartNumberView.setVisibility(View.GONE);
                    this.cartContainer.setVisibility(View.VISIBLE);
                    this.cartHomeIcon.setAlpha(0.5f);
                }
            }
        } else if (this.cartContainer != null) {
            this.cartContainer.setVisibility(View.GONE);
        }
        if (this.debugLogLayout != null) {
            this.debugLogLayout.setVisibility(View.GONE);
        }
        // refreshHomeState runs updateActionButtons again and then sets the tip from premadeBooks,
        // so the tip state left by this call is replaced.
        updateActionButtons();
        refreshHomeState();
        if (getActivity() != null) {
            DeviceUtils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        }
    }

    @Override
    public void onHomeDataRefreshed() {
    }

    /**
     * Chooses between two modes. Content mode applies when local book summaries exist, or when
     * logged in with premade books. Otherwise the whole start block becomes a button that opens
     * size selection. Both modes center the get-started row vertically, and both end by resizing.
     */
    @SuppressLint("NewApi")
    public final void updateActionButtons() {
        // Captured once, so the continue click decides between "myphoto" and "myphoto_nolocaldata"
        // from the list as it was when wired, not when clicked.
        final List<BookManager.BookSummary> books = BookManager.getInstance().getBookSummaries();
        if ((books != null && books.size() >= 1) || (AppInfo.hasLogin() && premadeBooks != null && premadeBooks.size() > 0)) {
            if (this.getStartedLayout != null) {
                this.getStartedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "top" source tells the book manager it was opened from the
                        // get-started row.
                        CALBookmanagerActivity.setMyPhotoDataSource("top");
                        CALHomeFragment.this.startActivity(new Intent(CALHomeFragment.this.getActivity(), CALBookmanagerActivity.class));
                        CALHomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                });
            }
            this.continuePrebookLayout.setVisibility(View.VISIBLE);
            if (this.dividerView != null) {
                this.dividerView.setVisibility(View.VISIBLE);
            }
            if (this.getStartedLayout != null) {
                LinearLayout.LayoutParams getStartLayoutParams = (LinearLayout.LayoutParams) this.getStartedLayout.getLayoutParams();
                // 16 is Gravity.CENTER_VERTICAL.
                getStartLayoutParams.gravity = 16;
                this.getStartedLayout.setLayoutParams(getStartLayoutParams);
                this.continuePrebookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any in-memory current book is discarded before the manager opens.
                        BookManager.getInstance().discardCurrentBook();
                        if (books != null && books.size() >= 1) {
                            CALBookmanagerActivity.setMyPhotoDataSource("myphoto");
                            CALHomeFragment.this.startActivity(new Intent(CALHomeFragment.this.getActivity(), CALBookmanagerActivity.class));
                        } else {
                            CALBookmanagerActivity.setMyPhotoDataSource("myphoto_nolocaldata");
                            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing
                            // book-manager instance on the stack is brought forward with the
                            // activities above it cleared.
                            CALHomeFragment.this.startActivity(new Intent(CALHomeFragment.this.getActivity(), CALBookmanagerActivity.class).addFlags(67108864));
                        }
                        CALHomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                });
            }
        } else {
            if (this.continuePrebookLayout != null) {
                this.continuePrebookLayout.setVisibility(View.GONE);
            }
            if (this.startInfoLayout != null) {
                this.startInfoLayout.setBackground(getResources().getDrawable(R.drawable.cal_linearlayout_click));
                this.startInfoLayout.setOnClickListener(v -> CALCalendarSizeActivity.start(getActivity()));
            }
            if (this.getStartedLayout != null) {
                if (this.dividerView != null) {
                    // INVISIBLE rather than GONE keeps the divider's space in the layout.
                    this.dividerView.setVisibility(View.INVISIBLE);
                }
                LinearLayout.LayoutParams getStartedParams = (LinearLayout.LayoutParams) this.getStartedLayout.getLayoutParams();
                getStartedParams.gravity = 16;
                this.getStartedLayout.setLayoutParams(getStartedParams);
            }
        }
        // Runs after the mode is chosen, so the heights match which rows are visible.
        updateViewSize();
    }

    /**
     * Both login branches do the same two steps. The final call then overwrites the tip according
     * to whether premadeBooks has entries.
     */
    public final void refreshHomeState() {
        if (AppInfo.hasLogin()) {
            updateActionButtons();
            updateMyBooksTip(false);
        } else {
            updateActionButtons();
            updateMyBooksTip(false);
        }
        updateMyBooksTip(premadeBooks != null && premadeBooks.size() > 0);
    }

    /**
     * Null until onCreateView runs, so early calls do nothing.
     */
    public final void loadHomeBanner() {
        if (this.homeBannerView == null) {
            return;
        }
        // The banner is a JSON string under "homeBanner". When it is missing or fails to parse,
        // the banner is hidden; when it parses, it is shown and bound under "emergency_banner"
        // with the current orientation.
        String banner = RemoteConfig.instance().getString("homeBanner", null);
        if (banner != null) {
            try {
                this.homeBannerView.setVisibility(View.VISIBLE);
                this.homeBannerView.bindBanner(new JSONObject(banner), "emergency_banner", DeviceUtils.isScreenLandscape(getActivity()));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.homeBannerView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        // Clears only the shared config; view fields and premadeBooks are left as they are.
        homeConfig = null;
    }

    @Override
    public void onPagesUpdated(ArrayList<CALPage> pages) {
    }

    /**
     * Prepares the current project and opens the picker. pagesData is used only when a new project
     * is created, while an existing project gets only the SKU, start date and design data.
     */
    public static void doStartSelectPhoto(final FragmentActivity activity, Source source, final ProductSku sku, CALStartDate startDate, JSONObject designData, JSONObject pagesData) {
        if (SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2()) {
            // Selection state from an earlier run is cleared in whichever picker version is
            // enabled, so the picker starts without old albums or pages.
            PageStateStore.INSTANCE.clear();
        } else {
            BaseGalleryProvider.removeLastAlbumFromPersitData();
            BaseGalleryProvider._removeAllRootAlbums();
            BaseGalleryProvider._removeAllSelectedAlbums();
        }
        CALCalendarProject project = BookManager.getInstance().project;
        if (project == null) {
            BookManager bookManager = BookManager.getInstance();
            // Latest visible project still in photo selection (type 3)
            Cursor cursor = BookDatabase.getInstance().query("hide = ? AND type = ? ", "last_modify_time DESC ", new String[]{"0", "3"});
            // The newest matching row's column-1 value is passed to discardBook, removing that
            // earlier in-selection draft before a new project replaces it.
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        cursor.getString(0);
                        bookManager.discardBook(cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
            }
            CALCalendarProject newProject = new CALCalendarProject(sku, startDate, designData, pagesData);
            // The project must be current before the row is built, because the uuid is read back
            // through bookManager.project.
            bookManager.setCurrentProject(newProject);
            newProject.locale = PriceFormatter.getLocaleString();
            ContentValues values = new ContentValues();
            // Times are stored in milliseconds. Type 3 marks the row as being in photo selection
            // until pickerDismissed sets it to 0.
            values.put("version", "1.6");
            values.put("uuid", bookManager.project.uuid);
            values.put("create_time", new Date().getTime());
            values.put("last_modify_time", new Date().getTime());
            values.put("type", 3);
            BookDatabase.getInstance().dbHelper.getWritableDatabase().insert("photobook", null, values);
        } else {
            project.setSku(sku);
            project.setStartDate(startDate);
            project.designData = designData;
        }
        if (!SelectPhotoPicker.isShown()) {
            // When no picker is on screen, any leftover internal updater from an earlier session
            // is dropped before a new one opens.
            SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        }
        // The first configured SKU is the base (free) size and the second, if any, is the upgrade
        // offered. An empty list leaves both null.
        List<ProductSku> skuList = CalendarProductConfig.getSkus();
        ProductSku drawFreeSku = null;
        ProductSku drawNextSku = null;
        if (skuList != null && skuList.size() > 0) {
            drawFreeSku = skuList.get(0);
            if (skuList.size() > 1) {
                drawNextSku = skuList.get(1);
            }
        }
        final ProductSku nextSku = drawNextSku;
        final ProductSku freeSku = drawFreeSku;
        // True when the chosen size has the base size's page count, for example both 12. Only then
        // do the title and the dismiss step cap or revert to the base size.
        final boolean isFreeUpgrade = sku.pageCount == freeSku.pageCount;
        AppSession.getInstance().pendingSelection = sku;
        // The base SKU's code is passed to the picker. The listener below holds the rules for
        // adding photos, removing them and finishing.
        SelectPhotoPicker.show(activity, false, false, source, null, true, freeSku.code, new SelectPhotoPicker.SelectPhotoPickerListener() {
            // Set by the picker through bindSelectPhoto. Its fragment supplies the activity for
            // dialogs, and while it is null the posted upgrade prompts are skipped.
            public SelectPhotoMainFragment.CALSelectPhotoInterface selectPhotoInterface;
            public AlertDialog firstDialog;
            public AlertDialog secondDialog;

            @Override
            public void bindSelectPhoto(SelectPhotoMainFragment.CALSelectPhotoInterface selectPhoto) {
                this.selectPhotoInterface = selectPhoto;
            }

            @Override
            public void LaunchLoginViewWithinFlowEvent(Activity activity2, Source sourceType) {
            }

            @Override
            public void ProcessingNextOperation(Fragment aClass) {
            }

            @Override
            public void photoSelected(String localPath, Photo metaData, Album srcAlbum, WDFaceResult faceResult, boolean allPhotosSelected) {
                final CALCalendarProject project = BookManager.getInstance().project;
                if (project == null) {
                    return;
                }
                BookPhoto photo = project.addPhoto(localPath, metaData, project.sourceType);
                DownloadTaskManager.addTask(AppContext.getApplication(), photo.getDownloadTask());
                if (nextSku != null && project.getPhotos().size() == freeSku.pageCount && project.getMaxPhotoCount() == freeSku.pageCount) {
                    // Posted so the dialog appears after the picker finishes handling the current
                    // selection.
                    AppContext.getApplication().post(() -> { if (!allPhotosSelected && selectPhotoInterface != null) askUpgrade(selectPhotoInterface.getFragment().requireActivity(), nextSku, freeSku, project); });
                }
            }

            @Override
            public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams params) {
                final CALCalendarProject project = BookManager.getInstance().project;
                if (nextSku != null && project != null && project.getPhotos().size() == freeSku.pageCount && project.getMaxPhotoCount() == freeSku.pageCount) {
                    if (params.isFromClick()) {
                        // For a tap, the picker asks first. OK switches to the larger SKU, and
                        // noClickToNext false lets the picker go on after the answer.
                        SelectPhotoPicker.PhotoWillSelectReturnType result = SelectPhotoPicker.PhotoWillSelectReturnType.ASK_CONFIRM_SELECT;
                        // Only the difference is shown. For example, 24.99 and 19.99 show 5.00,
                        // and an equal price shows the free text.
                        float nextPrice = nextSku.price - freeSku.price;
                        Context context = selectPhotoInterface.getFragment().requireActivity();
                        result.setDialog(null, String.format(PriceFormatter.getString(R.string.cal_TXT_ALERT_UPGRADE), nextSku.pageCount, CALHomeFragment.getPriceText(context, nextPrice)));
                        result.noClickToNext = false;
                        result.okListener = (dialog, which) -> project.setSku(nextSku);
                        return result;
                    }
                    // For selections not from a tap, such as select-all, the photo is refused and
                    // the upgrade prompt is posted separately.
                    AppContext.getApplication().post(() -> { if (selectPhotoInterface != null) askUpgrade(selectPhotoInterface.getFragment().requireActivity(), nextSku, freeSku, project); });
                    return SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT;
                } else if (project != null && project.getPhotos().size() >= project.getMaxPhotoCount()) {
                    SelectPhotoPicker.PhotoWillSelectReturnType result2 = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                    // The message contains the maximum count, for example 24.
                    final String msg = String.format(PriceFormatter.getString(R.string.cal_CAL_MAXIMUN_PAGE_MSG), project.getMaxPhotoCount());
                    result2.setDialog(null, msg);
                    result2.interceptByApp = true;
                    // Stops a select-all run at the limit instead of refusing each remaining photo
                    // one by one.
                    result2.interruptSelectAll = true;
                    if (this.selectPhotoInterface != null) {
                        AppContext.getApplication().post(() -> new AlertDialog.Builder(selectPhotoInterface.getFragment().requireActivity()).setMessage(msg).setPositiveButton(android.R.string.ok, null).show());
                    }
                    result2.selectStatus = BorderImageView.BORDER_IMAGE_STATUS.NO_CHANGES;
                    return result2;
                } else if (!TextUtils.isEmpty(photo.size) && Long.valueOf(photo.size).longValue() > 52428800L) {
                    SelectPhotoPicker.PhotoWillSelectReturnType result3 = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
                    result3.setDialog(PriceFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_TITLE), PriceFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_INFO));
                    return result3;
                } else {
                    return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
                }
            }

            @Override
            public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
                // Dismissal is never blocked, so finishing works at any photo count.
                return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
            }

            @Override
            public void pickerDismissed(Context context) {
                // In the base-size flow, if the upgrade was accepted but the photos never went
                // past the base count (say 12 photos with 24 pages), the project falls back to the
                // base SKU.
                if (isFreeUpgrade && nextSku != null) {
                    CALCalendarProject currentProject = BookManager.getInstance().project;
                    if (currentProject != null && currentProject.maxPhotos == nextSku.pageCount && currentProject.getPhotos().size() <= freeSku.pageCount) {
                        currentProject.setSku(freeSku);
                    }
                }
                CALCalendarProject project = BookManager.getInstance().project;
                // Only the row's type is written, marking it as no longer in photo selection.
                // lastModifyTime is set on the project object in seconds.
                project.prepareSave();
                if (BookManager.getInstance().project != null) {
                    BookManager.getInstance().updateStatus("CREATED");
                }
                ContentValues values = new ContentValues();
                values.put("type", 0);
                project.lastModifyTime = System.currentTimeMillis() / 1000;
                BookDatabase.getInstance().dbHelper.getWritableDatabase().update("photobook", values, "uuid= ?", new String[]{project.uuid});
                // The design screen gets the project's updateRealCartData flag. Thumbnail
                // preloading is shut down once that screen has been started.
                Intent intent = new Intent(activity, CALDesignPhotoBookActivity.class);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("INTENT_PARAM_IS_UPDATE_REAL_CART_DATA", project.updateRealCartData);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                ThumbnailPreloader.sharedController().shutdown();
            }

            @Override
            public void showSaveOrderDialog(Activity activity2) {
            }

            @Override
            public void pickerCancelled() {
                // The draft is discarded on cancel only when the product detail page is hidden;
                // otherwise the project stays current.
                if (CalendarProductConfig.isHidePDP()) {
                    BookManager.getInstance().discardCurrentBook();
                }
            }

            @Override
            public boolean enterMultiTilesWorkflow() {
                return false;
            }

            @Override
            public ArrayList<String> getPreviewList() {
                ArrayList<String> previewList = new ArrayList<>();
                CALCalendarProject book = BookManager.getInstance().project;
                if (book != null) {
                    ArrayList<BookPhoto> photoAry = book.getPhotos();
                    for (int i = 0; i < photoAry.size(); i++) {
                        BookPhoto photo = photoAry.get(i);
                        photo.prepare();
                        String localPath = photo.localPath;
                        if (!TextUtils.isEmpty(localPath) && !previewList.contains(localPath)) {
                            previewList.add(localPath);
                        }
                    }
                }
                return previewList;
            }

            @Override
            public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
                ArrayList<UniquePhotoId> previewList = new ArrayList<>();
                CALCalendarProject book = BookManager.getInstance().project;
                if (book != null) {
                    ArrayList<BookPhoto> photoAry = book.getPhotos();
                    for (int i = 0; i < photoAry.size(); i++) {
                        UniquePhotoId photoId = photoAry.get(i).getUniquePhotoId();
                        // Deduplication uses UniquePhotoId equality, and empty ids are skipped.
                        if (!photoId.isEmpty() && !previewList.contains(photoId)) {
                            previewList.add(photoId);
                        }
                    }
                }
                return previewList;
            }

            @Override
            public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int maxNum) {
                CALCalendarProject project = BookManager.getInstance().project;
                if (project == null) {
                    return String.format(PriceFormatter.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE), 12);
                } else if (project.getPhotos().size() == 0) {
                    if (isFreeUpgrade && project.getPhotos().size() <= freeSku.pageCount) {
                        return String.format(PriceFormatter.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE), freeSku.pageCount);
                    }
                    return String.format(PriceFormatter.getString(R.string.cal_TXT_CAL_SELECT_PHOTOS_TITLE), project.maxPhotos);
                } else {
                    int total = project.getMaxPhotoCount();
                    int selected = project.getPhotos().size();
                    if (isFreeUpgrade && selected <= freeSku.pageCount) {
                        total = freeSku.pageCount;
                    }
                    return AppContext.getResource().getQuantityString(R.plurals.cal_TXT_CAL_SELECTED_PHOTOS_TITLE, selected, selected, total);
                }
            }

            @Override
            public void photoUnselected(Photo photo) {
                CALCalendarProject book = BookManager.getInstance().project;
                if (book != null) {
                    BookPhoto bookPhoto = book.findPhoto(photo.id);
                    if (bookPhoto != null) {
                        book.removePhoto(bookPhoto);
                        DownloadTaskManager.cancelTask(AppContext.getApplication(), bookPhoto.getDownloadTask().taskId);
                    }
                }
            }

            @Override
            public HashMap<String, String> getDialogMessages() {
                return null;
            }
        });
        // Read back after show, so this holds the listener the picker kept, not necessarily the
        // object passed in.
        selectPhotoListener = SelectPhotoPicker.getSelectPhotoPickerListener();
    }
}
