package overlay;

import android.graphics.Color;

/**
 * A background theme laid over the calendar's pages: its name and the colour it paints. The
 * product's overlays are named by their colour ("#RRGGBB") or their theme or pattern.
 */
public class PageOverlay {
    public final String colorName;
    public int color;

    public PageOverlay(String colorName, int color) {
        this.colorName = colorName;
        this.color = color;
    }

    public PageOverlay(String colorName) {
        this(colorName, colorName.startsWith("#") ? Color.parseColor(colorName) : Color.WHITE);
    }

    public String getName() {
        return colorName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PageOverlay && ((PageOverlay) o).colorName.equals(colorName);
    }

    @Override
    public int hashCode() {
        return colorName.hashCode();
    }
}
