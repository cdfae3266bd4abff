/*
 * Screen with no content of its own, started instead of the size page when the product page is
 * hidden. It marks the view model with hidePdp, shows a progress dialog while loading, shows
 * errors in a dialog whose OK button finishes the activity, sets the same default start month as
 * the size page, and then calls startNext straight away.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.CALStartDate;

import java.util.Calendar;

import sizeselection.CalendarSizeViewModel;

public class CALCalendarSizeLoadingActivity extends CALActivity {

    public CalendarSizeViewModel viewModel;
    public ProgressDialog progressDialog;
    public AlertDialog errorDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CalendarSizeViewModel.class);
        viewModel.hidePdp = true;

        final FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);

        // Observers are registered before startNext, so the loading and error states it triggers
        // are shown here.
        viewModel.loadingState.observe(this, loading -> {
            if (loading) {
                progressDialog = ProgressDialog.show(this, null, null, true);
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
        viewModel.errorState.observe(this, error -> {
            errorDialog = new AlertDialog.Builder(this).setMessage(error).setPositiveButton(android.R.string.ok, (d, w) -> finish()).create();
            errorDialog.show();
        });

        // These are the same steps as showStartDate on the size page, without the on-screen label.
        final Calendar startDate = Calendar.getInstance();
        startDate.setTime(MonthSizeStartDatePicker.generateDefaultStartDate());
        final CALStartDate _startDate = new CALStartDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH));
        viewModel.savedState.set("key_start_date", _startDate);
        viewModel.startDate.setValue(_startDate);

        // Called last, so hidePdp, the observers and the start date are all in place when the flow
        // moves on.
        viewModel.startNext(this);
    }
}
