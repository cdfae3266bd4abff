package deeplink;

import android.text.TextUtils;

/** The promotion deep link the app was opened with, and what it allows. */
public final class DeepLinkController {

    private static final DeepLinkController instance = new DeepLinkController();

    private String deepLink;
    private boolean optedInExclusion;
    private boolean canPurchaseUpsells;

    public static DeepLinkController sharedController() {
        return instance;
    }

    /** Keeps the link's token and its two options. */
    public void setDeepLink(String token, boolean optedInExclusion, boolean canPurchaseUpsells) {
        deepLink = token;
        this.optedInExclusion = optedInExclusion;
        this.canPurchaseUpsells = canPurchaseUpsells;
    }

    public boolean hasDeepLink() {
        return !TextUtils.isEmpty(deepLink);
    }

    public String getDeepLink() {
        return deepLink;
    }

    public boolean isOptedInExclusion() {
        return optedInExclusion;
    }

    public boolean canPurchaseUpsells() {
        return canPurchaseUpsells;
    }
}
