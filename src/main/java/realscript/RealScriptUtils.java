package realscript;

/**
 * Text for the handwriting (RealScript) fonts: they write printable ASCII and line breaks only, so
 * typographic quotes, dashes and ellipses are first written the plain way and what remains outside
 * that set is dropped.
 */
public final class RealScriptUtils {
    private RealScriptUtils() {
    }

    public static String getRSString(String rsFontId, String text) {
        return text.replace('\u2018', '\'').replace('\u2019', '\'').replace('\u201C', '"').replace('\u201D', '"')
                .replace('\u2013', '-').replace('\u2014', '-').replace("\u2026", "...").replace("\r", "");
    }

    /** The text without the characters the font cannot write. */
    public static String checkById(String rsFontId, String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || (c >= 0x20 && c <= 0x7E)) {
                result.append(c);
            }
        }
        return result.toString();
    }
}
