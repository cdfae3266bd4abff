/*
 * A state field that cannot be typed into: a click opens a dialog listing the state codes from
 * resources. The picked entry goes in through setText, so the trimmed text is the stored code.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.easytiles.ww.R;

/** The state field: the state's code, picked from a list. */
public class AddressStateView extends AddressEditView implements View.OnClickListener {

    public AddressStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Since the view is not focusable, a tap reaches the click listener instead of raising the
        // keyboard.
        et.setFocusable(false);
        et.setOnClickListener(this);
    }

    public void setData(String state) {
        setText(state);
    }

    public String getData() {
        return getDataText();
    }

    @Override
    public void onClick(View v) {
        String[] states = getResources().getStringArray(R.array.shippingaddress_states);
        new AlertDialog.Builder(getContext())
                .setItems(states, (dialog, which) -> setData(states[which]))
                .show();
    }
}
