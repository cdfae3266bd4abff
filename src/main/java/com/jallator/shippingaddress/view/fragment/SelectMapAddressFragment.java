/*
 * Shows the addresses held in AddressState.addressList as a list, lets the user mark one, and on
 * its ship button writes that address into the view model's shipping address and moves to the next
 * page. The marked entry lives in the fragment's selectedAddress field, which row binding reads
 * and click handling writes. A tap on a row only moves the mark and redraws the list, while the
 * ship button also saves the address and picks the next destination from the entry's prison flag.
 * onViewCreated runs before the adapter is attached, so the default selection is in place before
 * any row is bound.
 */
package com.jallator.shippingaddress.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.easytiles.ww.R;

import tracking.Analytics;

import java.util.ArrayList;

import o5.PrisonVerifyUtils;

import q5.AddressState;
import q5.PrisonRules;

import s5.SelectMapAddressBinding;

import t5.AddressItem;

import analytics.AnalyticsListener;
import wj.ListCountEvent;

import x5.Navigation;

public class SelectMapAddressFragment extends BaseAddressFragment {

    /**
     * The marked entry. Rows compare their name with its name, so two entries that share a name
     * are both drawn as selected.
     */
    public AddressItem selectedAddress;
    public SelectMapAddressBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = SelectMapAddressBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When nothing is selected yet, the first list entry becomes the default.
        ArrayList<AddressItem> addressList = AddressState.addressList;
        if (selectedAddress == null && addressList != null && !addressList.isEmpty()) {
            selectedAddress = addressList.get(0);
        }
        // The list size is reported as a double, and a null list reports 0 instead of failing.
        ListCountEvent event = new ListCountEvent((double) (addressList != null ? addressList.size() : 0));
        // The static listener is read once into a local, so the null check and the call use the
        // same reference.
        AnalyticsListener listener = Analytics.listener;
        if (listener != null) {
            listener.onEvent(event);
        }
        // The adapter holds no copy of the list and reads AddressState.addressList directly at
        // every count and bind.
        binding.recyclerView.setAdapter(new AddressAdapter());
    }

    /**
     * One adapter instance is the click listener for every row and every ship button. onClick
     * tells them apart by view id and recovers the entry from the view's tag.
     */
    public final class AddressAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectmap_address, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            AddressViewHolder vh = (AddressViewHolder) holder;
            AddressItem item = AddressState.addressList.get(position);

            vh.addressName.setText(item.name);

            // A throwaway ShippingAddress is built only to reuse its toAddressString formatting.
            // Only the five street-level fields are filled in.
            ShippingAddress shippingAddress = new ShippingAddress();
            shippingAddress.address1 = item.address1;
            shippingAddress.address2 = item.address2;
            shippingAddress.state = item.state;
            shippingAddress.zipCode = item.zipCode;
            shippingAddress.city = item.city;
            vh.streetView.setText(shippingAddress.toAddressString());

            // The selection is matched by name rather than by identity. Only the matching row
            // shows the ship button and the checked image.
            boolean selected = item.name.equals(selectedAddress.name);
            if (selected) {
                vh.shipButton.setVisibility(View.VISIBLE);
            } else {
                vh.shipButton.setVisibility(View.GONE);
            }

            vh.checkImage.setSelected(selected);

            // Both views are tagged with the entry so onClick can get it back without a position
            // lookup.
            vh.itemView.setTag(item);
            vh.shipButton.setTag(item);
            vh.itemView.setOnClickListener(this);
            vh.shipButton.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return AddressState.addressList == null ? 0 : AddressState.addressList.size();
        }

        public final class AddressViewHolder extends RecyclerView.ViewHolder {

            public TextView addressName;
            public TextView streetView;

            public Button shipButton;
            public ImageView checkImage;

            public AddressViewHolder(View itemView) {
                super(itemView);

                addressName = itemView.findViewById(R.id.tv_name);
                streetView = itemView.findViewById(R.id.tv_street);

                shipButton = itemView.findViewById(R.id.btn_ship);
                checkImage = itemView.findViewById(R.id.btn_check);
            }
        }

        @Override
        public void onClick(View v) {
            // A ship button click commits the choice. Any other click comes from a row and only
            // moves the mark.
            if (v.getId() == R.id.btn_ship) {

                selectedAddress = (AddressItem) v.getTag();
                // The choice is also stored in shared state, beside the fragment field.
                AddressState.currentAddress = selectedAddress;

                // Only the street, city, zip and state fields are overwritten here. Names and
                // other fields keep their values from the view model. The prison flag is the
                // chosen facility's.
                ShippingAddress currentShippingAddress = viewModel.getAddress();

                currentShippingAddress.address1 = selectedAddress.address1;
                currentShippingAddress.address2 = selectedAddress.address2;
                currentShippingAddress.city = selectedAddress.city;
                currentShippingAddress.zipCode = selectedAddress.zipCode;
                currentShippingAddress.state = selectedAddress.state;
                currentShippingAddress.isPrisonAddress = selectedAddress.isPrison;

                // The address is saved before any navigation happens, on both the prison and
                // non-prison paths.
                viewModel.saveAddress(currentShippingAddress);

                // For a prison entry the flow goes straight to the save page if the prison rules
                // were already shown or the shipping type needs prison verification. Otherwise the
                // warning page is shown. Non-prison entries go to the inmate-address page.
                if (selectedAddress.isPrison) {
                    if (PrisonRules.isPrisonRuleShowed()) {
                        navigation.navigate(Navigation.Destination.SmartStreetPage_Save);
                    } else if (PrisonVerifyUtils.isNeedPrisonVerify(viewModel.shippingType)) {
                        navigation.navigate(Navigation.Destination.SmartStreetPage_Save);
                    } else {
                        // show the prison rules
                        navigation.navigate(Navigation.Destination.SmartStreetVerify_WarningPage);
                    }
                } else {
                    navigation.navigate(Navigation.Destination.SmartStreetVerify_InmateAddress);
                }

            } else {
                selectedAddress = (AddressItem) v.getTag();
                // A full redraw is needed because two rows change at once: the old one loses its
                // button and check, and the new one gains them.
                notifyDataSetChanged();
            }

        }
    }
}
