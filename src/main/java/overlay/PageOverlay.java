package overlay;

/** A page theme, pattern or colour (a "#RRGGBB" name) a calendar page can take. */
public class PageOverlay {
    public final String colorName;

    public PageOverlay(String colorName) {
        this.colorName = colorName;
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
