/*
 * Drives a form for checking and correcting a shipping address. It fills the fields from the view
 * model's address LiveData and marks each field that AddressState lists as an error. On the next
 * button it copies the fields back into the address and passes it to applyAddress. The street
 * fields can offer autocomplete: a picked suggestion fills the second line, city, state and zip.
 * When one suggestion stands for several entries, they are fetched on an io thread and shown
 * through a dialog on the main thread. The observer is registered in onCreateView, while LiveData
 * delivers only once the view owner has started, so binding is already set when onChanged writes
 * to it.
 */
package com.jallator.shippingaddress.view.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.jallator.shippingaddress.entity.AutoCompleteAddress;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.addressview.SmartAddress2AutoCompleteTextView;
import com.zalrolix.easytiles.ww.R;

import tracking.Analytics;

import java.util.HashSet;
import java.util.List;

import q5.AddressState;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import s5.VerifyAddressBinding;

import io.reactivex.rxjava3.core.Observable;

import t5.AddressOption;

import wj.AddressEditedEvent;
import analytics.AnalyticsListener;
import wj.VerifyShownEvent;

import x5.Navigation;

import device.DeviceUtils;

/**
 * Observer is used raw, so onChanged receives an Object and casts it to ShippingAddress.
 */
public class VerifyAddressFragment extends BaseAddressFragment implements Observer, View.OnClickListener,
        AdapterView.OnItemClickListener,
        SmartAddress2AutoCompleteTextView.OtherFieldGetListener {

    public static final int DEFAULT_VALUE = 0;
    /**
     * This is the working address that onClick writes into. It is replaced whenever the LiveData
     * emits.
     */
    public ShippingAddress address;
    public VerifyAddressBinding binding;

    @Override
    public void onChanged(Object result) {
        // Each emission overwrites every form field, discarding any edits typed since the last
        // one.
        address = (ShippingAddress) result;

        binding.firstNameField.setText(address.firstName);
        binding.lastNameField.setText(address.lastName);
        binding.address1Field.setText(address.address1);
        binding.address2Field.setText(address.address2);
        binding.cityField.setText(address.city);
        binding.stateField.setData(address.state);
        binding.zipField.setText(address.zipCode);

        // The error marks are recomputed after the fields are filled, so they match the current
        // shared error set.
        showErrors();
    }

    @Override
    public void onFirstNameCleared() {
        super.onFirstNameCleared();
        // The field is emptied and then marked, so the cleared name shows as a required error.
        binding.firstNameField.setText("");
        binding.firstNameField.showError();
    }

    @Override
    public void onLastNameCleared() {
        super.onLastNameCleared();
        binding.lastNameField.setText("");
        binding.lastNameField.showError();
    }

    @Override
    public void onSaveClicked() {
        super.onSaveClicked();
        navigation.navigate(Navigation.Destination.VerifyPage_SaveAddress);
    }

    @Override
    public void onAddressUpdated() {
        // An address update only refreshes the error marks and the message. Field texts are left
        // as typed.
        showErrors();
    }

    /**
     * This colors the required phrase inside whatever messageText currently shows, so it must run
     * after the message text is set, as showErrors does.
     */
    public void highlightRequiredText() {
        String message = binding.messageText.getText().toString();
        SpannableString spanString = new SpannableString(message);

        String keyText = getString(R.string.VERIFY_ADDRESS_NEED_RED_STRING);
        int start = message.indexOf(keyText);
        // The message is left uncolored when the phrase is absent, as with the check-address2
        // message.
        if (start == -1) {
            return;
        }
        // For example, if the message is "Fix the red fields" and the key text is "red", then
        // start is 8 and end is 11, and characters 8 to 10 are colored.
        int end = start + keyText.length();
        int color = getResources().getColor(R.color.update_address_missing_color);
        final ForegroundColorSpan span = new ForegroundColorSpan(color);
        // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes the color and text at
        // its start does not.
        spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        binding.messageText.setText(spanString);

    }

    @Override
    public void onClick(View v) {

        // Every field, names included, is copied into the working address before it is applied.
        address.firstName = binding.firstNameField.getDataText();
        address.lastName = binding.lastNameField.getDataText();
        address.address1 = binding.address1Field.getDataText();
        address.address2 = binding.address2Field.getDataText();
        address.state = binding.stateField.getData();
        address.city = binding.cityField.getDataText();
        address.zipCode = binding.zipField.getDataText();

        applyAddress(binding.getRoot(), address);

        // The analytics event carries only the two street lines.
        AddressEditedEvent event = new AddressEditedEvent(this.address.address1, this.address.address2);
        AnalyticsListener listener = Analytics.listener;
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current address is taken up front, so onClick has an object to write into even
        // before the LiveData first emits.
        address = viewModel.getAddress();
        // Binding to the view lifecycle removes the observer when the view is destroyed, so
        // recreating the view does not stack observers.
        viewModel.addressLiveData.observe(getViewLifecycleOwner(), this);
        binding = VerifyAddressBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.address1Field.setOnItemClickListener(this);
        // Autocomplete on both street fields follows one shared switch. address2 also gets this
        // fragment as its OtherFieldGetListener.
        binding.address1Field.setAutoCompleteEnable(AddressState.isIsStreetAutoComplete());

        binding.address2Field.setOnItemClickListener(this);
        binding.address2Field.setAutoCompleteEnable(AddressState.isIsStreetAutoComplete());
        binding.address2Field.setOtherFieldGetListener(this);

        binding.nextButton.setOnClickListener(this);

        highlightRequiredText();

        VerifyShownEvent event = new VerifyShownEvent();
        AnalyticsListener listener = Analytics.listener;
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        List<AutoCompleteAddress> autoList = null;
        // The clicked view's tag names the field that produced the suggestion. An unrecognized tag
        // leaves the list null and the click is ignored.
        if ("SmartStreetAutoCompleteTextView".equals(view.getTag())) {
            autoList = binding.address1Field.getAutoCompleteList();
        } else if ("SmartAddress2AutoCompleteTextView".equals(view.getTag())) {
            autoList = binding.address2Field.getAutoCompleteList();
        }
        if (autoList == null) {
            return;
        }
        AutoCompleteAddress addr = autoList.get(position);
        // Only the fields after address1 are filled from the suggestion. address1's text is not
        // set here.
        binding.address2Field.setText(addr.secondary);
        binding.cityField.setText(addr.city);
        binding.stateField.setData(addr.state);
        binding.zipField.setText(addr.zipcode);

        DeviceUtils.hideSoftKeyboard(requireContext(), binding.getRoot());

        // several entries behind this suggestion: load them in the background
        if (addr.entries > 1) {
            Observable.just(addr)
                    .map(binding.address1Field::fetchEntries)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> DialogUtils.onDialogAutoCompleteEntryItemClick(this, view, result));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_next) {
            // The menu action goes through the next button, so both paths run the same onClick.
            binding.nextButton.performClick();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ShippingAddress getFormAddress() {
        // Only address1, state, zip and city are read from the form. The other fields stay at
        // ShippingAddress defaults.
        ShippingAddress newAddress = new ShippingAddress();
        newAddress.address1 = binding.address1Field.getDataText();
        newAddress.state = binding.stateField.getData();
        newAddress.zipCode = binding.zipField.getDataText();
        newAddress.city = binding.cityField.getDataText();
        return newAddress;
    }

    public void showErrors() {
        AddressOption.Option street1 = AddressOption.Option.OPTION_INDEX_ADDRESS1;
        AddressOption.Option street2 = AddressOption.Option.OPTION_INDEX_ADDRESS2;
        AddressOption.Option city = AddressOption.Option.OPTION_INDEX_CITY;
        AddressOption.Option state = AddressOption.Option.OPTION_INDEX_STATE;
        AddressOption.Option zipcode = AddressOption.Option.OPTION_INDEX_ZIPCODE;

        // All marks are cleared first, so fields no longer in the error set lose their earlier
        // marks.
        binding.address1Field.clearErrors();
        binding.address2Field.clearErrors();
        binding.cityField.clearErrors();
        binding.stateField.clearErrors();
        binding.zipField.clearErrors();

        HashSet<AddressOption.Option> errorSet = AddressState.getErrorOptionEnums();
        // Only city, state or zip errors switch the message to the correction text. Street errors
        // alone keep the address2 message.
        boolean containAddressError = errorSet.contains(city)
                || errorSet.contains(state)
                || errorSet.contains(zipcode);
        if (containAddressError) {
            binding.messageText.setText(getString(R.string.VERIFY_ADDRESS_CORRECT_ERROR_MESSAGE));
            highlightRequiredText();
        } else {
            binding.messageText.setText(getString(R.string.VERIFY_ADDRESS_CHECK_ADDRESS2));
        }

        for (AddressOption.Option o : errorSet) {
            if (o == street1) {
                binding.address1Field.showError();
            } else if (o == street2) {
                // An address2 error also sets the field's hint before it is marked.
                binding.address2Field.setHint(getString(R.string.TXT_HINT_ADDRESS2));
                binding.address2Field.showError();
            } else if (o == city) {
                binding.cityField.showError();
            } else if (o == state) {
                binding.stateField.showError();
            } else if (o == zipcode) {
                binding.zipField.showError();
            }
        }
    }
}
