/*
 * Cart activity that supplies its own fragment type and, in prepareCart, fills the shared self-ink
 * stamp cart singleton with default addresses when that cart has no addresses yet.
 */
package com.alnoro.jallator.workflow.pages.upsell.stamp.finalize;

import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.info.CartDefaults;
import com.zalrolix.screens.mydeals.upsell.ink_stamp.finallize.MDSelfInkShoppingCartActivity;
import com.zalrolix.screens.mydeals.upsell.ink_stamp.model.MDSelfInkStampCart;

public class PTSelfInkStampShoppingCartActivity extends MDSelfInkShoppingCartActivity {
    @Override
    public final PTSelfInkStampShoppingCartFragment createFragment() {
        return new PTSelfInkStampShoppingCartFragment();
    }

    @Override
    public final void prepareCart() {
        // A null list and an empty list both lead to the defaults. A non-empty address list is
        // left as it is, so any addresses already set are kept.
        if (MDSelfInkStampCart.getInstance().addresses == null || MDSelfInkStampCart.getInstance().addresses.size() == 0) {
            MDSelfInkStampCart cart = MDSelfInkStampCart.getInstance();
            AppInfo.getAddressBook();
            cart.setAddresses(CartDefaults.getDefaultAddresses());
        }
    }
}
