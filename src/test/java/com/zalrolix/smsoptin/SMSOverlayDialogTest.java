/*
 * Tests the SMS opt-in screens with Robolectric. SMSOverlayDialog loads its page, logs a display
 * event, cannot be cancelled, hands sms links to the system and closes on an exit link or on its
 * close button. SMSPhotoEditText formats US numbers for display while keeping a digits-only form
 * for the backend, and restores its text from saved state. SMSWebViewActivity loads the page and
 * shows the title it is given. The WebView client is driven directly through
 * shouldOverrideUrlLoading with hand-made requests.
 */
package com.zalrolix.smsoptin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrolix.easytiles.ww.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import tracking.Analytics;

@RunWith(RobolectricTestRunner.class)
public class SMSOverlayDialogTest {

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void overlayShowsTheOptInPageAndHandsSmsLinksToTheSystem() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The empty braces create an anonymous subclass of SMSOverlayDialog, built on an activity
        // that is already set up so show() has a window.
        SMSOverlayDialog dialog = new SMSOverlayDialog(activity) { };
        dialog.show();
        WebView web = dialog.findViewById(R.id.web_view);
        assertEquals("https://www.sampleapp.example/in-app/de_mydeals_moreinfo.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(Analytics.getEvents().toString().contains("SMSOptIn.Overlay.Displayed {\"Source\":\"drawer\"}"));
        assertTrue(shadowOf(dialog).isCancelable() == false);

        // True means the client took the sms link itself, starting an ACTION_VIEW activity and
        // dismissing the dialog, instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("sms:+15551234567?body=JOIN")));
        Intent sms = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:+15551234567?body=JOIN", sms.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void overlayLinksAndClose() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SMSOverlayDialog dialog = new SMSOverlayDialog(activity) { };
        dialog.show();
        WebView web = dialog.findViewById(R.id.web_view);
        // False leaves an ordinary https page for the WebView to load, and the dialog stays open.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://www.sampleapp.example/terms.html")));
        assertTrue(dialog.isShowing());
        // The custom exit link is taken by the client and closes the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("SampleApp://EXIT")));
        assertFalse(dialog.isShowing());

        // The dialog is shown again so the close button is tested on its own.
        dialog.show();
        ((TextView) dialog.findViewById(R.id.close_button)).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void phoneFieldFitsTheUsPattern() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SMSPhotoEditText field = new SMSPhotoEditText(activity, null);
        // Called by hand, since a view built in code is never inflated and so never gets
        // onFinishInflate.
        field.onFinishInflate();
        field.et.setText("5551234567");
        assertEquals("(555) 123-4567", field.et.getText().toString());
        // Ten digits, a +1 prefix and a leading 1 all give the same display form, while
        // getBackendFormatString returns only the ten digits.
        assertEquals("5551234567", field.getBackendFormatString());
        field.et.setText("+15551234567");
        assertEquals("(555) 123-4567", field.et.getText().toString());
        field.et.setText("15551234567");
        assertEquals("(555) 123-4567", field.et.getText().toString());
        field.et.setText("555");
        // A partial number gets only the opening bracket.
        assertEquals("(555", field.et.getText().toString());
        // 14 is the length of the full display form: 1 bracket, 3 digits, 1 bracket, 1 space, 3
        // digits, 1 hyphen and 4 digits.
        assertEquals(14, field.getMaxLength());

        Parcelable saved = field.onSaveInstanceState();
        field.et.setText("");
        // Clearing the text and then restoring the saved state must bring back the partial number.
        field.onRestoreInstanceState(saved);
        assertEquals("(555", field.et.getText().toString());

        // The end icon opens a dialog whose message is the phone help text.
        field.findViewById(R.id.text_input_end_icon).performClick();
        assertEquals(activity.getString(R.string.TXT_PHONE_HELP_MSG),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void termsPageLoadsTheGivenPage() {
        Intent intent = new Intent().putExtra("WebData", "https://www.sampleapp.example/sms-terms.html").putExtra("Title", "Text Terms");
        SMSWebViewActivity page = Robolectric.buildActivity(SMSWebViewActivity.class, intent).setup().get();
        // Idles the main looper so that work posted during setup has run before the WebView is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page.findViewById(R.id.wv);
        assertEquals("https://www.sampleapp.example/sms-terms.html", shadowOf(web).getLastLoadedUrl());
        // The Title extra sets both the activity title and the action bar title.
        assertEquals("Text Terms", page.getTitle().toString());
        assertEquals("Text Terms", page.getSupportActionBar().getTitle());
    }
}
