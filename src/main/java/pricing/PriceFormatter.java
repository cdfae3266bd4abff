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

    /** As getRegionPrice, with whole amounts shown without decimals ("$12", "$12.50"). */
    public static String getRegionPrice_EffectiveInteger(float amount, boolean withSymbol) {
        String s = getRegionPrice(amount, withSymbol);
        return amount == Math.rint(amount) ? s.replaceAll("[.,]00(?!\\d)", "") : s;
    }

    public static boolean isUS() {
        return "US".equals(getCountry());
    }

    public static String getString(int resId) {
        return com.alnoro.jallator.AppContext.getString(resId);
    }

    /** A price of the user's region, with its currency sign or as a plain amount. */
    public static String getRegionPrice(float amount, boolean withSymbol) {
        return withSymbol ? formatPrice(amount) : String.format(Locale.getDefault(), "%.2f", amount);
    }

    /** The locale prices are shown in, as a tag ("en-US"). */
    public static String getLocaleString() {
        return Locale.getDefault().toLanguageTag();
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
