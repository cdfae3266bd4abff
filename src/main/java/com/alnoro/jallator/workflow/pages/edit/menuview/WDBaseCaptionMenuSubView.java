/*
 * Frame container for caption menu panes. It fetches a LayoutInflater from the context's system
 * services at construction and holds a caption-change listener that stays null until set.
 */
package com.alnoro.jallator.workflow.pages.edit.menuview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WDBaseCaptionMenuSubView extends FrameLayout {

    public LayoutInflater layoutInflater;
    public WDCaptionMenuTabView.OnCaptionChangeListener onCaptionChangeListener = null;

    public WDBaseCaptionMenuSubView(Context context) {
        super(context);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnCaptionChangeListener(WDCaptionMenuTabView.OnCaptionChangeListener listener) {
        this.onCaptionChangeListener = listener;
    }
}
