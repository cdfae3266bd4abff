package com.zalrolix.screens.mydeals.upsell.menu.captionmenu;

/** A caption's retro stamp settings, as the retro menu switches them. */
public interface RetroMenuListener {

    /** Called as the menu takes the listener: the caption readies its retro settings. */
    void prepare();

    void onRetroChanged(boolean location, boolean date, boolean applyAll);
}
