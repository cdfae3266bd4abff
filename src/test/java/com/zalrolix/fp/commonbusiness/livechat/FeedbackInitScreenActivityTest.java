/*
 * Tests the help and live-chat screens against a backend server started for each test. A live-chat
 * handler records its calls in `heard` and returns fixed customer details. The contact screen asks
 * the server whether chat is open for the default locale's country. The chat row opens the chat,
 * or shows the unavailable dialog when the server refuses or cannot be reached. Other tests check
 * the URL the chat page loads, how custom parameters are encoded, and which help-sheet rows
 * appear. tearDown clears the static handler and URLs, which tests would otherwise share.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.easytiles.ww.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import session.AppSession;

@RunWith(RobolectricTestRunner.class)
public class FeedbackInitScreenActivityTest {
    private BackendServer server;
    private final List<String> heard = new ArrayList<>();
    /**
     * The customer details every chat URL is built from. The handler returns this same object, so
     * a test may change a field before opening a screen.
     */
    private final LiveChatInfo info = new LiveChatInfo();

    @Before
    public void setUp() throws Exception {
        // The country sent to the server comes from the default locale. Setting US here fixes it
        // for tests that do not override it.
        Locale.setDefault(Locale.US);
        server = BackendServer.startForApp();
        info.name = "Ann Lee";
        info.email = "ann@example.com";
        info.cartId = "cart-7";
        info.lastOrderId = "A100";
        AppSession.getInstance().liveChatHandler = new LiveChatDataCallback() {
            public void onEmailUsClicked(boolean isPopup) { heard.add("email " + isPopup); }
            public void onLiveChatOpened(String screenName) { heard.add("chat " + screenName); }
            // The chat code is the screen name prefixed with "code-", so Preview gives
            // code-Preview.
            public String getChatCode(String screenName) { return "code-" + screenName; }
            public void showFaqs() { heard.add("faqs"); }
            public LiveChatInfo getChatInfo() { return info; }
        };
    }

    @After
    public void tearDown() {
        server.close();
        AppSession.getInstance().liveChatHandler = null;
        // The chat URL and product page URL are static. They are reset so one test's values do not
        // reach the next.
        HelpUtils.setLiveChatUrl(null);
        HelpUtils.productInfoPreviewUrl = null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to about 2000 rounds of 5 ms plus a main-loop idle, about ten seconds, then
        // fails with "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 2000) throw new AssertionError("timed out");
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private FeedbackInitScreenActivity contactUs() throws InterruptedException {
        // Opens as the help sheet does: screen Preview, flagged as a popup from live help.
        Intent intent = new Intent().putExtra("screen_name", "Preview").putExtra("is_popup_from_livehelp", true);
        FeedbackInitScreenActivity activity = Robolectric.buildActivity(FeedbackInitScreenActivity.class, intent).setup().get();
        // The chat row's spinner hides once the server's answer has been handled, so later asserts
        // see the final state.
        waitFor(() -> chatRow(activity).findViewById(R.id.loading).getVisibility() == View.GONE);
        return activity;
    }

    private static View chatRow(FeedbackInitScreenActivity activity) {
        // The first child of the list is the chat row. The third, used below, is the email row.
        return ((ViewGroup) activity.findViewById(R.id.list_container)).getChildAt(0);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void contactUsOpensTheChatTheServerAccepts() throws Exception {
        FeedbackInitScreenActivity activity = contactUs();
        View chat = chatRow(activity);
        assertEquals("Live Chat", ((TextView) chat.findViewById(R.id.contactUsQuestionText)).getText().toString());
        // Full opacity marks the chat row as available.
        assertEquals(1f, chat.findViewById(R.id.contactUsQuestionText).getAlpha(), 0f);
        // The last request the server received carried the country from the default locale.
        assertEquals("US", server.received.get(server.received.size() - 1).params.get("country"));

        chat.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackLiveChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("code-Preview", next.getStringExtra("screen_name"));
        assertEquals(List.of("chat Preview"), heard);
        // After the server's answer the chat URL points at the test server's chat page, with its
        // license and group query.
        assertEquals(server.baseUrl() + "/files/livechat.html?license=8812&group=1", HelpUtils.getLiveChatUrl());
    }

    @Test
    public void chatClosedForTheCountryLeavesEmail() throws Exception {
        // France is outside the countries the server accepts, so a dialog about it is shown as
        // soon as the screen opens.
        Locale.setDefault(Locale.FRANCE);
        FeedbackInitScreenActivity activity = contactUs();
        assertTrue(dialogText(android.R.id.message).startsWith("Our chat team serves customers in the US and Canada"));
        assertEquals("Live Chat Unavailable", dialogText(androidx.appcompat.R.id.alertTitle));
        ShadowDialog.getLatestDialog().dismiss();

        chatRow(activity).performClick();
        assertEquals(activity.getString(R.string.TXT_LIVE_CHAT_UNAVAILABLE_MSG), dialogText(android.R.id.message));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refused chat row stays tappable but dimmed to 0.3. It shows the unavailable message
        // and starts nothing.
        assertEquals(0.3f, chatRow(activity).findViewById(R.id.contactUsQuestionText).getAlpha(), 0f);

        ((ViewGroup) activity.findViewById(R.id.list_container)).getChildAt(2).performClick();
        // The email row calls the handler with the popup flag from the intent, so true is
        // recorded.
        assertEquals(List.of("email true"), heard);
    }

    @Test
    public void unreachableServerCountsAsRefusal() throws Exception {
        // Closing the server before opening makes the request fail. The row then behaves as if
        // chat were refused.
        server.close();
        FeedbackInitScreenActivity activity = contactUs();
        chatRow(activity).performClick();
        assertEquals(activity.getString(R.string.TXT_LIVE_CHAT_UNAVAILABLE_MSG), dialogText(android.R.id.message));
    }

    @Test
    public void chatPageLoadsTheChatUrlWithTheCustomerAndParams() {
        HelpUtils.setLiveChatUrl("chat.example.com/page?license=1");
        FeedbackLiveChatActivity activity = Robolectric.buildActivity(FeedbackLiveChatActivity.class,
                new Intent().putExtra("screen_name", "code-Preview")).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.embedded_chat_window)).getLastLoadedUrl();
        // The name and email are percent-encoded (space as %20, @ as %40), and params comes last.
        assertTrue(url, url.startsWith("https://chat.example.com/page?license=1&native_platform=android&name=Ann%20Lee&email=ann%40example.com&params="));
        // Decoding once still leaves %20 inside params, so the custom parameters are encoded
        // twice.
        String params = android.net.Uri.decode(url.substring(url.indexOf("&params=") + 8));
        assertTrue(params, params.contains("Cart%20ID=cart-7") && params.contains("Last%20Order%20ID=A100") && params.contains("Source=code-Preview"));
    }

    @Test
    public void chatPageRules() {
        // With this name value the URL carries no name parameter. With no screen_name extra it
        // carries no Source.
        info.name = " RA_EMPTY_NAME_PLACEHOLDER ";
        HelpUtils.setLiveChatUrl("https://chat.example.com/?x=1");
        FeedbackLiveChatActivity activity = Robolectric.buildActivity(FeedbackLiveChatActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.embedded_chat_window)).getLastLoadedUrl();
        assertFalse(url, url.contains("&name="));
        assertFalse(url, url.contains("Source"));

        HashMap<String, String> one = new HashMap<>();
        one.put("a b", "x y");
        // Worked example: key and value are encoded to a%20b and x%20y and joined with =. The pair
        // is encoded again, so % becomes %25 and = becomes %3D.
        assertEquals("a%2520b%3Dx%2520y", LiveChatWebView.encodeCustomParams(LiveChatWebView.prefixCustomParams(one)));
        // A null map encodes to an empty string, not an error.
        assertEquals("", LiveChatWebView.encodeCustomParams(LiveChatWebView.prefixCustomParams(null)));

        HelpUtils.setLiveChatUrl("");
        // With an empty chat URL the chat page finishes during setup.
        assertTrue(Robolectric.buildActivity(FeedbackLiveChatActivity.class).setup().get().isFinishing());
    }

    private static View sheet(FragmentActivity host, String screenName) {
        HelpBottomSheetDialogFragment sheet = new HelpBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("screen_name", screenName);
        sheet.setArguments(args);
        // showNow attaches the sheet synchronously, so its view can be returned and clicked
        // straight away.
        sheet.showNow(host.getSupportFragmentManager(), "help");
        return sheet.getView();
    }

    @Test
    public void helpSheetRowsFollowWhatTheAppOffers() {
        HelpUtils.productInfoPreviewUrl = "https://example.com/tiles.html";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConnectivityManager cm = host.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network is given the internet capability, so the shell reports being online
        // while the sheet is used.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        sheet(host, "SelectPhotoActivity").findViewById(R.id.live_help).performClick();
        Intent contact = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackInitScreenActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("SelectPhotoActivity", contact.getStringExtra("screen_name"));
        // Live help passes on the sheet's screen name and marks the contact screen as a popup from
        // live help.
        assertTrue(contact.getBooleanExtra("is_popup_from_livehelp", false));

        sheet(host, null).findViewById(R.id.product_info).performClick();
        Intent product = shadowOf(host).getNextStartedActivity();
        // The product-info row's intent opens the page at the configured product URL, under a
        // "Product Info" title.
        ProductInfoWebViewActivity page = Robolectric.buildActivity(ProductInfoWebViewActivity.class, product).setup().get();
        assertEquals("https://example.com/tiles.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Product Info", page.getSupportActionBar().getTitle());

        sheet(host, null).findViewById(R.id.faqs).performClick();
        // The FAQ row goes straight to the handler's showFaqs and starts no screen.
        assertEquals(List.of("faqs"), heard);

        // With no chat handler and no product URL, the sheet hides both of those rows.
        AppSession.getInstance().liveChatHandler = null;
        HelpUtils.productInfoPreviewUrl = null;
        View bare = sheet(host, null);
        assertEquals(View.GONE, bare.findViewById(R.id.live_help).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.product_info).getVisibility());
    }
}
