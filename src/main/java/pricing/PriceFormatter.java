package pricing;

import java.text.NumberFormat;
import java.util.Locale;

/** Money as the user's locale writes it. */
public final class PriceFormatter {

    private PriceFormatter() {
    }

    public static String formatPrice(float amount) {
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(amount);
    }
}
