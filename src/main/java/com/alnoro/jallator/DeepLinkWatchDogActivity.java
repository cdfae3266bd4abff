/*
 * Entry activity for inbound links that forwards the link and then always finishes itself. It
 * takes the link from the intent's own data, or failing that from the App Links target. External
 * URLs go to the external-jump handler, and every other link starts StartActivity in a fresh task
 * carrying the link and the original extras. With no intent or no usable link it finishes without
 * launching anything.
 */
package com.alnoro.jallator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.bolts.AppLinks;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import core.ActivityTracker;

import deeplink.InboundLinkResolver;

public class DeepLinkWatchDogActivity extends FBYActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            Bundle applinkData = AppLinks.getAppLinkData(intent);
            Uri targetUrlFromInboundIntentUri = InboundLinkResolver.getTargetUrlFromInboundIntent(applinkData);
            // Without data of its own, the link is the App Links target.
            Uri uri = intent.getData() != null ? intent.getData() : targetUrlFromInboundIntentUri;
            String dataString = uri == null ? null : uri.toString();
            // Because uri falls back to the App Links target when the intent has no data, both
            // conditions follow the same link.
            if (!TextUtils.isEmpty(dataString) || targetUrlFromInboundIntentUri != null) {
                try {
                    if (GCMIntentService.isExternalUrl(dataString)) {
                        GCMIntentService.ProcessExternalUrlJump(dataString, this, "DeepLinkWatchDogActivity");
                    } else {
                        Intent startIntent = new Intent(ActivityTracker.getContext(), StartActivity.class);
                        if (uri != null) {
                            startIntent.setData(uri);
                        }
                        Bundle extrasBundle = new Bundle();
                        // This is set before the original extras are copied in, so an incoming
                        // isLaunchedByNotification value overrides false.
                        extrasBundle.putBoolean("isLaunchedByNotification", false);
                        if (intent.getExtras() != null) {
                            extrasBundle.putAll(intent.getExtras());
                        }
                        startIntent.putExtras(extrasBundle);
                        // NEW_TASK together with CLEAR_TASK replaces any existing task stack, so
                        // StartActivity becomes its root.
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(startIntent);
                    }
                } catch (Exception e) {
                    // A failure while forwarding is only printed, and the activity still finishes
                    // below.
                    e.printStackTrace();
                }
            }
            finish();
        }
    }
}
