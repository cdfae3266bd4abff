/*
 * Robolectric tests that drive the real screens from the start screen: create a project, choose
 * its type, reach the photo picker and open the help sheet from its menu. From the sheet they
 * follow product info into a web view, FAQs out to a view intent, and Live Chat through Contact Us
 * into the chat web view. They then check the chat address built from the signed-in account, its
 * default shipping address and the screen it came from.
 */
package com.alnoro.jallator;

import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.next;
import static com.alnoro.jallator.workflow.pages.home.NewProjectFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selecttype.PTSelectProjectTypeActivity;
import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignPhotoBookActivityTest;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackLiveChatActivity;
import com.zalrolix.fp.commonbusiness.livechat.ProductInfoWebViewActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import backend.BackendServer;

/** Live help as the app sets it up at its start, reached from the photo picker's help item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class LiveChatHandlerTest {
    /**
     * This is the local backend the screens talk to; its base URL starts the chat address checked
     * below.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The default locale is set to English, so titles compared as text, such as Contact Us,
        // match.
        Locale.setDefault(Locale.US);
        AppPreferences.instance().putBoolean("privacy_accepted", true);
        // resetIsShown is static, so without this call its state would carry over between tests.
        com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.resetIsShown();
        server = BackendServer.startForApp();
    }

    @After
    public void tearDown() {
        server.close();
        // BookManager and the photo updater are process-wide, so they are cleared before the next
        // test.
        com.zalrolix.calendar.mode.BookManager.getInstance().reset();
        com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
    }

    /** The picker as the app opens it (a new project's type chosen), with its help item tapped. */
    private static SelectPhotoActivity pickerWithHelpSheet() {
        StartActivity start = org.robolectric.Robolectric.buildActivity(StartActivity.class).setup().get();
        start.startCreateProject();
        PTSelectProjectTypeActivity type = next(start, PTSelectProjectTypeActivity.class);
        RecyclerView list = type.findViewById(R.id.select_multi_recycler_view);
        // The type list fills after setup, so the first row is clicked only once it exists.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        SelectPhotoActivity picker = next(type, SelectPhotoActivity.class);
        // clickMenuItem returns false when the activity has no item with this id, so the assert
        // also proves the menu holds it.
        assertTrue(shadowOf(picker).clickMenuItem(10001));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.live_help) != null);
        return picker;
    }

    private static View sheetRow(int id) {
        // This always reads the most recent dialog, so after the menu is tapped again the rows
        // come from the new sheet.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String title(android.app.Activity activity, int toolbar) {
        return ((Toolbar) activity.findViewById(toolbar)).getTitle().toString();
    }

    @Test
    public void pickerHelpOffersProductInfoAndFaqs() {
        SelectPhotoActivity picker = pickerWithHelpSheet();
        assertEquals(View.VISIBLE, sheetRow(R.id.live_help).getVisibility());
        assertEquals(View.VISIBLE, sheetRow(R.id.product_info).getVisibility());
        ConnectivityManager cm = picker.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network is given internet capability before the tap, so a connectivity check
        // made then reads the device as online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        sheetRow(R.id.product_info).performClick();
        ProductInfoWebViewActivity info = next(picker, ProductInfoWebViewActivity.class);
        // The page loads exactly the URL held in the livehelp_product_info_url string.
        assertEquals(picker.getString(R.string.livehelp_product_info_url), shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());

        assertTrue(shadowOf(picker).clickMenuItem(10001));
        waitFor(() -> sheetRow(R.id.faqs).isShown());
        sheetRow(R.id.faqs).performClick();
        // FAQs open no screen inside the app: the picker starts an implicit view intent for the
        // FAQs address.
        Intent faqs = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faqs.getAction());
        assertEquals(picker.getString(R.string.livehelp_faqs_url), faqs.getDataString());
    }

    @Test
    public void contactUsChatsAsTheSignedInCustomerOrEmails() throws Exception {
        AppPreferences.instance().putString("email", "ann@example.com");
        AppPreferences.instance().putString("session_key", "k-ann");
        ShippingAddress home = new ShippingAddress();
        home.id = "a1";
        home.firstName = "Ann";
        home.lastName = "Lee";
        home.isDefault = true;
        // The insert runs on a pool thread and get() waits for it, so the default address is
        // stored before the picker opens.
        CompletableFuture.runAsync(() -> ShippingAddressDatabase.getInstance().getAddressDao().insert(home)).get();

        SelectPhotoActivity picker = pickerWithHelpSheet();
        FeedbackInitScreenActivity contact = contactUsFromSheet(picker);
        String url = chatUrl(contact);
        // The name is the first and last name joined by a space encoded as %20. The at sign in the
        // email becomes %40, and params comes last.
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/livechat.html?license=8812&group=1&native_platform=android&name=Ann%20Lee&email=ann%40example.com&params="));
        // Source=et_SelectPhotoActivity sits inside params, with = encoded as %3D, and names the
        // screen the chat was opened from.
        assertTrue(url, url.contains("Source%3Det_SelectPhotoActivity"));

        ViewGroup rows = contact.findViewById(R.id.list_container);
        // The third row sends email. The started intent wraps the mailto intent in EXTRA_INTENT,
        // and that intent's body includes the app version line.
        rows.getChildAt(2).performClick();
        Intent email = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + contact.getString(R.string.support_email), email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0\n"));
    }

    @Test
    @Config(qualifiers = "land")
    public void calendarEditorHelpShowsTheSheetAndChatsAboutTheCalendar() {
        CALDesignPhotoBookActivity host = CALDesignPhotoBookActivityTest.editingFirstMonth();
        assertTrue(host.getSupportActionBar().isShowing());
        shadowOf(host).clickMenuItem(10001);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && sheetRow(R.id.live_help) != null && sheetRow(R.id.live_help).isShown());
        String url = chatUrl(contactUsFromSheet(host));
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/livechat.html?"));
        // From the calendar editor, the source in params is et_calendar rather than the picker's
        // activity name.
        assertTrue(url, url.contains("Source%3Det_calendar"));
    }

    /** The help sheet's Live Chat row: Contact Us, once it knows whether chat takes the customer. */
    private static FeedbackInitScreenActivity contactUsFromSheet(android.app.Activity host) {
        sheetRow(R.id.live_help).performClick();
        FeedbackInitScreenActivity contact = next(host, FeedbackInitScreenActivity.class);
        assertEquals("Contact Us", title(contact, R.id.toolbar));
        ViewGroup rows = contact.findViewById(R.id.list_container);
        // Waits until the first row's loading view is GONE, so the chat row is clicked only once
        // it has settled.
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.loading).getVisibility() == View.GONE);
        return contact;
    }

    /** Contact Us's chat row: the address the chat page loads. */
    private static String chatUrl(FeedbackInitScreenActivity contact) {
        ((ViewGroup) contact.findViewById(R.id.list_container)).getChildAt(0).performClick();
        FeedbackLiveChatActivity chat = next(contact, FeedbackLiveChatActivity.class);
        assertEquals("Live Chat", title(chat, R.id.toolbar));
        // Returns the last URL the embedded chat WebView loaded, which the tests then check as
        // text.
        return shadowOf((WebView) chat.findViewById(R.id.embedded_chat_window)).getLastLoadedUrl();
    }
}
