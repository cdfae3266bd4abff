package typeface;

/** A caption font, known by its name. */
public class FontInfo {
    public final String name;
    /** Extra space between letters, in ems. */
    public float letterSpacing;

    public FontInfo(String name) {
        this.name = name;
    }
}
