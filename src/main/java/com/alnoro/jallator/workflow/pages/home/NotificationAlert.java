/*
 * Shows a remote notification as an alert dialog over an otherwise empty activity, and closes the
 * activity when the dialog is confirmed or cancelled. onCreate hides the action bar and hands the
 * intent extras to processNotification. That method takes the message from "notification_info" and
 * an optional title, then records in AppPreferences that such a dialog was shown.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.tools.ExceptionReporter;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.easytiles.ww.R;

public class NotificationAlert extends FBYActivity {

	private Bundle extras;

	@Override
	public boolean isNavigationEnabled() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification_alert);

		// A failure while reading extras or hiding the action bar is reported through
		// ExceptionReporter instead of crashing the activity.
		try {
			extras = getIntent().getExtras();
			getSupportActionBar().hide();
			processNotification();
		}
		catch (Exception ex) {
			ExceptionReporter.sendExceptionToGA(ex);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void processNotification() {
		try {
			String alertMsg = "";
			String alertTitle = "";

			// Without the "notification_info" extra no dialog is shown and the flag stays unset;
			// an empty or missing title falls back to the default notification title.
			if (extras != null && extras.containsKey("notification_info")) {
				alertMsg = extras.getString("notification_info");
				alertTitle = extras.getString("NOTIFICATION_ALERT_TITLE", "");
				Logger.i(NotificationAlert.class.getSimpleName(), "processNotification: " + alertMsg);

				AlertDialog.Builder builder = new AlertDialog.Builder(NotificationAlert.this);
				if (TextUtils.isEmpty(alertTitle)) {
					builder.setTitle(R.string.DLG_TITLE_REMOTE_NOTIFICATION);
				}
				else {
					builder.setTitle(alertTitle);
				}
				builder.setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NotificationAlert.this.finish();
						// Passing 0, 0 closes the activity with no transition animation.
						overridePendingTransition(0, 0);
					}

				});
				builder.setMessage(alertMsg);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						NotificationAlert.this.finish();
						overridePendingTransition(0, 0);
					}

				});

				AlertDialog d = builder.create();
				d.show();

				AppPreferences.instance().putBoolean("hasShownNotificationDialog", true);

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
