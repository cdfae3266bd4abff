package com.alnoro.jallator.workflow.pages.shoppingcart;

import com.alnoro.jallator.FBYActivity;

/** The cart screen (issue 3 brings its content); a promo overlay asks it to redraw its prices. */
public class ShoppingCartActivity extends FBYActivity {
    public void refreshAfterPromoOverlay() {
    }
}
