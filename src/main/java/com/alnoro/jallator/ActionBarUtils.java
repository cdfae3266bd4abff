package com.alnoro.jallator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrolix.easytiles.ww.R;

/** Helpers shared by the screens' action bars and menus. */
public final class ActionBarUtils {

    private ActionBarUtils() {
    }

    /** Opens the privacy policy and terms page. */
    public static void StartPolicyTermsActivity(Context context, Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_terms_url)));
        activity.startActivityForResult(intent, requestCode);
    }

    /** The workflow screens' action bar: the app's home icon shown beside the title. */
    public static void CommonSetActionbarIcon(androidx.appcompat.app.AppCompatActivity activity) {
        androidx.appcompat.app.ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(true);
        }
    }
}
