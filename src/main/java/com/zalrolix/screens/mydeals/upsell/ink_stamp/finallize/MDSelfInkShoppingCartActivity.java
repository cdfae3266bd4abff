package com.zalrolix.screens.mydeals.upsell.ink_stamp.finallize;

import android.os.Bundle;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

/** Hosts the self-inking stamp cart: the app prepares the cart's addresses, then the cart page shows. */
public abstract class MDSelfInkShoppingCartActivity extends BaseActivity {

    public abstract MDSelfInkShoppingCartFragment createFragment();

    public abstract void prepareCart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareCart();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, createFragment()).commit();
        }
    }
}
