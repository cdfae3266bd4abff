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

    /** The amount in the locale's currency, or just the number without [withSymbol]. */
    public static String getRegionPrice(float amount, boolean withSymbol) {
        NumberFormat f = withSymbol ? NumberFormat.getCurrencyInstance(Locale.getDefault()) : NumberFormat.getNumberInstance(Locale.getDefault());
        if (!withSymbol) f.setMinimumFractionDigits(2);
        return f.format(amount);
    }

    /** As getRegionPrice, with whole amounts shown without decimals ("$12", "$12.50"). */
    public static String getRegionPrice_EffectiveInteger(float amount, boolean withSymbol) {
        String s = getRegionPrice(amount, withSymbol);
        return amount == Math.rint(amount) ? s.replaceAll("[.,]00(?!\\d)", "") : s;
    }

    public static boolean isUS() {
        return "US".equals(getCountry());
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
