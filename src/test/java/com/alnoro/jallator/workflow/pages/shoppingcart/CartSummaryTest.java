/*
 * Tests of CartSummary's static parsers, which turn server replies into a CartSummary and update
 * shared state along the way. The first test feeds convertResponseToOrderInfo a flat reply
 * carrying banners, a deep-link promo, items and upsells. It then parses a reply wrapped under
 * "orderInfo" into the same summary to see which fields are replaced and which are kept. The
 * second test checks that convertPayResponseToOrderInfo reports success and fills the items when
 * all totals are present, and returns false once "total" is missing. Side effects on Cart.cartCost
 * and the banners_live_text preference are asserted next to the summary's fields.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.tools.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartSummaryTest {

    @Test
    public void parsesPromosFreeItemsUpsellsAndStopsAtABrokenItem() throws Exception {
        JSONObject flat = new JSONObject()
                .put("banners_on_shopping_cart", new JSONObject().put("text", "Sale"))
                .put("promoType", "deeplink").put("promo_description", " link promo ").put("promoCode", "LINK")
                .put("subtotal", 10).put("total", 12.5).put("shipping_name", "Express")
                .put("items", new JSONArray()
                        .put(new JSONObject().put("qty", 1).put("price", 0).put("amount", 0).put("voucher", 0))
                        .put(new JSONObject().put("qty", 2).put("price", 5).put("amount", 10).put("voucher", 0).put("show_qty", "0"))
                        .put(new JSONObject().put("qty", 3).put("price", 5).put("amount", 15))
                        .put(new JSONObject().put("qty", 4).put("price", 5).put("amount", 20).put("voucher", 0)))
                .put("upsellings", new JSONObject()
                        .put("box", new JSONObject().put("title", "Gift box").put("order", 1).put("disabled", true)
                                .put("meta", new JSONObject().put("a", true).put("b", false)))
                        .put("gloss", new JSONObject().put("title", "Gloss").put("order", 0).put("amount", "")));
        CartSummary summary = new CartSummary();
        // cartCost starts at 3. With the third argument true, the test expects it to stay 3 even
        // though the reply's total is 12.5; the two-argument call below does move it.
        Cart.getInstance().cartCost = 3;
        CartSummary.convertResponseToOrderInfo(flat, summary, true);

        assertEquals(3f, Cart.getInstance().cartCost, 0);
        // The banner object is stored in preferences as its JSON string.
        assertEquals("{\"text\":\"Sale\"}", AppPreferences.instance().getString("banners_live_text", null));
        // the tiles app drops deep-link descriptions, and deep-link codes are not kept
        assertEquals("", summary.promoDeeplinkDesc);
        assertNull(summary.promo);
        // The shipping name is stored with a colon appended: "Express" becomes "Express:".
        assertEquals("Express:", summary.shoppingCartShipping.shippingName);
        // the third item lacks its voucher: parsing of items stops there
        assertEquals(2, summary.itemsList.size());
        // The first item has price 0 and amount 0, so it is marked free. The second item's
        // show_qty of "0" turns off quantity display for it.
        assertTrue(summary.itemsList.get(0).item_free_type);
        assertFalse(summary.itemsList.get(1).show_qty);
        // Gloss, with order 0, comes before box, with order 1. Gloss's empty amount string is read
        // as a NaN price rather than failing the parse.
        assertEquals("gloss", summary.upsellingsArray.get(0).key);
        assertTrue(Float.isNaN(summary.upsellingsArray.get(0).price));
        CartSummary.UpSellingCell box = summary.getUpsellItem("box");
        // "disabled": true gives enabled false. In meta, the test expects a (true) to be read back
        // as 0 and b (false) as 1.
        assertFalse(box.enabled);
        assertEquals(Integer.valueOf(0), box.meta.get("a"));
        assertEquals(Integer.valueOf(1), box.meta.get("b"));

        // a user code is kept, banners go, and the cart cost follows the total
        JSONObject wrapped = new JSONObject().put("orderInfo", new JSONObject()
                .put("promoType", "user").put("promoCode", " SAVE ").put("total", 9.5));
        // The second call reuses the summary. The promo code is trimmed to "SAVE" and cartCost
        // follows the total of 9.5. The subtotal of 10 is still there from the first reply because
        // this reply carries none. The items list is emptied, and the banners preference is
        // removed because no banner was sent.
        CartSummary.convertResponseToOrderInfo(wrapped, summary);
        assertEquals("SAVE", summary.promo);
        assertEquals(9.5f, Cart.getInstance().cartCost, 0);
        assertEquals(10f, summary.subtotal, 0);
        assertTrue(summary.itemsList.isEmpty());
        assertNull(AppPreferences.instance().getString("banners_live_text", null));
    }

    @Test
    public void paymentReplyNeedsItsTotals() throws Exception {
        CartSummary summary = new CartSummary();
        JSONObject pay = new JSONObject().put("subtotal", 20).put("shipping", 3).put("stored_credits", 0)
                .put("stored_credits_discount", 1).put("total", 18).put("subtotal_without_code", 20)
                .put("shipping_without_code", 5).put("tax", 1.5)
                .put("items", new JSONArray().put(new JSONObject().put("qty", 1).put("price", 5).put("amount", 5).put("voucher", 0)));
        // With every total present, the call returns true and parses the single item. The expected
        // discount of 5.5 is computed by getDiscount from these fields.
        assertTrue(CartSummary.convertPayResponseToOrderInfo(pay, summary));
        assertEquals(1, summary.itemsList.size());
        assertEquals(5.5f, CartSummary.getDiscount(summary), 0.001);
        pay.remove("total");
        // Once "total" is removed, conversion reports false, so callers can tell an incomplete
        // payment reply apart.
        assertFalse(CartSummary.convertPayResponseToOrderInfo(pay, new CartSummary()));
    }
}
