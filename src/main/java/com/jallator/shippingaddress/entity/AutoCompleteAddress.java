/*
 * Turns an address-completion reply's "suggestions" array into a list of street suggestions, one
 * object per array element, in the reply's order.
 */
package com.jallator.shippingaddress.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One street suggestion of the server's address completion. */
public class AutoCompleteAddress {
    public String streetLine;
    public String secondary;
    public String city;
    public String state;
    public String zipcode;
    /** How many addresses (units) stand behind this suggestion. */
    public int entries;

    /** The suggestions of a customer.smartystreets_address_auto_complete reply. */
    public static List<AutoCompleteAddress> listOf(JSONObject reply) {
        List<AutoCompleteAddress> list = new ArrayList<>();
        // A null reply, or one without a suggestions array, yields an empty list rather than null.
        JSONArray suggestions = reply == null ? null : reply.optJSONArray("suggestions");
        for (int i = 0; suggestions != null && i < suggestions.length(); i++) {
            JSONObject s = suggestions.optJSONObject(i);
            AutoCompleteAddress address = new AutoCompleteAddress();
            // Absent text fields become empty strings and an absent entries count becomes 0, as
            // optString and optInt give.
            address.streetLine = s.optString("street_line");
            address.secondary = s.optString("secondary");
            address.city = s.optString("city");
            address.state = s.optString("state");
            address.zipcode = s.optString("zipcode");
            address.entries = s.optInt("entries");
            list.add(address);
        }
        return list;
    }
}
