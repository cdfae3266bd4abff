/*
 * Decides where each link the chat page follows is opened. A link to the chat's own host stays in
 * the view, and a link to any other host goes to an outside app through ACTION_VIEW.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the chat's own pages in the view; links to other sites open in the browser. */
public class LiveChatWebViewClient extends WebViewClient {
    private final LiveChatWebView chatView;

    public LiveChatWebViewClient(LiveChatWebView chatView) {
        this.chatView = chatView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // The host is taken from the page now loaded, or from the view's url field before anything
        // has loaded.
        String chatHost = Uri.parse(chatView.getUrl() != null ? chatView.getUrl() : chatView.url).getHost();
        // Returning false lets the WebView load links with no host or with the chat's host itself.
        if (url.getHost() == null || url.getHost().equals(chatHost)) return false;
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (ActivityNotFoundException e) {
            // If no app can open the link, it loads in the view instead.
            return false;
        }
        return true;
    }
}
