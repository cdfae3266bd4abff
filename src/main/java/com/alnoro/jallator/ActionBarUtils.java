package com.alnoro.jallator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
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

    /** The menu items the screens share: the cart item (10001) opens the cart. */
    public static boolean CommangMenuOperation(Context context, Activity activity, int requestCode, MenuItem item) {
        if (item.getItemId() == 10001) {
            activity.startActivityForResult(new Intent(context, ShoppingCartActivity.class), requestCode);
            return true;
        }
        return false;
    }
}
