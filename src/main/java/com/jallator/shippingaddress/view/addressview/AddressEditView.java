/*
 * Wraps a single edit text inside a Material text input layout and builds it through an
 * overridable factory, so subclasses can swap in an auto-complete view. It also registers itself
 * as the text's watcher, so subclasses react by overriding the empty watcher hooks. The form reads
 * the trimmed text, sets or clears the layout's error string, and can cap the length with an input
 * filter.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalrolix.easytiles.ww.R;

/** One field of the address form: its text, and an error mark the form sets and clears. */
public class AddressEditView extends TextInputLayout implements TextWatcher {

    /**
     * Set once in the constructor and left public so that subclasses and callers can reach the
     * inner view directly.
     */
    public final EditText et;
    private int maxLength;

    public AddressEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory runs inside this constructor, before a subclass's own field initializers, so
        // an override must not rely on its instance fields.
        et = createEditText(getContext());
        addView(et, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        et.addTextChangedListener(this);
    }

    protected EditText createEditText(Context context) {
        return new TextInputEditText(context);
    }

    public void setText(CharSequence text) {
        et.setText(text);
    }

    /** The entered text, trimmed. */
    public String getDataText() {
        // For example "  Main St " gives "Main St", and input made only of spaces comes back
        // empty.
        return et.getText().toString().trim();
    }

    public void showError() {
        setError(getContext().getString(R.string.shippingaddress_field_error));
    }

    public void clearErrors() {
        setError(null);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Replaces any filters already on the text with this single one; getMaxLength reports 0
        // until this is called.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public boolean isPhoneField() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
