/*
 * Each address page takes the hosting activity as its Navigation and the activity-scoped view
 * model in onAttach, so all pages share one address. applyAddress resets the shared error set in
 * AddressState and marks a missing street, city, state or zip. Missing names are reported through
 * their hooks instead. The method then either calls onAddressUpdated to show the errors, or stores
 * the address and calls onSaveClicked. The hooks are empty here for subclasses to fill in.
 */
package com.jallator.shippingaddress.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.alnoro.wrenda.commonlibrary.base.BaseFragment;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.viewmodel.ShippingAddressViewModel;
import com.zalrolix.easytiles.ww.R;

import java.util.HashSet;

import device.DeviceUtils;
import q5.AddressState;
import t5.AddressOption;
import x5.Navigation;

/** A page of the address flow: it shares the activity's view model and moves on through its navigation. */
public abstract class BaseAddressFragment extends BaseFragment {

    public ShippingAddressViewModel viewModel;
    public Navigation navigation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity does not implement
        // Navigation.
        navigation = (Navigation) context;
        // Scoped to the activity, so every address fragment inside it gets the same instance and
        // the same address.
        viewModel = new ViewModelProvider(requireActivity()).get(ShippingAddressViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.shippingaddress_next, menu);
    }

    public void onFirstNameCleared() {
    }

    public void onLastNameCleared() {
    }

    public void onSaveClicked() {
    }

    /** AddressState's errors changed. */
    public void onAddressUpdated() {
    }

    /**
     * Marks the required fields left empty in AddressState (a missing name through its own hook);
     * an address that has them all becomes the view model's address and is saved.
     */
    public void applyAddress(View root, ShippingAddress address) {
        DeviceUtils.hideSoftKeyboard(requireContext(), root);
        HashSet<AddressOption.Option> errors = AddressState.getErrorOptionEnums();
        // Cleared first so that errors from an earlier attempt do not linger in the shared set
        // that the other pages read.
        errors.clear();
        if (TextUtils.isEmpty(address.address1)) {
            errors.add(AddressOption.Option.OPTION_INDEX_ADDRESS1);
        }
        if (TextUtils.isEmpty(address.city)) {
            errors.add(AddressOption.Option.OPTION_INDEX_CITY);
        }
        if (TextUtils.isEmpty(address.state)) {
            errors.add(AddressOption.Option.OPTION_INDEX_STATE);
        }
        if (TextUtils.isEmpty(address.zipCode)) {
            errors.add(AddressOption.Option.OPTION_INDEX_ZIPCODE);
        }
        // Names never enter the error set. For example, an address complete except for its last
        // name leaves errors empty but named false: onLastNameCleared and then onAddressUpdated
        // run, and nothing is saved.
        boolean named = true;
        if (TextUtils.isEmpty(address.firstName)) {
            named = false;
            onFirstNameCleared();
        }
        if (TextUtils.isEmpty(address.lastName)) {
            named = false;
            onLastNameCleared();
        }
        if (!errors.isEmpty() || !named) {
            onAddressUpdated();
            return;
        }
        // Reached only when all six checked fields are non-empty.
        viewModel.saveAddress(address);
        onSaveClicked();
    }
}
