/*
 * Holds one customer address, mapped to a Room table keyed by the server's id; obtain builds one
 * from a server JSON object, and toAddressString formats its street and place lines for display.
 */
package com.jallator.shippingaddress.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One shipping address of the customer, as the server keeps it and the local database caches it. */
@Entity(tableName = "shippingaddress")
public class ShippingAddress {

    /** The server's id; empty until the server has stored the address. */
    @PrimaryKey
    @NonNull
    public String id = "";
    public String email;
    public String phone;
    public String firstName;
    public String lastName;
    public String displayName;
    public String streetNumber;
    public String zipCode;
    public String city;
    public String state;
    public String county;
    public String country;
    public String address1;
    public String address2;
    public String address3;
    public String inmate;
    public String via;
    public String hidden;
    public String numeroCivico;
    public String referredOtherText;
    public boolean isPrisonAddress;
    public boolean isDefault;
    public long lastUsed;
    public int referredFromId;
    public int finish_correctional_facility;

    /** An address as the server sends it (the field names of customer.update_address). */
    public static ShippingAddress obtain(String email, JSONObject json) {
        ShippingAddress address = new ShippingAddress();
        // The email is not read from the JSON; it comes from the caller.
        address.email = email;
        // optString with no fallback gives an empty string for a missing id, so the primary key is
        // not left null.
        address.id = json.optString("id");
        // Text fields fall back to null when absent, not to an empty string, so a missing field
        // stays distinct from an empty one.
        address.firstName = json.optString("first_name", null);
        address.lastName = json.optString("last_name", null);
        address.inmate = json.optString("inmate", null);
        address.address1 = json.optString("addr1", null);
        address.address2 = json.optString("addr2", null);
        address.address3 = json.optString("addr3", null);
        address.via = json.optString("via", null);
        address.city = json.optString("city", null);
        address.county = json.optString("county", null);
        address.state = json.optString("state", null);
        address.country = json.optString("country", null);
        address.zipCode = json.optString("zip", null);
        address.phone = json.optString("phone", null);
        address.numeroCivico = json.optString("numero_civico", null);
        // The numeric fields read 0 when absent or not a number.
        address.referredFromId = json.optInt("referredFromId");
        address.referredOtherText = json.optString("referredFromOtherText", null);
        address.finish_correctional_facility = json.optInt("finish_correctional_facility");
        return address;
    }

    /** The street lines, then "city, state zip", one line each; empty parts are left out. */
    public String toAddressString() {
        // Each non-empty street line becomes its own line, in the order 1 to 3.
        List<String> lines = new ArrayList<>();
        for (String street : new String[]{address1, address2, address3}) {
            if (!TextUtils.isEmpty(street)) {
                lines.add(street);
            }
        }
        // Builds the place line as city, then ", state", then " zip": Springfield, IL, 62701 gives
        // "Springfield, IL 62701"; with no city the state opens the line; with only a zip the
        // trimmed line is "62701".
        String zip = TextUtils.isEmpty(zipCode) ? "" : " " + zipCode;
        String place = TextUtils.isEmpty(city) ? "" : city;
        if (!TextUtils.isEmpty(state)) {
            place = place.isEmpty() ? state : place + ", " + state;
        }
        // A place line that is blank once trimmed is left out, so an address with no city, state
        // or zip ends at its street lines.
        if (!(place + zip).trim().isEmpty()) {
            lines.add((place + zip).trim());
        }
        return TextUtils.join("\n", lines);
    }
}
