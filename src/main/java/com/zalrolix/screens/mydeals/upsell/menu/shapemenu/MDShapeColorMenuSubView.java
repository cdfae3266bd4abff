package com.zalrolix.screens.mydeals.upsell.menu.shapemenu;

import android.content.Context;
import android.widget.FrameLayout;

import com.zalrolix.views.ColorPaletteView;



/**
 * Color palette for the shape menu. It is clickable so that taps are consumed here, and palette
 * clicks go to the shape change listener.
 */
public class MDShapeColorMenuSubView extends FrameLayout {

    public ColorPaletteView palette;

    public MDShapeMenuTabView.ShapeChangeListener shapeChangeListener;

    public MDShapeColorMenuSubView(Context context) {
        super(context);

        setClickable(true);

        palette = new ColorPaletteView(context);
        palette.setOnColorPaletteClickListener(color -> {
            if (shapeChangeListener != null) shapeChangeListener.onShapeColorChanged(color);
        });
        addView(palette);
    }

    public void setDefColor(int color) {
        // translucent black is shown as an opaque dark color
        if (color == 0xDE000000) {
            color = 0xFF1F1337;
        }

        // Needs at least one touch circle, and only the first is used. When the palette has none,
        // nothing changes.
        if (palette != null && palette.getTouchCircleViews().size() > 0) {
            ((ColorPaletteView.TouchCircleView) palette.getTouchCircleViews().get(0)).setInnerCircleColor(color);

            // for correct preset color
            ColorPaletteView.DotCoordinate dc = palette.findDotCoordinate(color);
            // If the color is not one of the dots, the circle moves to the first dot but keeps the
            // given color as its inner color.
            if (dc != null) {
                ((ColorPaletteView.TouchCircleView) palette.getTouchCircleViews().get(0)).moveTo(dc.x, dc.y);
            } else {
                ColorPaletteView.DotCoordinate dc2 = palette.getFirstColorDotCoordinate();
                if (dc2 != null) {
                    ((ColorPaletteView.TouchCircleView) palette.getTouchCircleViews().get(0)).moveTo(dc2.x, dc2.y);
                }
            }
        }
    }


    /**
     * Same as setDefColor, including the translucent black substitution.
     */
    public void setSelectedColor(int color) {
        setDefColor(color);
    }

    public void setOnShapeChangeListener(MDShapeMenuTabView.ShapeChangeListener l) {
        shapeChangeListener = l;
    }
}
