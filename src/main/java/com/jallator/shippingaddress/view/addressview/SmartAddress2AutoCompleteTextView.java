/*
 * Reuses the street field's suggestion machinery but changes what is asked and shown. The query
 * ignores the typed text and asks for the unit entries at the form's current street, city, state
 * and zip. Both the row label and the picked text are the unit's secondary line.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.util.AttributeSet;

import com.jallator.shippingaddress.entity.AutoCompleteAddress;
import com.jallator.shippingaddress.entity.ShippingAddress;

import org.json.JSONObject;

import retrofit2.Call;

/** The apartment/suite field: suggests the units the server knows at the street entered above. */
public class SmartAddress2AutoCompleteTextView extends SmartStreetAutoCompleteTextView {

    private OtherFieldGetListener otherFieldGetListener;

    public SmartAddress2AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOtherFieldGetListener(OtherFieldGetListener listener) {
        otherFieldGetListener = listener;
    }

    @Override
    protected Call<JSONObject> query(String text) {
        // With no listener there is no form to read, and returning null tells afterTextChanged to
        // send nothing.
        if (otherFieldGetListener == null) {
            return null;
        }
        ShippingAddress form = otherFieldGetListener.getFormAddress();
        return api().smartStreetAddressAutoComplete(form.address1, form.city, form.state, form.zipCode, OPTION_ENTRIES);
    }

    @Override
    protected String completionText(AutoCompleteAddress address) {
        return address.secondary;
    }

    @Override
    protected String rowText(AutoCompleteAddress address) {
        return address.secondary;
    }

    /** Gives the other fields of the form, which narrow down the units. */
    public interface OtherFieldGetListener {
        ShippingAddress getFormAddress();
    }
}
