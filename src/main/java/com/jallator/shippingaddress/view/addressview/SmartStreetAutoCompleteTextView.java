/*
 * While the user types into the focused field with auto-complete on, afterTextChanged cancels the
 * previous request and builds a new one through the overridable query. On success it replaces the
 * suggestion list, installs a fresh adapter and opens the drop-down. The adapter's filter passes
 * the whole server list through unchanged, labels rows through rowText and turns a pick into text
 * through completionText. fetchEntries makes a blocking request for the units behind one
 * suggestion.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiCallback;
import com.jallator.shippingaddress.AddressApiStore;
import com.jallator.shippingaddress.entity.AutoCompleteAddress;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import api.ApiClientHolder;
import retrofit2.Call;

/**
 * The street field: while the user types, the server suggests streets. Rows of the suggestion list
 * carry the field's class name as their tag, so a click handler knows which field's list it is.
 */
public class SmartStreetAutoCompleteTextView extends AddressEditView {

    /** Asks the server for the units behind a street rather than for streets. */
    static final String OPTION_ENTRIES = "entries";

    /**
     * Stays false until setAutoCompleteEnable(true) is called; while it is false no request goes
     * out.
     */
    private boolean autoCompleteEnable;
    /**
     * Replaced as a whole on each successful reply; the adapter's filter reads this field, so it
     * always returns the latest reply.
     */
    private List<AutoCompleteAddress> autoCompleteList = new ArrayList<>();
    /**
     * Holds the call that is in flight, so that a newer keystroke can cancel it.
     */
    private Call<JSONObject> pending;

    public SmartStreetAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EditText createEditText(Context context) {
        AppCompatAutoCompleteTextView view = new AppCompatAutoCompleteTextView(context);
        // A threshold of 1 lets the drop-down open after a single character; whether a request is
        // sent is decided separately in query.
        view.setThreshold(1);
        return view;
    }

    static AddressApiStore api() {
        return ApiClientHolder.getService(AddressApiStore.class);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ((AutoCompleteTextView) et).setOnItemClickListener(listener);
    }

    public void setAutoCompleteEnable(boolean enable) {
        autoCompleteEnable = enable;
    }

    public List<AutoCompleteAddress> getAutoCompleteList() {
        return autoCompleteList;
    }

    /** The suggestions for what the user typed; null when there is nothing to ask. */
    protected Call<JSONObject> query(String text) {
        // Text shorter than three characters after trimming sends nothing. For example "12" gives
        // null, while "123" asks the server with only the street text.
        return text.length() < 3 ? null : api().smartStreetAddressAutoComplete(text, null, null, null, null);
    }

    /** The text a picked suggestion puts into this field. */
    protected String completionText(AutoCompleteAddress address) {
        return address.streetLine;
    }

    /** A suggestion as its row shows it. */
    protected String rowText(AutoCompleteAddress address) {
        // Example: streetLine "1 Main St", secondary "Apt", entries 4, city "Springfield", state
        // "IL" and zipcode "62701" give "1 Main St Apt (4), Springfield IL 62701". An empty
        // secondary with entries 1 gives "1 Main St, Springfield IL 62701".
        String street = address.secondary.isEmpty() ? address.streetLine : address.streetLine + " " + address.secondary;
        String units = address.entries > 1 ? " (" + address.entries + ")" : "";
        return street + units + ", " + address.city + " " + address.state + " " + address.zipcode;
    }

    /** The units behind a suggestion; called off the main thread. */
    public List<AutoCompleteAddress> fetchEntries(AutoCompleteAddress address) throws IOException {
        // execute blocks until the reply arrives, which is why the caller must be off the main
        // thread; the body is parsed the same way as the typed suggestions.
        return AutoCompleteAddress.listOf(api().smartStreetAddressAutoComplete(address.streetLine, address.city,
                address.state, address.zipcode, OPTION_ENTRIES).execute().body());
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        AutoCompleteTextView view = (AutoCompleteTextView) et;
        // Skips text set while the field is unfocused, such as setText from the form or a dialog.
        // It also skips the text written when a suggestion is picked, which would otherwise start
        // a new query for the completion itself.
        if (!autoCompleteEnable || !view.isFocused() || view.isPerformingCompletion()) {
            return;
        }
        // Cancelling the older call leaves only the call for the latest text running.
        if (pending != null) {
            pending.cancel();
        }
        // Overwritten even with null, so after a short text there is no old call left to cancel.
        pending = query(s.toString().trim());
        if (pending == null) {
            return;
        }
        ApiClientHolder.request(pending, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                // Each reply gets a new adapter wrapped around the new list rather than an update
                // to the old adapter.
                autoCompleteList = AutoCompleteAddress.listOf((JSONObject) data);
                view.setAdapter(new SuggestionAdapter(getContext(), autoCompleteList));
                // Focus is checked again because the user may have left the field while the
                // request was out.
                if (view.isFocused() && !autoCompleteList.isEmpty()) {
                    view.showDropDown();
                }
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /** Shows the server's suggestions as they are: the server has already matched them. */
    private final class SuggestionAdapter extends ArrayAdapter<AutoCompleteAddress> {

        SuggestionAdapter(Context context, List<AutoCompleteAddress> items) {
            super(context, android.R.layout.simple_dropdown_item_1line, items);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TextView row = (TextView) super.getView(position, convertView, parent);
            row.setText(rowText(getItem(position)));
            // The tag is the runtime class's simple name, so the address-2 subclass tags its rows
            // differently from the street field.
            row.setTag(SmartStreetAutoCompleteTextView.this.getClass().getSimpleName());
            return row;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // The constraint is ignored: every suggestion the server sent is kept.
                    results.values = autoCompleteList;
                    results.count = autoCompleteList.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only redraws the rows; the adapter keeps showing the list it was built with.
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // Decides what a pick writes into the field: the street line here, and the
                    // secondary line in the address-2 subclass.
                    return completionText((AutoCompleteAddress) resultValue);
                }
            };
        }
    }
}
