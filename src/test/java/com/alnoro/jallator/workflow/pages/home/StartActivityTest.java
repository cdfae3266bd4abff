/*
 * Checks that StartActivity's first launch shows a privacy consent dialog fragment tagged
 * privacy_accept, with the invite_friends_desc text as its message. It also checks that accepting
 * keeps a later launch from showing it. The first activity is fully destroyed before the second is
 * built, so the acceptance must be kept outside the activity instance.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstLaunchAsksForPrivacyConsentOnlyUntilAccepted() {
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The consent is a DialogFragment, so it is found by tag and its AlertDialog taken from
        // it.
        DialogFragment consent = (DialogFragment) first.get().getSupportFragmentManager().findFragmentByTag("privacy_accept");
        AlertDialog dialog = (AlertDialog) consent.getDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(first.get().getString(com.zalrolix.easytiles.ww.R.string.invite_friends_desc), message.getText().toString());

        // Accepting is what stores the consent; the looper is drained so that work has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment with the tag exists at all, not merely a hidden one.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("privacy_accept"));
    }
}
