package locale;

import com.alnoro.jallator.AppContext;

import pricing.PriceFormatter;

/** Keeps the app's resources in the locale its prices and texts are shown in. */
public final class LocaleManager {
    public static final LocaleManager INSTANCE = new LocaleManager();

    private LocaleManager() {
    }

    public void applyLocale() {
        PriceFormatter.fixLocale(AppContext.getApplication(), PriceFormatter.getCurrentLocale());
    }

    public void initializeLocaleOnAppCreate() {
        applyLocale();
    }
}
