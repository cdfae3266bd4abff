package com.alnoro.jallator.workflow.pages.payment;

import android.os.Bundle;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.zalrolix.easytiles.ww.R;

import pricing.PriceFormatter;

/** The payment step: the order total as the server last priced the cart (no payment service is rebuilt). */
public class PaymentActivity extends FBYActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.TXT_PAYMENT);
        TextView total = new TextView(this);
        total.setText(getString(R.string.cart_total, PriceFormatter.formatPrice(Cart.getInstance().cartCost)));
        setContentView(total);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
    }
}
