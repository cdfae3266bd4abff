package overlay;

/** A background theme laid over the calendar's pages: its name and the colour it paints. */
public class PageOverlay {
    public String name;
    public int color;

    public PageOverlay(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }
}
