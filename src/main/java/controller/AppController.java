package controller;

import java.util.Locale;

/** Product rules of the app: which style codes are easels, how response size keys map to style codes. */
public final class AppController {

    private static final AppController instance = new AppController();

    private AppController() {
    }

    public static AppController sharedController() {
        return instance;
    }

    public static boolean isEaselType(String styleCode) {
        return styleCode != null && styleCode.toLowerCase(Locale.US).contains("easel");
    }

    /** A response names sizes like "8x8"; style codes carry the "pt_" prefix. */
    public static String convertFromResponseSizeKey(String key) {
        if (key == null || key.startsWith("pt_")) {
            return key;
        }
        return "pt_" + key.toLowerCase(Locale.US);
    }

    /** A print size: its style code (sizeType) and its sides in inches. */
    public static class SizeDescription {
        public String sizeType;
        public float width;
        public float height;
    }
}
