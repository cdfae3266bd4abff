package i9;

import android.app.Activity;

/** The promotion the server offers, shown over the screens that ask for it; none is received yet. */
public final class PromoOverlayManager {
    private static final PromoOverlayManager INSTANCE = new PromoOverlayManager();

    public static PromoOverlayManager getInstance() {
        return INSTANCE;
    }

    public static void showRateMeDialog(Activity activity) {
    }

    public void showPromoOverlay(Activity activity) {
    }
}
