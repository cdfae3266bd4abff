/*
 * A clickable, focusable row showing a month count and a price. It inflates its layout into
 * itself, and the setters keep the raw strings so the getters return what was passed in rather
 * than the formatted text.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zalrolix.easytiles.ww.R;

import pricing.PriceFormatter;

import gb.MonthSizeItemViewBinding;

public class MonthSizeItemView extends RelativeLayout {
    public MonthSizeItemViewBinding binding;
    /**
     * Defaults returned by the getters until the setters are called; they are not shown in the
     * view at construction.
     */
    public String numberText = "12";
    public String priceText = "";
    public MonthSizeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so drawing is turned on here.
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);
        this.binding = MonthSizeItemViewBinding.inflate(LayoutInflater.from(context), this, true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The background view follows the row's selection, so its selected-state appearance
        // matches.
        this.binding.backgroundView.setSelected(selected);
    }

    public void setPriceVisibility(int visibility) {
        this.binding.priceTextView.setVisibility(visibility);
    }

    public void setNumberText(String text) {
        this.numberText = text;
        // The raw text, for example "12", is put into the cal_TXT_CAL_MONTH_SIZE format string for
        // display, while numberText keeps the raw value.
        this.binding.numberTextView.setText(String.format(PriceFormatter.getString(R.string.cal_TXT_CAL_MONTH_SIZE), text));
    }

    public final void setPrice(String text, boolean bold) {
        this.priceText = text;
        this.binding.priceTextView.setText(text);
        // Bold is only ever turned on; passing false leaves the typeface as it was.
        if (bold) {
            this.binding.priceTextView.setTypeface(null, Typeface.BOLD);
        }
    }

    public String getNumberText() {
        return this.numberText;
    }

    public String getPriceText() {
        return this.priceText;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public MonthSizeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);
        this.binding = MonthSizeItemViewBinding.inflate(LayoutInflater.from(context), this, true);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
