/*
 * A clickable frame that works like ItemArrowView but inflates the ItemArrowViewWithPaddingBinding
 * layout into itself and exposes that binding. getTitleTag returns the tag stored on its title
 * view, and performClick only delegates to the parent class.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import gb.ItemArrowViewWithPaddingBinding;

public class ItemArrowViewWithPadding extends FrameLayout {
    public ItemArrowViewWithPaddingBinding binding;
    public ItemArrowViewWithPadding(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = ItemArrowViewWithPaddingBinding.inflate(LayoutInflater.from(context), this, true);
        setClickable(true);
    }
    public Object getTitleTag() {
        return binding.titleView.getTag();
    }
    @Override
    public final boolean performClick() {
        return super.performClick();
    }
    public ItemArrowViewWithPadding(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ItemArrowViewWithPaddingBinding.inflate(LayoutInflater.from(context), this, true);
        setClickable(true);
    }
}
