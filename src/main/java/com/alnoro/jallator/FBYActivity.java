package com.alnoro.jallator;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.easytiles.ww.R;

/** Base of the app's own screens. */
public class FBYActivity extends BaseActivity {

    /** The workflow screens' cart item (10001); their onOptionsItemSelected opens the cart with it. */
    public void setupOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 10001, Menu.NONE, R.string.cart).setIcon(R.drawable.ic_cart)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public void openCart() {
        startActivity(new Intent(this, ShoppingCartActivity.class));
    }
}
