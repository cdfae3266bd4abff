/*
 * Holds one process-wide stamp order whose address list the cart page reads and setAddresses
 * replaces.
 */
package com.zalrolix.screens.mydeals.upsell.ink_stamp.model;

import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.ArrayList;
import java.util.List;

/** The self-inking stamp order being put together: its addresses. */
public final class MDSelfInkStampCart {

    private static final MDSelfInkStampCart instance = new MDSelfInkStampCart();
    public List<ShippingAddress> addresses = new ArrayList<>();

    public static MDSelfInkStampCart getInstance() {
        return instance;
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller's later changes to it show in the
     * cart.
     */
    public void setAddresses(List<ShippingAddress> addresses) {
        this.addresses = addresses;
    }
}
