/*
 * Runs the address flow in one container. onCreate seeds the view model and the static address
 * state, then shows the verify page. navigate moves between verifying, choosing from the addresses
 * the server offers, confirming prison rules and uploading. The view model's verify and upload
 * take callbacks that run the next step, and the activity finishes with RESULT_OK once the
 * upload's callback runs.
 */
package com.jallator.shippingaddress.view;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.alnoro.jallator.MediaStoreImageUpdateManager;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.jallator.shippingaddress.view.fragment.SelectMapAddressFragment;
import com.jallator.shippingaddress.view.fragment.VerifyAddressFragment;
import com.jallator.shippingaddress.viewmodel.ShippingAddressViewModel;
import com.zalrolix.easytiles.ww.R;

import q5.AddressState;
import q5.PrisonRules;
import x5.Navigation;

/**
 * Hosts the address pages: the user enters or corrects an address, the server checks it (and may
 * offer the facilities at it), and the checked address is stored; the result is RESULT_OK.
 */
public class ShippingAddressActivity extends BaseActivity implements Navigation {

    /**
     * Read once in onCreate into the view model's shippingType.
     */
    public static final String EXTRA_SHIPPING_TYPE = "shipping_type";
    /** The country the address is in; the server completes streets in the US. */
    public static final String EXTRA_COUNTRY = "country";

    private ShippingAddressViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);
        viewModel = new ViewModelProvider(this).get(ShippingAddressViewModel.class);
        viewModel.shippingType = getIntent().getStringExtra(EXTRA_SHIPPING_TYPE);
        // Each message the view model posts is shown as a long toast while this activity observes
        // it.
        viewModel.message.observe(this, text -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
        // Runs only on first creation; after recreation the fragment manager restores the page,
        // and the view model kept by ViewModelProvider still holds the address.
        if (savedInstanceState == null) {
            // Without the extra the country is US, which also turns street completion on.
            String country = getIntent().hasExtra(EXTRA_COUNTRY) ? getIntent().getStringExtra(EXTRA_COUNTRY) : "US";
            viewModel.getAddress().country = country;
            // The static address state is cleared before this flow sets it.
            AddressState.clear();
            AddressState.setIsStreetAutoComplete("US".equals(country));
            show(new VerifyAddressFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaStoreImageUpdateManager.registerLocalImageUpdateContext(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the image-update registration only while it still points here, so a registration
        // made by another screen's onResume is kept.
        if (MediaStoreImageUpdateManager.localImageContext == this) MediaStoreImageUpdateManager.registerLocalImageUpdateContext(null);
    }

    private void show(Fragment page) {
        // replace without addToBackStack keeps one page in the container, so Back does not return
        // to an earlier page.
        getSupportFragmentManager().beginTransaction().replace(R.id.address_container, page).commit();
    }

    @Override
    public void navigate(Destination destination) {
        switch (destination) {
            case VerifyPage_SaveAddress:
                viewModel.verify(viewModel.getAddress(), () -> {
                    // After verifying, a non-empty address list shows the map page to pick from;
                    // no addresses and no error options saves at once; otherwise the current page
                    // stays.
                    if (!AddressState.addressList.isEmpty()) {
                        show(new SelectMapAddressFragment());
                    } else if (AddressState.getErrorOptionEnums().isEmpty()) {
                        navigate(Destination.SmartStreetPage_Save);
                    }
                });
                break;
            case SmartStreetPage_Save:
                viewModel.upload(viewModel.getAddress(), () -> {
                    // The caller gets RESULT_OK only after the upload's callback runs.
                    setResult(RESULT_OK);
                    finish();
                });
                break;
            case SmartStreetVerify_WarningPage:
                // Cancel only closes the dialog; agreeing records the rules as shown and then
                // saves.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.shippingaddress_prison_rules_title)
                        .setMessage(R.string.shippingaddress_prison_rules_message)
                        .setPositiveButton(R.string.shippingaddress_prison_rules_agree, (dialog, which) -> {
                            PrisonRules.setPrisonRuleShowed();
                            navigate(Destination.SmartStreetPage_Save);
                        })
                        .setNegativeButton(R.string.shippingaddress_cancel, null)
                        .show();
                break;
            case SmartStreetVerify_InmateAddress:
                show(new VerifyAddressFragment());
                break;
        }
    }
}
