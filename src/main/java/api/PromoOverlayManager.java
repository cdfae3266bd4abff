package api;

import android.text.TextUtils;

/** The promotion overlay the server offered (a code and when it ends); sent with price requests. */
public final class PromoOverlayManager {

    private static final PromoOverlayManager instance = new PromoOverlayManager();

    private String promoOverlay;
    private long expiresAt;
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
}
