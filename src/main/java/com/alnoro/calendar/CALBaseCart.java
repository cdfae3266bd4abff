/*
 * Holds shared cart state for subclasses: upselling keys, flags and per-key results, a cart name
 * and version string, and a JSON array of cart items. A nested parcelable promo code type keeps
 * one lazily created shared instance, which the cart constructor makes sure exists. A static
 * helper restores the last shipping address from preferences. clearCart empties the three
 * upselling collections and deletes their three storage files.
 */
package com.alnoro.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallator.shippingaddress.entity.ShippingAddress;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.tools.AppPreferences;

import errors.ErrorLogger;
import files.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CALBaseCart {

    /**
     * These three collections hold the upselling state, and clearCart empties all of them.
     */
    public HashSet<String> upsellingKeys = new HashSet<String>();
    public HashMap<String, Boolean> upsellingFlags = new HashMap<String, Boolean>();
    /**
     * Maps an upselling key to its own map of flag names to boolean results.
     */
    public HashMap<String, HashMap<String, Boolean>> upsellingResults = new HashMap<String, HashMap<String, Boolean>>();

    public String cartName;
    public String version = "1.0";
    public JSONArray cartItems;

    /**
     * The Parcel constructor must read fields in the same order writeToParcel writes them: a
     * string, two doubles, then a one-element boolean array.
     */
    public static class PromoCode implements Parcelable, Serializable {
        public String code;
        public double discount;
        public double threshold;
        public boolean applied;

        public static PromoCode instance;

        public PromoCode() {
            code = "";
            discount = 0;
            threshold = 0;
            applied = false;
        }

        public static PromoCode getInstance() {
            if (instance == null) {
                instance = new PromoCode();
            }
            return instance;
        }

        public PromoCode(Parcel in) {
            code = in.readString();
            discount = in.readDouble();
            threshold = in.readDouble();
            // The flag travels as a one-element array because writeToParcel writes it that way, so
            // the array length must be 1 on both sides.
            boolean[] data = new boolean[1];
            in.readBooleanArray(data);
            applied = data[0];
        }

        public static final Creator<PromoCode> CREATOR = new Creator<PromoCode>() {
            @Override
            public PromoCode createFromParcel(Parcel in) {
                return new PromoCode(in);
            }

            @Override
            public PromoCode[] newArray(int size) {
                return new PromoCode[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeDouble(discount);
            dest.writeDouble(threshold);
            dest.writeBooleanArray(new boolean[] {applied});
        }
    }

    /**
     * Creating any cart also ensures the shared PromoCode exists, and cartItems starts as an empty
     * array rather than null.
     */
    public CALBaseCart() {
        PromoCode.getInstance();
        new HashMap<String, Object>();
        cartItems = new JSONArray();
    }

    /**
     * Does nothing when no address was saved, since the default is an empty string. A malformed
     * saved string is reported along with its text instead of being thrown.
     */
    public static void loadLastShippingAddress() {
        String savedString = AppPreferences.instance().getString("last_shipping_address", "");
        if (!savedString.isEmpty()) {
            try {
                JSONObject savedObject = new JSONObject(savedString);
                ShippingAddress.obtain(AppInfo.getEmail(), savedObject);
            }
            catch (JSONException e) {
                ErrorLogger.sendExceptionToGA(e, "savedString: " + savedString);
            }
        }
    }

    public void clearCart() {
        if (upsellingKeys != null) {
            upsellingKeys.clear();
        }
        if (upsellingFlags != null) {
            upsellingFlags.clear();
        }
        if (upsellingResults != null) {
            upsellingResults.clear();
        }

        // The three files are deleted even when the in-memory collections were already null.
        StorageUtils.deleteFile("cart_upselling_data");
        StorageUtils.deleteFile("cart_upselling_result");
        StorageUtils.deleteFile("cart_upselling_final_result");
    }
}
