package com.alnoro.jallator.info;

import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.ArrayList;

/** What a new cart starts with: the address book's default address. */
public final class CartDefaults {

    private CartDefaults() {
    }

    /** The address marked default, else the one used last; null with an empty address book. */
    public static ShippingAddress getDefaultShippingAddress() {
        ShippingAddress best = null;
        for (ShippingAddress address : AppInfo.addressBook) {
            if (address.isDefault) return address;
            if (best == null || address.lastUsed > best.lastUsed) best = address;
        }
        return best;
    }

    public static ArrayList<ShippingAddress> getDefaultAddresses() {
        ArrayList<ShippingAddress> addresses = new ArrayList<>();
        ShippingAddress address = getDefaultShippingAddress();
        if (address != null) addresses.add(address);
        return addresses;
    }
}
