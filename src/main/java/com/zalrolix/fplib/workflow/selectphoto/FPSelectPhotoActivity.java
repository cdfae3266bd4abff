package com.zalrolix.fplib.workflow.selectphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.FBYActivity;

/** Base of the select-photo screens: hears promo overlay broadcasts while registered. */
public abstract class FPSelectPhotoActivity extends FBYActivity {
    public static final String ACTION_PROMO_OVERLAY = "action.promo.overlay";

    private final BroadcastReceiver promoOverlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPromoOverlayReceive();
        }
    };

    protected void registerPromoOverlayReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(promoOverlayReceiver, new IntentFilter(ACTION_PROMO_OVERLAY));
    }

    protected void unRegisterPromoOverlayReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(promoOverlayReceiver);
    }

    public abstract void onPromoOverlayReceive();

    /** Lets go of what the screen holds. */
    public abstract void release();
}
