package locale;

import java.util.Locale;

/** The language the app shows. */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static boolean isES() {
        return "es".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isPL() {
        return "pl".equals(Locale.getDefault().getLanguage());
    }
}
