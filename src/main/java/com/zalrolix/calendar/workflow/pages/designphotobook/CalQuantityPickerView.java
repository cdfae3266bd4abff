/*
 * A plus/minus counter view. Each constructor inflates the binding and wires both buttons. Each
 * button steps the value by one through setValue, and refreshDisplay clamps it to the bounds,
 * enables or disables the buttons and shows the number.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import gb.QuantityPickerBinding;

public class CalQuantityPickerView extends FrameLayout {
    public QuantityPickerBinding binding;
    /**
     * Unbounded above until setMaxValue is called.
     */
    public int maxValue = Integer.MAX_VALUE;
    public int minValue = 0;
    public int value = 0;

    public CalQuantityPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews();
    }

    public CalQuantityPickerView(Context context) {
        super(context);
        setupViews();
    }

    public CalQuantityPickerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setupViews();
    }

    public final void setupViews() {
        this.binding = QuantityPickerBinding.inflate(LayoutInflater.from(getContext()));
        addView(this.binding.getRoot());
        // Steps go through setValue so clamping applies. At max 5, plus sets 6, and refreshDisplay
        // sets it back to 5.
        this.binding.plusButton.setOnClickListener(v -> setValue(this.value + 1));
        this.binding.minusButton.setOnClickListener(v -> setValue(this.value - 1));
    }

    // clamps the value to [min, max] and updates the buttons and the label
    public final void refreshDisplay() {
        // Worked example: min 1, max 3, value 0 becomes 1, minus is disabled and "1" is shown.
        int current = this.value;
        int min = this.minValue;
        if (current < min) {
            this.value = min;
        }
        int raised = this.value;
        int max = this.maxValue;
        // The max check runs after the min check, so if min exceeds max the value ends at max.
        // With min 5, max 3 and value 0, the value goes 0, then 5, then 3.
        if (raised > max) {
            this.value = max;
        }
        int clamped = this.value;
        // The min check comes first, so when min equals max only minus is disabled. Each end
        // enables the other button again, which a jump from the opposite end left disabled.
        if (clamped == min) {
            this.binding.minusButton.setEnabled(false);
            this.binding.plusButton.setEnabled(true);
        } else if (clamped == max) {
            this.binding.plusButton.setEnabled(false);
            this.binding.minusButton.setEnabled(true);
        } else {
            this.binding.minusButton.setEnabled(true);
            this.binding.plusButton.setEnabled(true);
        }
        this.binding.valueText.setText(String.valueOf(this.value));
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only stores the bound; it takes effect at the next setValue or setMinValue, which call
     * refreshDisplay.
     */
    public void setMaxValue(int i) {
        this.maxValue = i;
    }

    public void setMinValue(int i) {
        // Re-clamps the current value at once against the new minimum.
        this.minValue = i;
        refreshDisplay();
    }

    public void setValue(int i) {
        this.value = i;
        refreshDisplay();
    }
}
