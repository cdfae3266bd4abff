/*
 * Fragment showing a color palette inside a holder layout. onCreate reads the starting color from
 * the "defTextColor" argument, and onCreateView places the palette's selection circle on it. Each
 * tapped color is stored and passed to the public listener field.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalrolix.easytiles.ww.R;
import com.zalrolix.views.ColorPaletteView;

import device.DeviceUtils;

public class ColorPaletteFragment extends Fragment {

    public int defaultTextColor;

    public ColorPaletteView palette;

    public CustomizerMenuView.CustomizerClickListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing; without arguments the field also stays 0.
            defaultTextColor = args.getInt("defTextColor");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.md_fragment_color_selection, container, false);

        FrameLayout paletteHolder = (FrameLayout) root.findViewById(R.id.FrameLayout_Color_Palette_Holder);
        // The holder takes the taps around the palette, so they do not reach the page below.
        paletteHolder.setOnClickListener(v -> { });

        ColorPaletteView.PaletteStyle style = new ColorPaletteView.PaletteStyle();
        // Sizes are given in dp and converted to pixels.
        style.dotRadius = DeviceUtils.dp2px(12.0f);
        style.dotSpacing  = DeviceUtils.dp2px(6.0f);
        style.padding = DeviceUtils.dp2px(8.0f);
        style.scale  = 3.5f;

        palette = new ColorPaletteView(getContext(), style);
        paletteHolder.addView(palette);
        // A value of -2 leaves the circle where the palette puts it, and a color with no dot hides
        // the first circle instead. Both branches expect at least one circle.
        if (defaultTextColor != -2) {
            ColorPaletteView.DotCoordinate dc = palette.findDotCoordinate(defaultTextColor);
            if (dc != null) {
                ((ColorPaletteView.TouchCircleView) palette.getTouchCircleViews().get(0)).moveTo(dc.x, dc.y);
            } else {
                ((ColorPaletteView.TouchCircleView) palette.getTouchCircleViews().get(0)).setVisibility(View.GONE);
            }
        }
        // A colour picked goes to the menu's listener.
        palette.setOnColorPaletteClickListener(color -> {
            // Keeps the latest pick; with no listener, the choice is only stored here.
            defaultTextColor = color;
            if (listener != null) {
                listener.onColorSelected(color);
            }
        });
        return root;
    }
}
