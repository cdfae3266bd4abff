/*
 * NumberPicker subclass with fixed styling for the add-pages sheet. applyPickerStyle runs from
 * both constructors: it swaps the private selection divider for a primary-colour drawable through
 * reflection, paints a white background, blocks focus on descendants and turns off wrap-around.
 * Every addView overload passes the new child through styleEditText, so the picker's inner
 * EditText is shown with 18sp grey text and cannot take focus.
 */
package com.zalrolix.calendar.workflow.pages.bottomsheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.zalrolix.easytiles.ww.R;

import java.lang.reflect.Field;

public class CALQuantityPicker extends NumberPicker {

    public CALQuantityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyPickerStyle();
    }

    public CALQuantityPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyPickerStyle();
    }

    /**
     * All three overloads are overridden so the inner EditText is styled whichever overload adds
     * it, including additions made while the NumberPicker constructor runs.
     */
    @Override
    public final void addView(View child) {
        super.addView(child);

        styleEditText(child);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        styleEditText(child);
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);

        styleEditText(child);
    }

    /**
     * Static and stateless, so it works even when called before this subclass finishes
     * constructing; children that are not an EditText are left unchanged.
     */
    public static void styleEditText(View child) {
        if (child instanceof EditText) {
            EditText editText = ((EditText) child);
            // The single-argument setTextSize is in scaled pixels, so this size follows the user's
            // font scale.
            editText.setTextSize(18f);
            editText.setTextColor(Color.parseColor("#aaaaaa"));
            child.setFocusable(false);
        }
    }

    public final void applyPickerStyle() {
        Class<?> numberPickerClass = NumberPicker.class;
        // The divider drawable is private, so it is replaced through reflection
        for (Field field : numberPickerClass.getDeclaredFields()) {
            // The loop stops at the first field with this name; if the platform has no such field,
            // the default divider stays in place.
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                // Reflection failures are only logged, so construction goes on with the default
                // divider.
                try {
                    field.set(this, new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            }
        }

        setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Blocking descendant focus keeps the inner text field from taking keyboard input, so the
        // value changes only by scrolling.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // With wrapping off, scrolling past the maximum stops there instead of jumping back to the
        // minimum.
        setWrapSelectorWheel(false);
    }
}
