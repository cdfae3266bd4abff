/*
 * A clickable frame that inflates its arrow-row layout into itself and exposes the binding.
 * getTitleTag returns whatever tag was set on the title view; CALMyCalendarActivity uses this to
 * carry the shown Calendar. performClick only delegates to the parent.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import gb.ItemArrowViewBinding;

public class ItemArrowView extends FrameLayout {
    public ItemArrowViewBinding binding;
    public ItemArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = ItemArrowViewBinding.inflate(LayoutInflater.from(context), this, true);
        setClickable(true);
    }
    public Object getTitleTag() {
        return binding.titleView.getTag();
    }
    @Override
    public final boolean performClick() {
        return super.performClick();
    }
    public ItemArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = ItemArrowViewBinding.inflate(LayoutInflater.from(context), this, true);
        setClickable(true);
    }
}
