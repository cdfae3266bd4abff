/*
 * Abstract image button that exposes a WDBackground and keeps a selection flag. Subclasses
 * implement getWDBackground and setSelected, while getSelected reads the stored field.
 */
package com.alnoro.jallator.workflow.pages.edit;

import androidx.appcompat.widget.AppCompatImageButton;

import editor.WDBackground;

public abstract class WDCircleButton extends AppCompatImageButton {
    public boolean selected;

    public WDCircleButton() {
        super(null);
        // This constructor always throws.
        throw null;
    }

    public abstract WDBackground getWDBackground();
    @Override
    public abstract void setSelected(boolean isSelect);

    public boolean getSelected() {
        return selected;
    }
}
