package region;

import java.util.Locale;

/** The region the app serves, from the device's locale. */
public final class RegionUtils {

    private RegionUtils() {
    }

    public static boolean isUS() {
        return "US".equals(Locale.getDefault().getCountry());
    }

    public static boolean isUK() {
        return "GB".equals(Locale.getDefault().getCountry());
    }
}
