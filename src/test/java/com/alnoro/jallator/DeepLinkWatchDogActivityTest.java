/*
 * Robolectric tests of DeepLinkWatchDogActivity as a forwarder: it finishes at once and starts an
 * activity chosen from the incoming link. Custom-scheme links go to StartActivity in a fresh task
 * with their data and extras. App-link data supplies the address when the intent has none, and web
 * addresses leave the app.
 */
package com.alnoro.jallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkWatchDogActivityTest {

    /**
     * Runs the activity through setup and checks that it is finishing. It then returns the next
     * activity the application recorded as started.
     */
    private static Intent open(Intent link) {
        DeepLinkWatchDogActivity activity = Robolectric.buildActivity(DeepLinkWatchDogActivity.class, link).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf((android.app.Application) androidx.test.core.app.ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    @Test
    public void anAppLinkOpensTheStartScreenWithItsDataAndExtras() {
        Intent start = open(new Intent(Intent.ACTION_VIEW, Uri.parse("easytiles://projects/inprogress")).putExtra("subjump", "inprogress"));
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("easytiles://projects/inprogress", start.getDataString());
        assertEquals("inprogress", start.getStringExtra("subjump"));
        // Because the default is true, this passes only if the extra is present and set to false.
        assertFalse(start.getBooleanExtra("isLaunchedByNotification", true));
        // The flags must be equal exactly, so no flag beyond new task and clear task may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
    }

    @Test
    public void anAppLinksTargetWithoutDataIsPassedOnAndWebAddressesGoToTheBrowser() {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "easytiles://create");
        // The intent carries no data, so the target_url inside al_applink_data becomes the
        // forwarded data.
        Intent start = open(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink));
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("easytiles://create", start.getDataString());

        Intent browser = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/offer")));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/offer", browser.getDataString());
        // No component is set, which leaves the system to pick the app that views the address.
        assertTrue(browser.getComponent() == null);
    }
}
