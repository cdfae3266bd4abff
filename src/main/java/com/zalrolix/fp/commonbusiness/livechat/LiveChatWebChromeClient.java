/*
 * When the chat page asks for files, this client keeps the page's callback on the chat view and
 * launches the picker. FileChooserResultCallback later answers that callback.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Lets the chat page upload files: the picker opens through the view's launcher. */
public class LiveChatWebChromeClient extends WebChromeClient {
    private final LiveChatWebView chatView;

    public LiveChatWebChromeClient(LiveChatWebView chatView) {
        this.chatView = chatView;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // Returning false lets the WebView treat the request as unhandled when no launcher is
        // registered.
        if (chatView.fileChooserLauncher == null) return false;
        // A request still pending is answered with null first, so the page is not left waiting.
        if (chatView.filePathCallback != null) chatView.filePathCallback.onReceiveValue(null);
        chatView.filePathCallback = filePathCallback;
        chatView.fileChooserLauncher.launch(params.createIntent());
        return true;
    }
}
