package locale;

import java.util.Locale;

/** The countries the app sells in, each with the locale its dates and prices are written in. */
public enum CountryCode {
    COUNTRY_US(Locale.US), COUNTRY_UK(Locale.UK), COUNTRY_CA(Locale.CANADA), COUNTRY_DE(Locale.GERMANY),
    COUNTRY_AT(new Locale("de", "AT")), COUNTRY_FR(Locale.FRANCE);

    public final Locale locale;
    public final Locale formatLocale;

    CountryCode(Locale locale) {
        this.locale = locale;
        this.formatLocale = locale;
    }

    /** The country of an ISO code; the US for any other. */
    public static CountryCode fromCountry(String iso) {
        for (CountryCode code : values()) {
            if (code.locale.getCountry().equals(iso) || ("GB".equals(iso) && code == COUNTRY_UK)) return code;
        }
        return COUNTRY_US;
    }
}
