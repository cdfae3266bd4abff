/*
 * Product page where the user picks a calendar size from up to two SKUs and a start month before
 * moving on through the view model's startNext. onCreate sizes the two option views, fills prices
 * from CalendarProductConfig, shows a default start month, observes the view model's loading,
 * error and template state, offers to resume a cached project, and registers a broadcast receiver
 * that onDestroy unregisters. Option clicks store the chosen SKU in viewModel.sku. showStartDate
 * stores the chosen month in the view model and on screen. onResume realigns the selected option
 * and start month with BookManager's current project unless the broadcast already forced the
 * second option. Back navigation may ask before discarding a project that has upsell items.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.wrenda.commonlibrary.model.AppName;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.easytiles.ww.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import analytics.AmplitudeTracker;

import databinding.CalendarSizeBinding;

import device.DeviceUtils;

import helpers.MailerItemOverlayInfo;

import locale.CountryCode;
import locale.LocaleHelper;

import pricing.PriceFormatter;

import product.CalendarProductConfig;
import product.ProductSku;

import sizeselection.CalendarSizeViewModel;

public class CALCalendarSizeActivity extends CALActivity {

    /**
     * selectedSku always holds the first SKU from the config and secondSku the second;
     * viewModel.sku is set to one of them by the option click listeners.
     */
    public CalendarSizeViewModel viewModel;
    public CalendarSizeBinding binding;
    public ProductSku selectedSku;
    public ProductSku secondSku;
    public AlertDialog cachedDialog;
    public AlertDialog resumeDialog;
    public AlertDialog savedCalendarDialog;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so each
     * instance registers it exactly once.
     */
    public final UpdateSelectReceiver updateReceiver = new UpdateSelectReceiver();
    /**
     * Once the broadcast sets this, onResume stops deriving the selected option from the project's
     * month count.
     */
    public boolean selectionUpdated = false;

    public final class UpdateSelectReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The action matches the filter registered in onCreate; performClick runs the second
            // option's listener, so viewModel.sku becomes secondSku.
            if ("KEY_UPDATE_SELECT".equals(action)) {
                selectionUpdated = true;
                binding.secondSizeOption.performClick();
            }
        }
    }

    /**
     * Turns the Calendar into a year and month pair (the month is 0-based, as Calendar.MONTH is),
     * saves it in the view model's saved state and LiveData, and shows it as a formatted label.
     */
    public final void showStartDate(Calendar startDate) {
        final CALStartDate _startDate = new CALStartDate(startDate.get(Calendar.YEAR),
                startDate.get(Calendar.MONTH));
        viewModel.savedState.set("key_start_date", _startDate);
        viewModel.startDate.setValue(_startDate);

        // When LocaleHelper.isAT() holds, COUNTRY_DE's locale is used. Otherwise the country's
        // format locale is used.
        final String month = new SimpleDateFormat("MMMM yyyy",
                LocaleHelper.isAT() ? CountryCode.COUNTRY_DE.locale : AppContext.getCountry().formatLocale)
                .format(startDate.getTime());
        // The first letter is upper-cased because some locales give month names in lower case, so
        // a month name such as januar is shown as Januar.
        final String monthFormat = month.substring(0, 1).toUpperCase() + month.substring(1);
        final String content = String.format(getResources().getString(R.string.cal_TXT_START_DATE), monthFormat);
        SpannableString spanContent = new SpannableString(content);

        // The label up to and including the colon is drawn in black
        final ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
        // If the colon is at index 10, the span covers indices 0 to 10, so the colon itself is
        // black; when there is no colon, or it is the first character, no span is added.
        final int colonPosition = content.indexOf(":");
        if (colonPosition > 0) {
            spanContent.setSpan(span, 0, colonPosition + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        ItemArrowViewWithPadding startDateItem = binding.startDateItem;
        // The Calendar is kept as the title view's tag alongside the shown text, so the current
        // start date travels with the item.
        startDateItem.binding.titleView.setTag(startDate);
        startDateItem.binding.contentText.setText(spanContent);
    }

    /**
     * The upsell prompt is skipped for the SA app and the MC workflow. Otherwise, a project with
     * upsell items needs confirmation: yes removes the project, resets the manager and finishes,
     * and no just closes the dialog and stays.
     */
    @Override
    public final void onBackPressed() {
        final CALCalendarProject project = BookManager.getInstance().project;
        boolean skipUpsel = AppContext.isSAApp() || CalendarProductConfig.isMcWorkFlow();

        if (!skipUpsel && project != null) {
            // The items are copied only to test for emptiness; the project's list is not changed.
            List<Object> items = new ArrayList<>(project.upsellItems);
            if (!items.isEmpty()) {
                androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(R.string.cal_TXT_ARE_YOU_SURE)
                        .setMessage(R.string.cal_DLG_TEXT_CANCEL_UPSELL)
                        .setPositiveButton(R.string.cal_TXT_YES, (d, w) -> {
                            BookManager.getInstance().removeCurrentProject();
                            BookManager.getInstance().reset();
                            finish();
                        })
                        .setNegativeButton(R.string.cal_TXT_NO, (d, w) -> d.dismiss())
                        .create();
                // Button colours are set in the show listener because the dialog's buttons do not
                // exist until it is shown.
                dialog.setOnShowListener(d -> {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                });
                dialog.show();
                return;
            }
        }
        // A project can reach this point with upsell items only when the prompt was skipped; such
        // a project is kept, and only a project without upsell items is removed before the reset.
        if (project != null) {
            List<Object> items = new ArrayList<>(project.upsellItems);
            if (items.isEmpty()) {
                BookManager.getInstance().removeCurrentProject();
            }
        }
        BookManager.getInstance().reset();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CalendarSizeViewModel.class);

        binding = CalendarSizeBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        // With a width of 1080px, side padding of 48 and middle padding of 12, the total padding
        // is (12 + 48) * 2 = 120, each item is (1080 - 120) / 2 = 480 wide, and the height is 480
        // * 0.328125 = 157.5, truncated to 157.
        float screenWith = DeviceUtils.getScreenWidth(this);
        float leftRightPadding = getResources().getDimension(R.dimen.cal_month_size_left_right_padding);
        float middlePadding = getResources().getDimension(R.dimen.cal_month_size_middle_padding);
        float totalPadding = (middlePadding + leftRightPadding) * 2f;
        int itemSize = (int) ((screenWith - totalPadding) / 2f);
        ViewGroup.LayoutParams layoutParams1 = binding.firstSizeOption.getLayoutParams();
        layoutParams1.width = itemSize;
        layoutParams1.height = (int) (itemSize * 0.328125);

        binding.firstSizeOption.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams2 = binding.secondSizeOption.getLayoutParams();
        layoutParams2.width = itemSize;
        layoutParams2.height = (int) (itemSize * 0.328125);
        binding.secondSizeOption.setLayoutParams(layoutParams2);

        // The two listeners keep exactly one option marked selected and point viewModel.sku at the
        // matching SKU.
        binding.firstSizeOption.setOnClickListener(v -> {
            binding.firstSizeOption.setSelected(true);
            binding.secondSizeOption.setSelected(false);
            viewModel.sku = selectedSku;
        });
        binding.secondSizeOption.setOnClickListener(v -> {
            binding.firstSizeOption.setSelected(false);
            binding.secondSizeOption.setSelected(true);
            viewModel.sku = secondSku;
        });

        binding.detailButton.setOnClickListener(v -> binding.productInfoText.setVisibility(
                binding.productInfoText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // The default start month is shown and stored in the view model before any SKU is read, so
        // it is set even when no SKUs exist.
        final Calendar startDate = Calendar.getInstance();
        startDate.setTime(MonthSizeStartDatePicker.generateDefaultStartDate());
        showStartDate(startDate);

        final List<ProductSku> skNs = CalendarProductConfig.getSkus();
        // With no SKUs, neither option is filled and selectedSku stays null, which also stops
        // onResume from clicking an option.
        if (skNs != null && skNs.size() >= 1) {
            selectedSku = skNs.get(0);
            // Any price at or below 0.001, including 0, counts as free.
            boolean option1Free = (selectedSku.price <= 0.001f) ? true : false;
            if (option1Free) {
                binding.firstSizeOption.setPrice(getResources().getString(R.string.cal_TXT_FREE), true);
            } else {
                binding.firstSizeOption.setPrice(PriceFormatter.getRegionPrice(selectedSku.price, true), false);
            }
            if (!CalendarProductConfig.calendarShowPrice()) {
                binding.firstSizeOption.setPriceVisibility(View.GONE);
            }
            binding.firstSizeOption.setNumberText(String.valueOf(selectedSku.monthCount));
            if (skNs.size() >= 2) {
                secondSku = skNs.get(1);
                // The second option shows the extra cost over the first, not its own price: 24.99
                // against 19.99 shows about 5.00 in the month-price template. The free check still
                // uses the second SKU's own price.
                final float price = secondSku.price - selectedSku.price;
                boolean option2Free = (secondSku.price <= 0.001f) ? true : false;
                if (option2Free) {
                    binding.secondSizeOption.setPrice(getResources().getString(R.string.cal_TXT_FREE), true);
                } else {
                    binding.secondSizeOption.setPrice(String.format(PriceFormatter.getString(R.string.cal_TXT_CAL_MONTH_PRICE), PriceFormatter.getRegionPrice(price, true)), false);
                }
                binding.secondSizeOption.setNumberText(String.valueOf(secondSku.monthCount));
            } else {
                // With a single SKU, the option row is hidden and replaced by a title carrying its
                // month count and, when prices are shown, a single price text.
                binding.sizeOptionsLayout.setVisibility(View.GONE);
                binding.sizeOptionsDivider.setVisibility(View.GONE);

                binding.calendarTitleText.setText(String.format(PriceFormatter.getString(R.string.cal_TXT_CUSTOM_MONTH_PHOTO_CALENDAR), selectedSku.monthCount));
                if (CalendarProductConfig.calendarShowPrice()) {
                    binding.priceText.setVisibility(View.VISIBLE);
                    if (option1Free) {
                        binding.priceText.setText(getResources().getString(R.string.cal_TXT_FREE));
                    } else {
                        binding.priceText.setText(PriceFormatter.getRegionPrice(selectedSku.price, true));
                    }
                }
            }
        }

        binding.startDateItem.setOnClickListener(v -> MonthSizeStartDatePicker.show(this, (Calendar) binding.startDateItem.getTitleTag(), this::showStartDate));

        final String calendarProductInfo = CalendarProductConfig.getCalendarProductInfo();
        if (!TextUtils.isEmpty(calendarProductInfo)) {
            binding.productInfoText.setText(calendarProductInfo);
        }

        viewModel.templateState.observe(this, templates -> Logger.d("CALCalendarSizeActivity", "templates: " + templates.optJSONArray("layouts").length()));
        viewModel.loadingState.observe(this, loading -> {
            // Each true value creates and shows a new progress dialog, and a false value dismisses
            // only the most recent one.
            if (loading) {
                cachedDialog = new android.app.ProgressDialog(this);
                cachedDialog.show();
            } else if (cachedDialog != null) {
                cachedDialog.dismiss();
            }
        });
        viewModel.errorState.observe(this, error -> new AlertDialog.Builder(this).setMessage(error).setPositiveButton(android.R.string.ok, null).show());

        Intent intent = getIntent();
        // The extra is set by start(); the add-another button resets the book manager before
        // moving on.
        boolean isAddAnother = intent.getBooleanExtra("KEY_ADD_ANOTHER", false);
        if (isAddAnother) {
            binding.addAnotherButton.setVisibility(View.VISIBLE);
            binding.addAnotherButton.setOnClickListener(v -> {
                BookManager.getInstance().reset();
                viewModel.startNext(this);
            });
        }

        boolean savedCalendarDialogShowing = savedCalendarDialog != null && savedCalendarDialog.isShowing();
        final CALCalendarProject cachedProject = BookManager.getInstance().getCachedProject();
        // A cached project without content is deleted without asking; one with content offers
        // Continue, which makes it the current project and moves on, or Start over, which deletes
        // it.
        if (cachedProject != null) {
            if (cachedProject.content == null) {
                BookManager.getInstance().deleteProject(cachedProject.id);
            } else if (!savedCalendarDialogShowing) {
                AlertDialog.Builder cacheCalendarDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                cacheCalendarDialogBuilder.setTitle(AppContext.isSAApp() ? R.string.rest_cached_item_title : R.string.cal_TXT_SAVED_CALENDAR);
                cacheCalendarDialogBuilder.setMessage(AppContext.isSAApp() ? R.string.rest_cached_item_content : R.string.cal_TXT_MSG_SAVED_CALENDAR);
                // Cancelling with back clears the field; touching outside is disabled below, so
                // the buttons or back are the only ways out.
                cacheCalendarDialogBuilder.setOnCancelListener(d -> savedCalendarDialog = null);
                cacheCalendarDialogBuilder.setNeutralButton(R.string.strContinue, (d, w) -> {
                    BookManager.getInstance().setCurrentProject(cachedProject);
                    viewModel.startNext(this);
                });
                cacheCalendarDialogBuilder.setPositiveButton(R.string.cal_start_over, (d, w) -> BookManager.getInstance().deleteProject(cachedProject.id));
                savedCalendarDialog = cacheCalendarDialogBuilder.create();
                savedCalendarDialog.setCanceledOnTouchOutside(false);
                savedCalendarDialog.show();
            }
        }

        setmToolbar(R.id.actionbar);

        if (getSupportActionBar() != null) {
            final Drawable drawable = getDrawable(R.drawable.cal_arrow_left_d);
            drawable.setTint(getResources().getColor(R.color.primary_color));
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getmToolbar().setBackgroundColor(Color.WHITE);
            setTitle(PriceFormatter.getString(R.string.CAL_TXT_CHOOSE_YOUR_CALENDAR));
        }

        // The action string must match the one checked in UpdateSelectReceiver.
        IntentFilter filter = new IntentFilter("KEY_UPDATE_SELECT");
        registerReceiver(updateReceiver, filter);

        MailerItemOverlayInfo mailerItemOverlayInfo = CalendarProductConfig.getMailerItemOverlayInfo();
        if (mailerItemOverlayInfo != null) {
            final String overlay = mailerItemOverlayInfo.imageUrl;
            if (overlay != null) {
                MDResourceHelper.preloadImage(overlay);
            }
        }

        BookManager bookManager = BookManager.getInstance();
        // The gift mailer settings are read from preferences only when the manager asks for them,
        // falling back to false and null.
        if (bookManager.needsGiftMailerConfig) {
            bookManager.giftMailerEnabled = AppPreferences.instance().getBoolean("calendar_gift_mailer", false);
            bookManager.giftMailerUpsellingKey = AppPreferences.instance().getString("calendar_gift_mailer_upselling_key", null);
        }
    }

    /**
     * The title is written into the toolbar's title TextView instead of the activity title, so
     * setToolbar must already have run; onCreate calls this only after it.
     */
    @Override
    public final void setTitle(CharSequence title) {
        TextView textView = findViewById(TOOLBAR_TITLE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean retValue;
        retValue = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cal_menu_next, menu);

        // Item 10001 is not matched in onOptionsItemSelected here, so a tap on it goes only to the
        // superclass.
        MenuItem menuItem = menu.add(0, 10001, 0, null);
        menuItem.setIcon(R.drawable.ic_help_livechat_calendar);
        menuItem.setIconTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        final boolean isGift = AppContext.getAppName() == AppName.Gifts;
        Intent intent = getIntent();
        boolean isAddAnother = intent.getBooleanExtra("KEY_ADD_ANOTHER", false);
        // In the Gifts app, when opened through add-another, the up arrow is hidden and the
        // toolbar title is centred.
        if (isGift && isAddAnother) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                TextView title = this.mToolbar.findViewById(TOOLBAR_TITLE);
                title.setGravity(Gravity.CENTER);
            }
        }

        return retValue;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so the upsell prompt applies; every item still reaches
        // the superclass, and the method always reports it handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.navigate_next) {
            viewModel.startNext(this);
        }

        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        AmplitudeTracker.sendAmplitudeEvent("Calendars.PDP.View");
    }

    @Override
    public final void onResume() {
        super.onResume();

        final CALCalendarProject project = BookManager.getInstance().project;
        // If the first SKU has 12 months and the project has 18, the months differ, so the second
        // option is clicked; any mismatch chooses the second option.
        if (!selectionUpdated  && project != null) {
            if (selectedSku != null) {
                if (project.monthCount == selectedSku.monthCount) {
                    binding.firstSizeOption.performClick();
                } else {
                    binding.secondSizeOption.performClick();
                }
            }
        }
        // The project's start date replaces the one on screen unless resumeDialog is showing.
        if (project != null && project.startDate != null) {
            if (resumeDialog == null || (resumeDialog != null && !resumeDialog.isShowing())) {
                showStartDate(project.startDate.toCalendar());
            }
        }
    }

    /**
     * When the product page is hidden, the loading activity starts with no transition animation;
     * otherwise the page opens without flags and without add-another.
     */
    static public void start(Activity activity) {
        if (CalendarProductConfig.isHidePDP()) {
            final Intent intent = new Intent(activity, CALCalendarSizeLoadingActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
            return;
        }

        start(activity, false, false);
    }

    static public void start(Activity activity, boolean force, boolean addAnother) {
        start(activity, force, false, addAnother);
    }

    /**
     * force adds CLEAR_TOP and isCreateNew adds SINGLE_TOP; the add-another extra is read in both
     * onCreate and onCreateOptionsMenu.
     */
    public static void start(Activity activity, boolean force, boolean isCreateNew, boolean addAnother) {
        Intent intent = new Intent(activity, CALCalendarSizeActivity.class);
        if (force) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (isCreateNew) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        intent.putExtra("KEY_ADD_ANOTHER", addAnother);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(intent);
    }
}
