/*
 * Returns the fixed order-API method names used for the price-table, select-style and cart-summary
 * requests.
 */
package com.alnoro.jallator.info;

/** Names of the order API methods. */
public final class TutorialPopup {

    private TutorialPopup() {
    }

    public static String fptUrlGetPriceTable() {
        return "app.get_price_table";
    }

    public static String urlGetSelectStyle() {
        return "app.get_select_style";
    }

    public static String urlGetCartSummary() {
        return "app.get_cart_summary";
    }
}
