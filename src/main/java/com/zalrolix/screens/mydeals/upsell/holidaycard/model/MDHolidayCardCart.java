package com.zalrolix.screens.mydeals.upsell.holidaycard.model;

import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.ArrayList;

/** The holiday card order being put together: where it ships. */
public final class MDHolidayCardCart {

    private static final MDHolidayCardCart instance = new MDHolidayCardCart();
    private final ArrayList<ShippingAddress> shippingAddress = new ArrayList<>();

    public static MDHolidayCardCart getInstance() {
        return instance;
    }

    public ArrayList<ShippingAddress> getShippingAddress() {
        return shippingAddress;
    }

    /** Adds an address to ship to; null adds nothing. */
    public void putShippingAddress(ShippingAddress address) {
        if (address != null) shippingAddress.add(address);
    }
}
