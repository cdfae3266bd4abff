/*
 * Click listener whose onClick does nothing; order group headers use it to absorb taps.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.view.View;

public final class PTMyPurchasedOrdersFragment$OrdersAdapter$NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // no op
    }
}
