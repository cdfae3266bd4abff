package com.zalrolix.fp.commonbusiness.livechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.easytiles.ww.R;

import session.AppSession;

/** Live help shared by the screens: the app's chat hook, the chat page's address and the product info page. */
public final class HelpUtils {
    private static String liveChatUrl;
    /** The page the help sheet's product info row opens, when a product screen offers one. */
    public static String productInfoPreviewUrl;

    private HelpUtils() {
    }

    /** The app's live chat handler (AppSession's), null when the app offers no chat. */
    public static LiveChatDataCallback getDataRequestCallback() {
        return AppSession.getInstance().liveChatHandler;
    }

    public static boolean isLiveChartOpen() {
        return getDataRequestCallback() != null;
    }

    /** A screen's live chat item (id 10001), when the app offers chat. */
    public static void addLiveChatToOptionMenu(Menu menu) {
        if (isLiveChartOpen()) {
            menu.add(0, 10001, 0, R.string.TXT_LIVE_CHAT);
        }
    }

    public static String getLiveChatUrl() {
        return liveChatUrl;
    }

    public static void setLiveChatUrl(String url) {
        liveChatUrl = url;
    }

    public static String getProductInfoPreviewUrl() {
        return productInfoPreviewUrl;
    }

    /** The designers' help sheet (live chat through Contact Us, product info, FAQs), as the picker's help shows it. */
    public static void showHelpBottomSheet(Activity activity) {
        HelpBottomSheetDialogFragment sheet = new HelpBottomSheetDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("screen_name", "calendar");
        sheet.setArguments(arguments);
        sheet.show(((FragmentActivity) activity).getSupportFragmentManager(), "help");
    }

    /** Opens the chat page; the chat code goes to the chat as its source. */
    public static void openLiveChat(Activity activity, String chatCode) {
        activity.startActivity(new Intent(activity, FeedbackLiveChatActivity.class).putExtra("screen_name", chatCode));
    }
}
