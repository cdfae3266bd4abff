package o5;

import java.util.Arrays;
import java.util.List;

/** Shipping types whose prison addresses the order checkout verifies itself. */
public final class PrisonVerifyUtils {

    /** Prisons take standard mail only; faster shipping types have the facility verified at checkout. */
    private static final List<String> VERIFIED_TYPES = Arrays.asList("expedited", "express", "overnight");

    private PrisonVerifyUtils() {
    }

    public static boolean isNeedPrisonVerify(String shippingType) {
        return shippingType != null && VERIFIED_TYPES.contains(shippingType.toLowerCase());
    }
}
