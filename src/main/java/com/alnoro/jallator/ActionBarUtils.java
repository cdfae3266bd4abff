package com.alnoro.jallator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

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

    /** The screen's action bar shows the up arrow. */
    public static void CommonSetActionbarIcon(AppCompatActivity activity) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
