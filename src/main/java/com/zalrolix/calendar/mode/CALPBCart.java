package com.zalrolix.calendar.mode;

import com.alnoro.calendar.CALBaseCart;

/** The calendar cart: the calendars ordered so far. */
public class CALPBCart extends CALBaseCart {
    private static CALPBCart instance;
    public String cartId;

    public static synchronized CALPBCart getInstance() {
        if (instance == null) {
            instance = new CALPBCart();
        }
        return instance;
    }

    public int getCount() {
        return cartItems == null ? 0 : cartItems.length();
    }
}
