package com.zalrolix.screens.mydeals.upsell.holidaycard.finallize;

import android.os.Bundle;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

/** Hosts the holiday card cart: the app fills in the shipping address, then the cart page shows. */
public abstract class MDHolidayCardShoppingCartActivity extends BaseActivity {

    public abstract MDHolidayCardShoppingCartFragment createShoppingCartFragment();

    public abstract void ensureShippingAddress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureShippingAddress();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createShoppingCartFragment()).commit();
        }
    }
}
