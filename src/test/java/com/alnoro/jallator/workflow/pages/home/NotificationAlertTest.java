/*
 * Checks NotificationAlert, an activity that turns a notice passed in its intent into an alert
 * dialog. The message comes from the notification_info extra and the title from
 * NOTIFICATION_ALERT_TITLE. Showing the dialog records the hasShownNotificationDialog preference,
 * and OK finishes the activity. A title alone, with no message extra, shows nothing and records
 * nothing.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.tools.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlertTest {

    @Test
    public void showsTheNoticeRecordsItAndOkCloses() {
        Intent notice = new Intent().putExtra("notification_info", "Your tiles have shipped.").putExtra("NOTIFICATION_ALERT_TITLE", "Order update");
        NotificationAlert alert = Robolectric.buildActivity(NotificationAlert.class, notice).setup().get();
        // The dialog may be posted rather than shown during setup, so the looper is drained before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your tiles have shipped.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Order update", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The flag is set as soon as the dialog shows, before the user answers.
        assertTrue(AppPreferences.instance().getBoolean("hasShownNotificationDialog", false));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button ends the host activity as well as the dialog.
        assertTrue(alert.isFinishing());
    }

    @Test
    public void withoutANoticeNothingIsShownOrRecorded() {
        // Only the title is given; the missing message is what suppresses the dialog.
        Robolectric.buildActivity(NotificationAlert.class, new Intent().putExtra("NOTIFICATION_ALERT_TITLE", "x")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AppPreferences.instance().getBoolean("hasShownNotificationDialog", false));
    }
}
