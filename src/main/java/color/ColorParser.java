package color;

import android.graphics.Color;

/** Colours the server sends as hex: "#RRGGBB", "#AARRGGBB", with or without the "#". */
public final class ColorParser {

    private ColorParser() {
    }

    public static int colorWithHexString(String hex) {
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
    }
}
