/*
 * Tests the email-feedback prompt that FeedbackSettingsHost shows as a dialog fragment tagged
 * email_feedback. show asks the host to display it and returns the dialog, or null when the host
 * did not add the fragment. The tests then press a button and read the host's preferences and the
 * counter fed by the close handler.
 */
package com.obrilin.ratememaybe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import feedback.FeedbackCloseHandler;

@RunWith(RobolectricTestRunner.class)
public class EmailFeedbackFragmentTest {

    /**
     * Field initializers run for each test, since JUnit makes a new instance per test method, so
     * every test gets its own activity, counter and host.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private int confirmed;
    /**
     * The close handler's callback bumps confirmed, letting tests count how often the positive
     * path ran.
     */
    private final FeedbackSettingsHost host = new FeedbackSettingsHost(activity, new FeedbackCloseHandler(() -> confirmed++));

    private AlertDialog show() {
        host.show(activity, "Feedback", "Tell us by email?", "Yes", "No");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("email_feedback");
        // A missing fragment means the host skipped the prompt, which noStoresDontShowAgain relies
        // on.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void noStoresDontShowAgain() {
        AlertDialog dialog = show();
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // No stores the don't-show-again flag without calling the callback, so the next show adds
        // nothing.
        assertTrue(host.preferences.getBoolean("PREF_DONT_SHOW_AGAIN", false));
        assertEquals(0, confirmed);
        assertNull(show());
    }

    @Test
    public void yesTellsTheOwnerAndAsksAgainNextTime() {
        AlertDialog dialog = show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Yes runs the callback once and leaves the flag unset, so the prompt appears again.
        assertEquals(1, confirmed);
        assertFalse(dialog.isShowing());
        assertFalse(host.preferences.getBoolean("PREF_DONT_SHOW_AGAIN", false));
        assertTrue(show().isShowing());
    }
}
