package catalog;

import java.util.HashMap;
import java.util.List;

import overlay.PageOverlay;

/** The themes a layout suggests with it (by template number): their names as the design lists them, and the overlays found for them. */
public final class LinkedThemesHelper {
    public static final HashMap<String, List<String>> linkedThemeNames = new HashMap<>();
    public static final HashMap<String, List<PageOverlay>> linkedThemeCache = new HashMap<>();

    private LinkedThemesHelper() {
    }
}
