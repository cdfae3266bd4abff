/*
 * NumberPicker subclass that catches each child added through the three addView overloads. When a
 * child is an EditText, it makes that field non-focusable and sets its text size, so the picker's
 * number box cannot take keyboard focus and shows text at a fixed size.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public final void addView(View child) {
        // The superclass adds the child first, so the child is already attached when its focus and
        // size are changed.
        super.addView(child);
        updateView(child);
    }
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }
    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }
    /**
     * Update the NumberPicker's EditText
     * @param view NumberPicker's child view
     */
    private void updateView(View view) {
        // Catch only the EditText view
        if (view instanceof EditText) {
            EditText editText = (EditText)view;
            editText.setFocusable(false);
            // The one-argument setTextSize uses scaled pixels (sp), so 16 means 16sp.
            editText.setTextSize(16);
        }
    }

}
