package com.zalrolix.calendar.mode;

import com.alnoro.calendar.CALBaseCart;
import com.alnoro.jallator.tools.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The calendar cart: the calendars ordered so far. */
public class CALPBCart extends CALBaseCart {
    private static CALPBCart instance;
    public String cartId;
    /** The calendars in the cart by line id, each with the layouts chosen for it. */
    public final HashMap<String, Line> items = new HashMap<>();

    public static class Line {
        public final ArrayList<String> templateSelections = new ArrayList<>();
    }

    public static synchronized CALPBCart getInstance() {
        if (instance == null) {
            instance = new CALPBCart();
        }
        return instance;
    }

    /** Keeps the lines' layout choices. */
    public void save() {
        JSONObject json = new JSONObject();
        try {
            for (String lineId : items.keySet()) json.put(lineId, new JSONArray(items.get(lineId).templateSelections));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AppPreferences.instance().putString("cal_cart_lines", json.toString());
    }

    public int getCount() {
        return cartItems == null ? 0 : cartItems.length();
    }
}
