/*
 * Answers language and country questions from the JVM default locale, and looks up strings through
 * the app context.
 */
package locale;

import com.alnoro.jallator.AppContext;

import java.util.Locale;

/** The language the app shows. */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static boolean isES() {
        return "es".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Country codes come back upper-case and language codes lower-case, hence "DE" here against
     * "es" above.
     */
    public static boolean isDE() {
        return "DE".equals(Locale.getDefault().getCountry());
    }

    public static boolean isAT() {
        return "AT".equals(Locale.getDefault().getCountry());
    }

    public static String getString(int resId) {
        return AppContext.getString(resId);
    }

    public static boolean isPL() {
        return "pl".equals(Locale.getDefault().getLanguage());
    }
}
