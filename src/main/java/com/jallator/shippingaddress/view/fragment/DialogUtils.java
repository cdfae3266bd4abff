package com.jallator.shippingaddress.view.fragment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jallator.shippingaddress.entity.AutoCompleteAddress;

import java.util.List;

/** Dialogs of the address pages. */
final class DialogUtils {

    private DialogUtils() {
    }

    /** Lets the user pick one of the units behind a suggestion; the pick fills the form below the street. */
    static void onDialogAutoCompleteEntryItemClick(VerifyAddressFragment fragment, View view, List<AutoCompleteAddress> entries) {
        if (entries.isEmpty()) {
            return;
        }
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.get(i).secondary;
        }
        new AlertDialog.Builder(view.getContext())
                .setItems(labels, (dialog, which) -> {
                    AutoCompleteAddress entry = entries.get(which);
                    fragment.binding.address2Field.setText(entry.secondary);
                    fragment.binding.cityField.setText(entry.city);
                    fragment.binding.stateField.setData(entry.state);
                    fragment.binding.zipField.setText(entry.zipcode);
                })
                .show();
    }
}
