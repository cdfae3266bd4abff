package com.alnoro.jallator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import tracking.Analytics;

/** The push notices' links: a web address opens in the browser; the app's own links (easytiles://) open the app. */
public final class GCMIntentService {

    private GCMIntentService() {
    }

    public static boolean isExternalUrl(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static void ProcessExternalUrlJump(String url, Activity activity, String from) {
        try {
            Analytics.logger.log("ExternalUrl.Opened", new JSONObject().put("url", url).put("from", from));
        } catch (JSONException e) {
            Analytics.logger.log("ExternalUrl.Opened", null);
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
