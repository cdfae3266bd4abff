/*
 * Completes a file upload the chat page started. It reads the pending callback that
 * LiveChatWebChromeClient left on the chat view, answers it with the picked files or with null,
 * and then clears it.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/** Hands the files picked for the chat page back to it (none when the pick was cancelled). */
public class FileChooserResultCallback implements ActivityResultCallback<ActivityResult> {
    private final LiveChatWebView webView;

    public FileChooserResultCallback(LiveChatWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // With no request pending, the result is dropped.
        if (webView.filePathCallback == null) return;
        // A cancelled or failed pick gives null, which the page takes as no files.
        Uri[] uris = result.getResultCode() == Activity.RESULT_OK
                ? WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()) : null;
        webView.filePathCallback.onReceiveValue(uris);
        // Cleared so the same callback is never answered twice.
        webView.filePathCallback = null;
    }
}
