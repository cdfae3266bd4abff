/*
 * Subclasses the holiday-card shopping cart screen to supply its own cart fragment and to fill the
 * shared cart's shipping address with a default one when the cart has none.
 */
package com.alnoro.jallator.workflow.pages.holidaycard.finallize;

import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.info.CartDefaults;
import com.zalrolix.screens.mydeals.upsell.holidaycard.finallize.MDHolidayCardShoppingCartActivity;
import com.zalrolix.screens.mydeals.upsell.holidaycard.model.MDHolidayCardCart;

public class PTHolidayCardShoppingCartActivity extends MDHolidayCardShoppingCartActivity {
    @Override
    public final PTHolidayCardShoppingCartFragment createShoppingCartFragment() {
        return new PTHolidayCardShoppingCartFragment();
    }

    @Override
    public final void ensureShippingAddress() {
        // A null address and an empty one both count as missing; a non-empty address already in
        // the cart is kept as is.
        if (MDHolidayCardCart.getInstance().getShippingAddress() == null || MDHolidayCardCart.getInstance().getShippingAddress().size() == 0) {
            MDHolidayCardCart cart = MDHolidayCardCart.getInstance();
            AppInfo.getAddressBook();
            cart.putShippingAddress(CartDefaults.getDefaultShippingAddress());
        }
    }
}
