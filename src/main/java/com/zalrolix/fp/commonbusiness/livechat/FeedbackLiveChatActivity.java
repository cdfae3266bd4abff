/*
 * Shows live chat in an embedded LiveChatWebView, using the URL that the contact screen stored in
 * HelpUtils. onCreate finishes at once when HelpUtils has no data callback or no URL. A
 * LiveChatRequestCallback has its chat info fetched over the network; otherwise the callback
 * returns the info directly. Either way showChatInfo builds device and order parameters plus user
 * details and sets up the web view. Back first walks the web history, and finish records a
 * timestamp in RemoteConfig.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.easytiles.ww.R;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.HashMap;

import com.alnoro.jallator.AppContext;
import config.RemoteConfig;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import api.ApiClientHolder;

import device.DeviceUtils;

public class FeedbackLiveChatActivity extends BaseActivity {
    public static final int defaultCode = 0;
    /**
     * Looked up in onCreate and again in showChatInfo, and torn down in release.
     */
    public LiveChatWebView chatWebView;

    @Override
    public final void release() {
        // Stays null when onCreate finished early.
        if (this.chatWebView != null) {
            try {
                // Child views are removed before destroy, and any exception is printed so release
                // still returns.
                this.chatWebView.removeAllViews();
                this.chatWebView.destroy();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // Also runs for the early finish in onCreate. The key defaults to true, so the time is
        // recorded unless remote config turns it off.
        if (RemoteConfig.instance().getBoolean("livechat_last_finish_time_canset", true)) {
            RemoteConfig.instance().setLong(System.currentTimeMillis(), "livechat_last_finish_time");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public final void onBackPressed() {
        boolean isBackHandled = false;
        // Steps back through web pages and leaves the activity only when the web view has no
        // history.
        if (this.chatWebView != null && this.chatWebView.canGoBack()) {
            this.chatWebView.goBack();
            isBackHandled = true;
        }
        if (!isBackHandled) {
            super.onBackPressed();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both a callback and a URL are required, because showChatInfo needs the callback's info
        // and the URL.
        if (HelpUtils.getDataRequestCallback() == null || TextUtils.isEmpty(HelpUtils.getLiveChatUrl())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_live_chat);
        Toolbar toolbarWidget = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarWidget);
        toolbarWidget.setTitle(R.string.TXT_LIVE_CHAT);

        LiveChatDataCallback liveChatDataCallback = HelpUtils.getDataRequestCallback();
        if (liveChatDataCallback instanceof LiveChatRequestCallback) {
            this.chatWebView = (LiveChatWebView) findViewById(R.id.embedded_chat_window);

            // 关键点：需要先初始化才能实例化
            if (this.chatWebView != null && this.chatWebView.fileChooserLauncher == null) {
                this.chatWebView.fileChooserLauncher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        new FileChooserResultCallback(this.chatWebView));
            }
            ApiClientHolder.request(((LiveChatRequestCallback) liveChatDataCallback).getChatInfoRequest(), new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The result is cast to LiveChatInfo; on failure nothing is loaded and the web
                    // view stays empty.
                    showChatInfo((LiveChatInfo) result);
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onFinish() {

                }
            });
        } else if (liveChatDataCallback instanceof LiveChatDataCallback) {
            LiveChatInfo info = liveChatDataCallback.getChatInfo();
            showChatInfo(info);

        }
    }

    public final void showChatInfo(LiveChatInfo chatInfo) {
        // A null info leaves the web view unloaded.
        if (chatInfo == null) return;

        String screenName = getIntent().getStringExtra("screen_name");

        // Looked up again because the direct-data branch in onCreate never assigns the field.
        this.chatWebView = (LiveChatWebView) findViewById(R.id.embedded_chat_window);
        HashMap<String, String> params = new HashMap<>();
        params.put("Client Version", AppContext.getClientId());
        params.put("OS Version", DeviceUtils.getReadableOsInfo());
        params.put("Device Type", DeviceUtils.getOSInfo());
        params.put("Last Order ID", chatInfo.lastOrderId);
        if (AppContext.isSAApp() && !TextUtils.isEmpty(null)) {
            params.put("Device ID", null);
        } else {
            params.put("Device ID", AppContext.getInstallId());
        }
        params.put("Cart ID", chatInfo.cartId);
        // "Source" is sent only when the launching intent named a screen.
        if (!TextUtils.isEmpty(screenName)) {
            params.put("Source", screenName);
        }

        ChatUserInfo userInfo = new ChatUserInfo();
        userInfo.firstName = chatInfo.name;
        userInfo.email = chatInfo.email;
        userInfo.phone = chatInfo.phone;
        if (userInfo.firstName != null && !TextUtils.isEmpty(userInfo.firstName)) {
            // The placeholder text, compared trimmed and ignoring case, is blanked so it never
            // reaches the chat form; the email check below uses the same placeholder.
            if (userInfo.firstName.trim().equalsIgnoreCase("ra_empty_name_placeholder")) {
                userInfo.firstName = "";
            }
        }
        if (userInfo.email != null && !TextUtils.isEmpty(userInfo.email)) {
            if (userInfo.email.trim().equalsIgnoreCase("ra_empty_name_placeholder")) {
                userInfo.email = "";
            }
        }

        this.chatWebView.setUp(this, HelpUtils.getLiveChatUrl(), params, userInfo);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up button goes through onBackPressed, so it also steps back through the web history
        // first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
