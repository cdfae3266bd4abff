package api;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/** The promotion overlay the server offered (a code and when it ends); sent with price requests. */
public final class PromoOverlayManager {

    private static final PromoOverlayManager instance = new PromoOverlayManager();

    private String promoOverlay;
    private long expiresAt;
    private String shownOverlay;
    /** Set when the user turned the overlay off. */
    public boolean promoDisabled;

    public static PromoOverlayManager getInstance() {
        return instance;
    }

    public void setPromoOverlay(String overlay, long expiresAtMillis) {
        promoOverlay = overlay;
        expiresAt = expiresAtMillis;
    }

    public boolean hasPromoOverlay() {
        return !TextUtils.isEmpty(promoOverlay);
    }

    public boolean isPromoExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getPromoOverlay() {
        return promoOverlay;
    }

    /** Rating prompts are asked for from the order screens; a promotion does not bring one. */
    public static void showRateMeDialog(Activity activity) {
    }

    /** Shows a live, not yet shown promotion over the screen. */
    public void showPromoOverlay(Activity activity) {
        if (!hasPromoOverlay() || isPromoExpired() || promoDisabled || promoOverlay.equals(shownOverlay) || activity.isFinishing()) {
            return;
        }
        shownOverlay = promoOverlay;
        new AlertDialog.Builder(activity).setMessage(promoOverlay).setPositiveButton(android.R.string.ok, null).show();
    }
}
