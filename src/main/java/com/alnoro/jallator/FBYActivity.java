package com.alnoro.jallator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.easytiles.ww.R;

/** Base of the app's own screens. */
public class FBYActivity extends BaseActivity {
    public static final String ACTION_PROMO_OVERLAY = "action.promo.overlay";

    private final BroadcastReceiver promoOverlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPromoOverlayReceive();
        }
    };

    /** The workflow screens' cart item (10001); their onOptionsItemSelected opens the cart with it. */
    public void setupOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 10001, Menu.NONE, R.string.cart).setIcon(R.drawable.ic_cart)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public void openCart() {
        startActivity(new Intent(this, ShoppingCartActivity.class));
    }

    /** Whether Up leaves the screen; a screen that only passes a message on says no. */
    public boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isNavigationEnabled()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A screen in front is the one local photo changes are checked for. */
    protected void handleResume() {
        MediaStoreImageUpdateManager.registerLocalImageUpdateContext(this);
    }

    protected void handlePause() {
        if (MediaStoreImageUpdateManager.localImageContext == this) {
            MediaStoreImageUpdateManager.registerLocalImageUpdateContext(null);
        }
    }

    protected void registerPromoOverlayReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(promoOverlayReceiver, new IntentFilter(ACTION_PROMO_OVERLAY));
    }

    protected void unRegisterPromoOverlayReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(promoOverlayReceiver);
    }

    /** A promotion arrived while the screen listened for one. */
    public void onPromoOverlayReceive() {
    }
}
