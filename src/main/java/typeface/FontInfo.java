package typeface;

/** A caption font, known by its name. */
public class FontInfo {
    public final String name;
    /** Extra space between letters, in ems. */
    public float letterSpacing;
    /** The font's file, and for a handwriting (RealScript) font its renderer id and settings. */
    public String fontFile;
    public String rsFontId;
    public int randomSeed;
    public int fontSize;
    public int ratingWidth;
    public int ratingHeight;
    public float lineSpace;

    public FontInfo(String name) {
        this.name = name;
    }

    public boolean isRealScript() {
        return rsFontId != null && !rsFontId.isEmpty();
    }

    /** The characters measured for a line's height. */
    public String getSampleText() {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    }
}
