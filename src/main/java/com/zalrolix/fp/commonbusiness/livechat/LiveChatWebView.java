/*
 * Provides a WebView that loads a live chat page, with the user's name, email and custom
 * parameters appended to the page URL as query parameters. setUp must be called after
 * construction. It stores the inputs, enables JavaScript and DOM storage, installs web and chrome
 * clients that hold a reference back to this view, builds and loads the URL, and registers a
 * launcher for file-picker results. The launcher and filePathCallback are public so the clients
 * and FileChooserResultCallback, which receive this view, can reach them. The launcher is
 * unregistered when the view leaves the window.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public class LiveChatWebView extends WebView {
    public BaseActivity activity;
    public String url;
    /**
     * Raw caller keys. setUp prefixes them with "#LCcustomParam_" and then encodes them all into
     * the single "params" query value.
     */
    public HashMap<String, String> customParams;
    /**
     * Must not be null when setUp runs, because its firstName, lastName and email fields are read
     * without a null check.
     */
    public ChatUserInfo userInfo;

    /**
     * for sluck webview show upload file
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Registered at most once by setUp, only when an activity was given, and unregistered in
     * onDetachedFromWindow.
     */
    public ActivityResultLauncher<Intent> fileChooserLauncher;

    public LiveChatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the view is used. It wires the clients, builds the URL from the stored
     * fields and loads it straight away.
     */
    public void setUp(
            final BaseActivity activity,
            String url,
            HashMap<String, String> customParams,
            ChatUserInfo userInfo) {
        this.activity = activity;
        this.url = url;
        this.customParams = customParams;
        this.userInfo = userInfo;
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setWebViewClient(new LiveChatWebViewClient(this));
        this.setWebChromeClient(new LiveChatWebChromeClient(this));
        String updatedUrl = this.url;
        HashMap<String, String> params = this.customParams;
        try {
            // Every addition starts with "&", so the given url is expected to already contain a
            // query string.
            updatedUrl = updatedUrl + "&native_platform=android";
            StringBuilder nameBuilder = new StringBuilder();
            // Builds the display name. For example, first "Ann" and last "Lee" give "Ann Lee".
            // With only a last name, the result keeps the leading space, giving " Lee".
            if (!TextUtils.isEmpty(this.userInfo.firstName)) {
                nameBuilder.append(this.userInfo.firstName);
            }
            if (!TextUtils.isEmpty(this.userInfo.lastName)) {
                nameBuilder.append(" ");
                nameBuilder.append(this.userInfo.lastName);
            }
            if (!TextUtils.isEmpty(nameBuilder.toString())) {
                // URLEncoder uses form encoding and turns spaces into "+". The replace makes "Ann
                // Lee" become "Ann%20Lee". The email below does not get this replacement.
                updatedUrl =
                        updatedUrl
                                + "&name="
                                + URLEncoder.encode(nameBuilder.toString(), "UTF-8")
                                        .replace("+", "%20");
            }
            if (!TextUtils.isEmpty(this.userInfo.email)) {
                updatedUrl = updatedUrl + "&email=" + URLEncoder.encode(this.userInfo.email, "UTF-8");
            }
            // For example, {"plan":"pro"} becomes key "#LCcustomParam_plan", which is then encoded
            // to "plan=pro" and finally to "plan%3Dpro". An empty or null map leads to an empty
            // string, so no params argument is added.
            String encodedParams = encodeCustomParams(prefixCustomParams(params));
            if (!TextUtils.isEmpty(encodedParams)) {
                updatedUrl = updatedUrl + "&params=" + encodedParams;
            }
            // The scheme is checked only after all parameters are appended. Any URL already
            // starting with "http", including plain http, is left unchanged.
            if (!updatedUrl.startsWith("http")) {
                updatedUrl = "https://" + updatedUrl;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadUrl(updatedUrl);
        // The null check prevents a second registration when setUp is called again on the same
        // view.
        if (this.activity != null && fileChooserLauncher == null) {
            fileChooserLauncher =
                    this.activity.registerForActivityResult(
                            new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this));
        }
    }

    /**
     * Only keys carrying the "#LCcustomParam_" prefix are emitted; all others are skipped. Pairs
     * follow HashMap iteration order, not insertion order. Each key and value is encoded, and then
     * the joined string is encoded again. A value "a b" therefore becomes "a%20b" and then
     * "a%2520b". The map must not be null.
     */
    public static String encodeCustomParams(HashMap map) {
        String params = "";
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            if (key.startsWith("#LCcustomParam_")) {
                String newKey =
                        Uri.encode(
                                key.replace(
                                        "#LCcustomParam_",
                                        ""));
                String value = Uri.encode((String) (map.get(key)));
                if (!TextUtils.isEmpty(params)) {
                    params += "&";
                }
                params = params + newKey + "=" + value;
            }
        }
        params = Uri.encode(params);
        return params;
    }

    /**
     * Returns a new map with every key prefixed so that encodeCustomParams will accept it. A null
     * input gives an empty map, and the input map is not modified.
     */
    public static HashMap prefixCustomParams(HashMap map) {
        HashMap prefixMap = new HashMap();
        if (map != null) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                String newKey = "#LCcustomParam_" + key;
                prefixMap.put(newKey, (String) map.get(key));
            }
        }
        return prefixMap;
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering on detach stops the activity's result registry from keeping a callback for
        // a view that is no longer shown.
        if (fileChooserLauncher != null) {
            fileChooserLauncher.unregister();
        }
        super.onDetachedFromWindow();
    }
}
