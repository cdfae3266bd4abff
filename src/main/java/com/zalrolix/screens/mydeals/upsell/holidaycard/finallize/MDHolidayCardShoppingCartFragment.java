/*
 * Shows where the holiday cards ship as one TextView, whose text is built from the shared cart
 * when the view is created.
 */
package com.zalrolix.screens.mydeals.upsell.holidaycard.finallize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.screens.mydeals.upsell.holidaycard.model.MDHolidayCardCart;

/** The holiday card cart page: where the cards ship. */
public class MDHolidayCardShoppingCartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        StringBuilder text = new StringBuilder();
        for (ShippingAddress address : MDHolidayCardCart.getInstance().getShippingAddress()) {
            // Each address gives a label line, then the address line.
            text.append(getString(R.string.cart_ship_to)).append('\n').append(address.toAddressString()).append('\n');
        }
        // With no addresses the no-address text shows; otherwise trim drops the last newline, so
        // two addresses give four lines.
        view.setText(text.length() == 0 ? getString(R.string.cart_no_address) : text.toString().trim());
        return view;
    }
}
