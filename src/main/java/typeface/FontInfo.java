package typeface;

/** A caption font, known by its name. */
public class FontInfo {
    public final String name;

    public FontInfo(String name) {
        this.name = name;
    }
}
