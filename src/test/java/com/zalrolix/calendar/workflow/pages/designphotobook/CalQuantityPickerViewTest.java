/*
 * Checks that the quantity stepper keeps its value between the minimum and maximum it is given. It
 * also checks that each button is enabled only while there is room to move that way.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalQuantityPickerViewTest {

    @Test
    public void stepsWithinItsRangeAndEnablesOnlyTheWaysLeft() {
        CalQuantityPickerView stepper = new CalQuantityPickerView(ApplicationProvider.getApplicationContext());
        // The maximum is set before the minimum. The display then reads 1 with minus disabled: the
        // value starts at the bottom of the 1..3 range.
        stepper.setMaxValue(3);
        stepper.setMinValue(1);
        assertEquals("1", stepper.binding.valueText.getText().toString());
        assertFalse(stepper.binding.minusButton.isEnabled());
        assertTrue(stepper.binding.plusButton.isEnabled());

        stepper.binding.plusButton.performClick();
        stepper.binding.plusButton.performClick();
        // Two clicks already reach 3. The third lands at the top and must leave the value at 3,
        // not 4, and disable plus.
        stepper.binding.plusButton.performClick();
        assertEquals(3, stepper.getValue());
        assertEquals("3", stepper.binding.valueText.getText().toString());
        assertFalse(stepper.binding.plusButton.isEnabled());
        assertTrue(stepper.binding.minusButton.isEnabled());

        // straight from the top to the bottom: plus works again
        stepper.setValue(0);
        // A value of 0, below the minimum, is read back as 1. The buttons swap state in the same
        // step, with no extra click.
        assertEquals(1, stepper.getValue());
        assertTrue(stepper.binding.plusButton.isEnabled());
        assertFalse(stepper.binding.minusButton.isEnabled());
    }
}
