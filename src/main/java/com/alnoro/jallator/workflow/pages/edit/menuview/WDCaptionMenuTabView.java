package com.alnoro.jallator.workflow.pages.edit.menuview;

/** The caption menu's tab strip; its pages tell their caption changes through this listener. */
public final class WDCaptionMenuTabView {

    private WDCaptionMenuTabView() {
    }

    public interface OnCaptionChangeListener {
    }
}
