package pricing;

import android.content.Context;
import android.content.res.Configuration;

import java.text.NumberFormat;
import java.util.Locale;

/** Money as the user's locale writes it, and the locale prices are shown in. */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    public static String formatPrice(float amount) {
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(amount);
    }

    /** The country prices are for, as its ISO code (e.g. "US"). */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    /** Makes the context's resources use the given locale. */
    public static void fixLocale(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        if (locale == null || locale.equals(config.getLocales().get(0))) {
            return;
        }
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
