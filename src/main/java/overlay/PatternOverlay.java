package overlay;

/** A background theme with a pattern: its pattern's colours, the first the one painted. */
public class PatternOverlay extends PageOverlay {
    public final int[] colors;

    public PatternOverlay(String name, int[] colors) {
        super(name, colors[0]);
        this.colors = colors;
    }
}
