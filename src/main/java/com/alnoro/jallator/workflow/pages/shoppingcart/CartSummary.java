/*
 * Parses the server's cart and order JSON into a CartSummary and reads the result back. The three
 * static parsers fill a CartSummary passed in: convertResponseToOrderInfo and
 * selfServiceConvertResponseToOrderInfo skip totals that are missing and keep earlier values,
 * while convertPayResponseToOrderInfo requires most totals and reports failure through its return
 * value. Each parser sets hasInit, reads totals from a nested "orderInfo" object when there is one
 * and from the top level otherwise, and rebuilds itemsList and cartType. When parsing gets that
 * far, each one ends by calling setupUpsellingData to rebuild upsellingsArray. The first two
 * parsers also write the chosen total into Cart.getInstance().cartCost, and getDiscount later
 * derives a discount from the stored totals.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.text.TextUtils;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.workflow.pages.upsell.GiftBoxInfo;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import com.alnoro.jallator.tools.AppPreferences;

import util.EnvUtil;
import errors.ErrorLogger;
import util.OrderActions;

import controller.AppController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are filled in place by the static parsers rather than built from JSON by a
 * constructor. A field that a response omits can therefore keep the value of an earlier parse, and
 * the two lenient parsers rely on this for every total guarded by isNull.
 */
public class CartSummary implements Serializable {
    public static final String kResponseGrandtotal = "discount_grand_total";
    public static final String kResponseResult = "result";
    public static final String kResponseGrandtotalOrg = "grand_total";
    public static final String kResponseItemAmountOrg = "Amount";
    public static final String kResponseShippingOrg = "shipping";
    public static final String kResponseEaselItems = "easels";
    /**
     * The self-service and pay parsers reach the line-item array through this constant;
     * convertResponseToOrderInfo uses the same literal "items".
     */
    public static final String kResponseItems = "items";
    public static final String kResponseItemPrice = "discount_price";
    public static final String kResponseItemPriceOrg = "original_price";
    public static final String kResponseItemAmount = "discount_amount";
    public static final String kResponseItemQuantity = "Qty";
    public static final String kResponseShipping = "shipping_discount";
    private static final String kResponseSubtotal = "Subtotal";
    private static final String kResponseSubtotalOrg = "SubtotalWithoutPromocode";
    private static final String kResponseTaxOrg = "tax";
    public static final String IMAGE_TYPE = "image";
    /**
     * Each member name of the object under this key becomes an UpSellingCell key in
     * setupUpsellingData, and the cell-level keys below are read from that member's value.
     */
    public static final String kResponseUpsellings = "upsellings";
    public static final String kResponseUpsellingType = "type";
    public static final String kResponseTax = "discount_tax";
    public static final String kResponseUpsellingNoRecalculate = "no_recalculate";
    public static final String kResponseUpsellingCellMeta = "meta";
    public static final String kResponseUpsellingCellOrder = "order";
    public static final String kResponseUpsellingThumbnail = "thumbnail";
    public static final String kResponseUpsellingCellLink = "link";
    public static final String kResponseUpsellingCellDiscount = "discount";
    public static final String kResponseUpsellingCellTitle = "title";
    public static final String kResponseUpsellingCellAmount = "amount";
    public static final String kResponseUpsellingCellAmountText = "amount_txt";
    public static final String kResponseUpsellingCellAmountDesription = "amount_description";
    public static final int PRODUCT_TYPE_TILE_HIGH_GLOSS = 68;
    /**
     * Read only by the two lenient parsers. The value of promoType decides which of the three
     * description fields receives promo_description.
     */
    private static final String kResponsePromoType = "promoType";
    private static final String kResponsePromoDescription = "promo_description";
    private static final String kResponsePromoCode = "promoCode";

    public static final String kResponseUpsellingCellSelected = "selected";
    public static final String kResponseUpsellingCellSelectable = "selectable";
    public static final String kResponseUpsellingCellMaxLimit = "max_limit";
    public static final String kResponseUpsellingCellEnable = "disabled";
    public static final String kResponseUpsellingCellColor = "color";
    public static final String kResponseUpsellingCellPriceColor = "amount_color";
    public static final String kResponseUpsellingCellHighlightColor = "highlight_color";
    public static final String kResponseUpsellingCellGroup = "upselling_group";
    public static final String kResponseUpsellingCellThumbnailInfo = "thumbnail_info";
    public static final String kResponseUpsellingCellNew = "is_new";
    public static final String kResponseUpsellingCellGroupName = "upselling_group_name";
    public static final String kResponseUpsellingCellGroupFootName = "upselling_group_foot_name";
    public static final String kResponseUpsellingCellAlert = "alert";
    public static final String kResponseUpsellingCellAlertTitle = "alert_title";
    public static final String kResponseUpsellingCellIsShowEditPanel = "is_show_edit_panel";
    public static final String kResponseUpsellingCellIgnoreGetPrice = "ignore_get_price";
    
    private static final long serialVersionUID = 8789459233169093191L;
    /**
     * Bit flags OR-ed into cartType once per parsed item. A response with both photo and easel
     * items ends with cartType 3 (0x1 | 0x2).
     */
    public static final int TYPE_PHOTO_ONLY = 0x1;
    public static final int TYPE_EASEL_ONLY = 0x2;

    private static final String KCollectDeviceData = "is_collect_devicedata";
    /**
     * Taken from the top level first, then replaced by orderInfo.order_complete_message when the
     * nested object has that key.
     */
    public String orderCompleteMessage;
    public String orderId;
    public String orderCompleteTitle;
    /**
     * Every parser resets this to 0 before reading items, so 0 after a parse means no item was
     * read.
     */
    public int cartType = 0;
    /**
     * Cleared and refilled in response order by every parser. When an item fails, filling stops,
     * and only the items before it remain.
     */
    public List<CartSummaryItem> itemsList = new ArrayList<CartSummaryItem>();
    /**
     * Rebuilt by setupUpsellingData and kept ascending by UpSellingCell.order; both lookup methods
     * scan it from the start.
     */
    public ArrayList<UpSellingCell> upsellingsArray = new ArrayList<>();
    /**
     * Overwritten only when the promo type is neither overlay nor deeplink and promoCode is
     * present, so in every other case it keeps its previous value.
     */
    public String promo;
    public float voucher = 0;
    /**
     * subtotalOrg, shippingOrg and taxOrg come from the *_without_code keys; subtotal, shipping
     * and tax come from the plain keys.
     */
    public float subtotalOrg = 0;
    public float subtotal = 0;
    public float shippingOrg = 0;
    public float shipping = 0;
    public float taxOrg = 0;
    public float tax = 0;
    /**
     * Not read from the response: every parser computes it as subtotalOrg + shippingOrg + tax, for
     * example 20 + 5 + 1.5 = 26.5.
     */
    public float grandtotolOrg = 0;
    public float grandtotal = 0;
    /**
     * Read from new_total. Under self-service it becomes Cart.cartCost and is the charged total
     * used by getDiscount; otherwise grandtotal fills both roles.
     */
    public float newTotal = 0;
    /**
     * Read from pss_customer_paid, guarded by isNull in the lenient parsers and read
     * unconditionally by the pay parser.
     */
    public float pssCustomerPaid = 0;
    public float stored_credits = 0;
    public float stored_credits_discount = 0;
    public float stdShippingPrice = 0;
    public float expShippingPrice = 0;
    /**
     * optInt leaves this at 0 when freeExceeded is missing or not a number.
     */
    public int freeExceeded = 0;
    // shipping name, min days, max days.
    public ShoppingCartShipping shoppingCartShipping = new ShoppingCartShipping();
    public boolean is_all_cancelled = false;
    /**
     * Set to true as the first step of every parser, before any read, so it stays true even when
     * parsing then fails.
     */
    public boolean hasInit = false;
    /**
     * After a lenient parse, at most one of these three descriptions holds text, because promoType
     * matches at most one type; the other two are reset to an empty string.
     */
    public String promoOverlayDesc;
    public String promoDeeplinkDesc;
    public String promoUserDesc;
    /**
     * Holds shipping_text. convertResponseToOrderInfo keeps the old value when the key is null or
     * absent, the pay parser always overwrites it through optString, and the self-service parser
     * does not touch it.
     */
    public String arriveDays;
    /**
     * Read from refund_amount, and only by convertResponseToOrderInfo.
     */
    public float refund = 0;
    /**
     * Both fields are reset on every parse: a missing name becomes an empty string and a missing
     * amount becomes 0. getDiscount adds additionalTax to the total before discounts.
     */
    public String additionalTaxName;
    public float additionalTax;
    /**
     * Starts empty and is replaced only when a response carries a non-null hcGcAutoClaimUrl, so a
     * URL from an earlier parse survives later responses that omit it.
     */
    public String hcGcAutoClaimUrl = "";

    /**
     * Convenience overload: passes false, so the parsed total is written to Cart.cartCost.
     */
    public static void convertResponseToOrderInfo(JSONObject responseObject, CartSummary cartSummary) {
        convertResponseToOrderInfo(responseObject, cartSummary, false);
    }

    /**
     * @param shouldNotChangeCartCost when true, the cart cost is left unchanged.
     */
    public static void convertResponseToOrderInfo(JSONObject responseObject, CartSummary cartSummary, boolean shouldNotChangeCartCost) {
        // Any exception that escapes the item loop ends up here and is only printed. The summary
        // is then partly updated: fields assigned before the failure hold new values, the rest
        // hold old ones, and cartCost is not written.
        try  {
            cartSummary.hasInit = true;
            // The banner object is stored in AppPreferences as JSON text under banners_live_text
            // and removed when the response has none, so banners from an earlier response do not
            // remain.
            JSONObject banners_on_shopping_cart = responseObject.optJSONObject("banners_on_shopping_cart");
            if(banners_on_shopping_cart != null) {
                AppPreferences.instance().putString("banners_live_text", banners_on_shopping_cart.toString());
            } else {
                AppPreferences.instance().remove("banners_live_text");
            }

            cartSummary.orderCompleteTitle = responseObject.optString("order_complete_title");
            cartSummary.orderCompleteMessage = responseObject.optString("order_complete_message");
            JSONObject orderInfoObject = null;
            // Totals may be nested under orderInfo or sit at the top level; from here on
            // orderInfoObject points at whichever one holds them. The title is always taken from
            // the top level.
            if(responseObject.has("orderInfo")) {
                orderInfoObject = responseObject.getJSONObject("orderInfo");
                if(orderInfoObject.has("order_complete_message")) {
                    cartSummary.orderCompleteMessage = orderInfoObject.optString("order_complete_message");
                }
            } else {
                orderInfoObject = responseObject;
            }
            // optString gives an empty string when orderID is missing, so orderId is overwritten
            // on every parse.
            cartSummary.orderId = orderInfoObject.optString("orderID");

            // isNull is true both for a missing key and for JSON null. In either case promoType
            // stays empty and none of the three promo flags below matches.
            String promoType = "";
            if(!orderInfoObject.isNull(kResponsePromoType)) {
                promoType = orderInfoObject.getString(kResponsePromoType);
            }
            // The colon is appended for display only when the name is non-empty, so a missing name
            // stays empty instead of becoming ":".
            cartSummary.shoppingCartShipping.shippingName = orderInfoObject.optString("shipping_name");
            if(!TextUtils.isEmpty(cartSummary.shoppingCartShipping.shippingName)) {
                cartSummary.shoppingCartShipping.shippingName += ":";
            }

            // min and max are replaced only when shipping_time is an object; a bound missing
            // inside it becomes 0 through optInt.
            JSONObject jo_shipping_time = orderInfoObject.optJSONObject("shipping_time");
            if (jo_shipping_time != null) {
                cartSummary.shoppingCartShipping.minDate = jo_shipping_time.optInt("min");
                cartSummary.shoppingCartShipping.maxDate = jo_shipping_time.optInt("max");
            }

            // Matching ignores case, so "Overlay" and "OVERLAY" both set bOverlay. The three flags
            // cannot all be true together because they test the same string.
            boolean bOverlay = promoType.equalsIgnoreCase("overlay");
            boolean bDeeplink = promoType.equalsIgnoreCase("deeplink");
            boolean bUser = promoType.equalsIgnoreCase("user");

            // Assigned unconditionally through optInt, unlike the guarded float totals below.
            cartSummary.freeExceeded = orderInfoObject.optInt("freeExceeded");
            if(!orderInfoObject.isNull(kResponsePromoDescription) && bOverlay ) {
                cartSummary.promoOverlayDesc = orderInfoObject.getString(kResponsePromoDescription);
                if(cartSummary.promoOverlayDesc != null) {
                    cartSummary.promoOverlayDesc = cartSummary.promoOverlayDesc.trim();
                }
            }else{
            	cartSummary.promoOverlayDesc = "";
            }

            // The deeplink description is left empty when EnvUtil.isET() is true, even if the
            // promo type is deeplink.
            if(!orderInfoObject.isNull(kResponsePromoDescription) && bDeeplink && !EnvUtil.isET()) {
                cartSummary.promoDeeplinkDesc = orderInfoObject.getString(kResponsePromoDescription);
                if(cartSummary.promoDeeplinkDesc != null) {
                    cartSummary.promoDeeplinkDesc = cartSummary.promoDeeplinkDesc.trim();
                }
            } else  {
                cartSummary.promoDeeplinkDesc = "";
            }

            if(!orderInfoObject.isNull(kResponsePromoDescription) && bUser ) {
                cartSummary.promoUserDesc = orderInfoObject.getString(kResponsePromoDescription);
                if(cartSummary.promoUserDesc != null) {
                    cartSummary.promoUserDesc = cartSummary.promoUserDesc.trim();
                }
            } else {
                cartSummary.promoUserDesc = "";
            }

            // Overlay and deeplink promos leave promo untouched. A user promo, or any other or
            // empty type, copies promoCode when it is present and not null.
            if(!bOverlay && !bDeeplink && !orderInfoObject.isNull(kResponsePromoCode)) {
                cartSummary.promo = orderInfoObject.getString(kResponsePromoCode);
                if(cartSummary.promo != null) {
                    cartSummary.promo = cartSummary.promo.trim();
                }
            }

            // Each total below is assigned only when its key is present and not null. A total the
            // response omits therefore keeps its value from an earlier parse of this instance.
            if(!orderInfoObject.isNull("voucher"))
                cartSummary.voucher = (float) orderInfoObject.getDouble("voucher");

            if(!orderInfoObject.isNull("subtotal"))
                cartSummary.subtotal = (float) orderInfoObject.getDouble("subtotal");

            if(!orderInfoObject.isNull("subtotal_without_code"))
                cartSummary.subtotalOrg = (float) orderInfoObject.getDouble("subtotal_without_code");

            if(!orderInfoObject.isNull("tax"))
                cartSummary.tax = (float) orderInfoObject.getDouble("tax");
            cartSummary.additionalTaxName = orderInfoObject.optString("addtional_tax_name");
            cartSummary.additionalTax = (float) orderInfoObject.optDouble("addtional_tax", 0);
            if(!orderInfoObject.isNull("tax_without_code"))
                cartSummary.taxOrg = (float) orderInfoObject.getDouble("tax_without_code");

            if(!orderInfoObject.isNull("shipping"))
                cartSummary.shipping = (float) orderInfoObject.getDouble("shipping");

            if(!orderInfoObject.isNull("shipping_without_code"))
                cartSummary.shippingOrg = (float) orderInfoObject.getDouble("shipping_without_code");

            // total fills grandtotal, which becomes cartCost when OrderActions does not report
            // self-service.
            if(!orderInfoObject.isNull("total"))
                cartSummary.grandtotal = (float) orderInfoObject.getDouble("total");

            if(!orderInfoObject.isNull("stored_credits"))
                cartSummary.stored_credits = (float) orderInfoObject.getDouble("stored_credits");

            if(!orderInfoObject.isNull("stored_credits_discount"))
                cartSummary.stored_credits_discount = (float) orderInfoObject.getDouble("stored_credits_discount");

            if(!orderInfoObject.isNull("new_total"))
                cartSummary.newTotal = (float) orderInfoObject.getDouble("new_total");

            if(!orderInfoObject.isNull("pss_customer_paid"))
                cartSummary.pssCustomerPaid = (float) orderInfoObject.getDouble("pss_customer_paid");

            // refund_amount and shipping_text use the same guard as the totals, so omitting them
            // keeps the previous refund and arriveDays.
            if (!orderInfoObject.isNull("refund_amount")) {
                cartSummary.refund = (float) orderInfoObject.getDouble("refund_amount");
            }
            if (!orderInfoObject.isNull("shipping_text")) {
               cartSummary.arriveDays = orderInfoObject.getString("shipping_text");
            }

            // Computed after all guarded reads, so its inputs include any values kept from an
            // earlier parse.
            cartSummary.grandtotolOrg = cartSummary.subtotalOrg + cartSummary.shippingOrg + cartSummary.tax;
            // cartType and itemsList are reset before the loop so that both describe only this
            // response's items.
            cartSummary.cartType = 0;
            cartSummary.itemsList.clear();
            if(orderInfoObject.has("items")) {
                JSONArray cartItemsArray = orderInfoObject.optJSONArray("items");
                // An empty array, or an items value that is not an array, leaves itemsList empty
                // and cartType 0.
                if(cartItemsArray != null && cartItemsArray.length() > 0) {
                    for(int index = 0; index < cartItemsArray.length(); index++) {
                        // A failing item is printed, sent to ErrorLogger, and ends the loop. Items
                        // before it stay in itemsList, later ones are skipped, and the method goes
                        // on to upsells and cartCost.
                        try {
                            // The style code comes from Price's current state, not from the item
                            // JSON. Every item in one response therefore gets the same
                            // item_size_mainkey and takes the same easel-or-photo branch below.
                            Price.getInstance();
                            String item_size_mainkey = Price.getCurrentStyleCode();
                            JSONObject cartItemObject = cartItemsArray.optJSONObject(index);
                            float item_price = 0;
                            // Price prefers discount_price and falls back to price. optDouble
                            // returns NaN when discount_price is null or not a number, and the NaN
                            // check below catches that. For example, {"discount_price": null,
                            // "price": 4.5} gives 4.5, and an item with neither key gives 0.
                            if(cartItemObject.has("discount_price"))
                                item_price = (float) cartItemObject.optDouble("discount_price");
                            else
                                item_price = (float) cartItemObject.optDouble("price", 0);
                            if(Float.isNaN(item_price))
                                item_price = (float) cartItemObject.optDouble("price", 0);
                            float item_amount = 0;
                            // The line amount uses the same chain: discount_amount, then amount,
                            // then 0.
                            if(cartItemObject.has("discount_amount"))
                                item_amount = (float) cartItemObject.optDouble("discount_amount");
                            else
                                item_amount = (float) cartItemObject.optDouble("amount", 0);
                            if(Float.isNaN(item_amount))
                                item_amount = (float) cartItemObject.optDouble("amount", 0);

                            // Easel items keep the style code unchanged; photo items are then
                            // split into free and paid entries by item_price.
                            if(AppController.isEaselType(item_size_mainkey)) { // for easel
                                cartSummary.cartType |= TYPE_EASEL_ONLY;
                                CartSummaryItem cartSummaryItem = new CartSummaryItem();
                                // optInt turns a missing qty into 0. item_price_org and
                                // item_amout_org keep the undiscounted price and amount next to
                                // the discounted item_price and item_amount.
                                cartSummaryItem.item_count = cartItemObject.optInt("qty");
                                cartSummaryItem.item_price_org = (float) cartItemObject.optDouble("price", 0);
                                cartSummaryItem.item_price = item_price; // price for each

                                cartSummaryItem.item_amout_org = (float) cartItemObject.optDouble("amount", 0);
                                cartSummaryItem.item_amount = item_amount; // amount like total
                                cartSummaryItem.item_price_without_code = (float) cartItemObject.optDouble("price_without_code", 0);
                                // Here a missing voucher becomes NaN. Both photo branches use
                                // getDouble instead, where a missing voucher throws and ends the
                                // item loop.
                                cartSummaryItem.item_voucher = (float) cartItemObject.optDouble("voucher");
                                cartSummaryItem.item_upsold = cartItemObject.optBoolean("upsold");
                                cartSummaryItem.item_caption = cartItemObject.optString("caption");
                                cartSummaryItem.is_cancelled = JsonUtil.optBoolean(cartItemObject, "is_cancelled", false);
                                cartSummaryItem.hide_real_price = JsonUtil.optBoolean(cartItemObject, "hide_real_price", false);
                                cartSummaryItem.show_qty = JsonUtil.optBoolean(cartItemObject, "show_qty", true);
                                cartSummaryItem.item_size_mainkey = item_size_mainkey;
                                cartSummaryItem.product_type_id = cartItemObject.optString("product_type_id");
                                cartSummaryItem.thumbnail_id = cartItemObject.optString("thumbnail_id");
                                cartSummaryItem.thumbnail_url = cartItemObject.optString("thumbnail_url");
                                cartSummaryItem.abbr = cartItemObject.optString("abbr");
                                cartSummary.itemsList.add(cartSummaryItem);
                            } else {
                                // The photo bit is set before the free-or-paid split, so free
                                // items also mark the cart as containing photos.
                                cartSummary.cartType |= TYPE_PHOTO_ONLY;

                                // Zero, negative zero and negative prices count as free; for
                                // example, item_price 0 gives a free entry and 0.01 a paid one. A
                                // NaN would compare greater than 0, but the fallbacks above have
                                // already replaced NaN with a number.
                                if (Float.compare(item_price, 0.0f) <= 0) {
                                    // free orders.
                                    CartSummaryItem cartSummaryItem = new CartSummaryItem();
                                    cartSummaryItem.item_count = cartItemObject.optInt("qty");
                                    cartSummaryItem.item_free_type = true;
                                    // Every occurrence of "Free" is removed from the style code,
                                    // and item_free_type marks the entry as free.
                                    cartSummaryItem.item_size_mainkey = item_size_mainkey.replace("Free", "");
                                    cartSummaryItem.item_caption = cartItemObject.optString("caption");

                                    cartSummaryItem.item_price_org = (float)cartItemObject.optDouble("price", 0);
                                    cartSummaryItem.item_price = item_price;

                                    cartSummaryItem.item_amout_org = (float)cartItemObject.optDouble("amount", 0);
                                    cartSummaryItem.item_amount = item_amount;
                                    // getDouble makes voucher required for photo items: a missing
                                    // or non-numeric value throws, and the catch below stops the
                                    // item loop.
                                    cartSummaryItem.item_voucher = (float)cartItemObject.getDouble("voucher");
                                    cartSummaryItem.item_price_without_code = (float) cartItemObject.optDouble("price_without_code", 0);
                                    cartSummaryItem.item_upsold = cartItemObject.optBoolean("upsold");
                                    cartSummaryItem.is_cancelled = JsonUtil.optBoolean(cartItemObject, "is_cancelled", false);
                                    cartSummaryItem.hide_real_price = JsonUtil.optBoolean(cartItemObject, "hide_real_price", false);
                                    cartSummaryItem.show_qty = JsonUtil.optBoolean(cartItemObject, "show_qty", true);
                                    cartSummaryItem.product_type_id = cartItemObject.optString("product_type_id");
                                    cartSummaryItem.thumbnail_id = cartItemObject.optString("thumbnail_id");
                                    cartSummaryItem.thumbnail_url = cartItemObject.optString("thumbnail_url");
                                    cartSummaryItem.abbr = cartItemObject.optString("abbr");
                                    cartSummary.itemsList.add(cartSummaryItem);
                                } else {
                                    // Paid photo entries read the same fields as free ones, but
                                    // they keep the style code unchanged and leave item_free_type
                                    // at its default.
                                    CartSummaryItem cartSummaryItem = new CartSummaryItem();
                                    cartSummaryItem.item_count = cartItemObject.optInt("qty");
                                    cartSummaryItem.item_price_org = (float)cartItemObject.optDouble("price", 0);
                                    cartSummaryItem.item_price = item_price;

                                    cartSummaryItem.item_amout_org = (float)cartItemObject.optDouble("amount", 0);
                                    cartSummaryItem.item_amount = item_amount ;
                                    cartSummaryItem.item_voucher = (float)cartItemObject.getDouble("voucher");
                                    cartSummaryItem.item_price_without_code = (float) cartItemObject.optDouble("price_without_code", 0);
                                    cartSummaryItem.item_upsold = cartItemObject.optBoolean("upsold");
                                    cartSummaryItem.item_size_mainkey = item_size_mainkey;
                                    cartSummaryItem.item_caption = cartItemObject.optString("caption");
                                    cartSummaryItem.is_cancelled = JsonUtil.optBoolean(cartItemObject, "is_cancelled", false);
                                    cartSummaryItem.hide_real_price = JsonUtil.optBoolean(cartItemObject, "hide_real_price", false);
                                    cartSummaryItem.show_qty = JsonUtil.optBoolean(cartItemObject, "show_qty", true);
                                    cartSummaryItem.product_type_id = cartItemObject.optString("product_type_id");
                                    cartSummaryItem.thumbnail_id = cartItemObject.optString("thumbnail_id");
                                    cartSummaryItem.thumbnail_url = cartItemObject.optString("thumbnail_url");
                                    cartSummaryItem.abbr = cartItemObject.optString("abbr");
                                    cartSummary.itemsList.add(cartSummaryItem);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger.sendExceptionToGA(e);
                            break;
                        }
                    }
                }
            }

            // Read after the item loop; because a failure inside that loop only breaks it, this
            // field is still read.
            if (!orderInfoObject.isNull("hcGcAutoClaimUrl")) {
                cartSummary.hcGcAutoClaimUrl  = orderInfoObject.optString("hcGcAutoClaimUrl");
            }

            // Upsells are read from orderInfoObject, the same object as the totals, and the list
            // is rebuilt from scratch.
            cartSummary.setupUpsellingData(orderInfoObject);
            // When shouldNotChangeCartCost is true, the global cart cost is left as it was.
            // Otherwise it becomes newTotal under self-service and grandtotal elsewhere. This line
            // is reached only if nothing above threw outside the item loop.
            if (!shouldNotChangeCartCost) {
                Cart.getInstance().cartCost = OrderActions.getInstance().isSelfService() ? cartSummary.newTotal : cartSummary.grandtotal;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as convertResponseToOrderInfo, but without the banner cache,
     * refund_amount, shipping_text or the cart-cost flag, and it reads fewer fields per item.
     * Every exception is discarded without printing. Its item reads are stricter: price, amount
     * and voucher are read with getDouble in every branch.
     */
    public static void selfServiceConvertResponseToOrderInfo(JSONObject responseObject, CartSummary cartSummary) {
        try {
            cartSummary.hasInit = true;

            cartSummary.orderCompleteTitle = responseObject.optString("order_complete_title");
            cartSummary.orderCompleteMessage = responseObject.optString("order_complete_message");
            // responseObject is rebound to the nested orderInfo when present, so every later read,
            // including the one in setupUpsellingData, uses the nested object.
            if(responseObject.has("orderInfo")) {
                responseObject = responseObject.getJSONObject("orderInfo");
                if(responseObject.has("order_complete_message")) {
                    cartSummary.orderCompleteMessage = responseObject.optString("order_complete_message");
                }
            }
            cartSummary.orderId         = responseObject.optString("orderID");
            String promoType = "";
            if(!responseObject.isNull(kResponsePromoType)) {
                promoType = responseObject.getString(kResponsePromoType);
            }
            cartSummary.shoppingCartShipping.shippingName = responseObject.optString("shipping_name");
            if(!TextUtils.isEmpty(cartSummary.shoppingCartShipping.shippingName)) {
                cartSummary.shoppingCartShipping.shippingName += ":";
            }

            JSONObject jo_shipping_time = responseObject.optJSONObject("shipping_time");
            if (jo_shipping_time != null) {
                cartSummary.shoppingCartShipping.minDate = jo_shipping_time.optInt("min");
                cartSummary.shoppingCartShipping.maxDate = jo_shipping_time.optInt("max");
            }

            boolean bOverlay = promoType.equalsIgnoreCase("overlay");
            boolean bDeeplink = promoType.equalsIgnoreCase("deeplink");
            boolean bUser = promoType.equalsIgnoreCase("user");

            // As in the general parser, freeExceeded and the three promo descriptions are reset on
            // every call, while promo and the totals change only when their keys carry values.
            cartSummary.freeExceeded = responseObject.optInt("freeExceeded");
            if(!responseObject.isNull(kResponsePromoDescription) && bOverlay ) {
                cartSummary.promoOverlayDesc = responseObject.getString(kResponsePromoDescription);
                if(cartSummary.promoOverlayDesc != null) {
                    cartSummary.promoOverlayDesc = cartSummary.promoOverlayDesc.trim();
                }
            }
            else {
                cartSummary.promoOverlayDesc = "";
            }

            if(!responseObject.isNull(kResponsePromoDescription) && bDeeplink && !EnvUtil.isET()) {
                cartSummary.promoDeeplinkDesc = responseObject.getString(kResponsePromoDescription);
                if(cartSummary.promoDeeplinkDesc != null) {
                    cartSummary.promoDeeplinkDesc = cartSummary.promoDeeplinkDesc.trim();
                }
            } else  {
                cartSummary.promoDeeplinkDesc = "";
            }

            if(!responseObject.isNull(kResponsePromoDescription) && bUser ) {
                cartSummary.promoUserDesc = responseObject.getString(kResponsePromoDescription);
                if(cartSummary.promoUserDesc != null) {
                    cartSummary.promoUserDesc = cartSummary.promoUserDesc.trim();
                }
            } else {
                cartSummary.promoUserDesc = "";
            }

            if(!bOverlay&&!bDeeplink&&!responseObject.isNull(kResponsePromoCode))
            {
                cartSummary.promo = responseObject.getString(kResponsePromoCode);
                if(cartSummary.promo !=null){
                	cartSummary.promo = cartSummary.promo.trim();
                }
            }

            if(!responseObject.isNull("voucher")) {
                cartSummary.voucher     = (float)responseObject.getDouble("voucher");
            }

            if(!responseObject.isNull("subtotal")) {
                cartSummary.subtotal = (float)responseObject.getDouble("subtotal");
            }

            if(!responseObject.isNull("subtotal_without_code")) {
                cartSummary.subtotalOrg = (float)responseObject.getDouble("subtotal_without_code");
            }

            if(!responseObject.isNull("tax")) {
                cartSummary.tax = (float) responseObject.getDouble("tax");
            }
            cartSummary.additionalTaxName = responseObject.optString("addtional_tax_name");
            cartSummary.additionalTax = (float) responseObject.optDouble("addtional_tax", 0);

            if(!responseObject.isNull("tax_without_code")) {
                cartSummary.taxOrg = (float) responseObject.getDouble("tax_without_code");
            }

            if(!responseObject.isNull("shipping")) {
                cartSummary.shipping = (float)responseObject.getDouble("shipping");
            }

            if(!responseObject.isNull("shipping_without_code")) {
                cartSummary.shippingOrg = (float)responseObject.getDouble("shipping_without_code");
            }

            if(!responseObject.isNull("total")) {
                cartSummary.grandtotal = (float)responseObject.getDouble("total");
            }
            if(!responseObject.isNull("stored_credits")) {
                cartSummary.stored_credits = (float)responseObject.getDouble("stored_credits");
            }
            if(!responseObject.isNull("stored_credits_discount")) {
                cartSummary.stored_credits_discount = (float)responseObject.getDouble("stored_credits_discount");
            }

            if(!responseObject.isNull("new_total")) {
                cartSummary.newTotal = (float)responseObject.getDouble("new_total");
            }


            if(!responseObject.isNull("pss_customer_paid")) {
                cartSummary.pssCustomerPaid = (float)responseObject.getDouble("pss_customer_paid");
            }

            // Uses the same sum as the other parsers, for example subtotalOrg 12, shippingOrg 4
            // and tax 1 give 17.
            cartSummary.grandtotolOrg = cartSummary.subtotalOrg + cartSummary.shippingOrg + cartSummary.tax;
            cartSummary.cartType = 0;
            // Reset before the loop so that a response with no items leaves an empty list and
            // cartType 0.
            cartSummary.itemsList.clear();
            JSONObject itemObject;
            if(responseObject.has(kResponseItems)) {
                JSONArray cartItemsArray = responseObject.optJSONArray(kResponseItems);
                if(cartItemsArray != null && cartItemsArray.length() > 0) {
                    for(int index = 0; index < cartItemsArray.length(); index++) {
                        try {
                            Price.getInstance();
                            String item_size_mainkey = Price.getCurrentStyleCode();
                            itemObject = cartItemsArray.optJSONObject(index);
                            // There is no NaN fallback here. A null discount_price gives
                            // item_price NaN, which Float.compare places above 0, so the item is
                            // stored as paid with a NaN price. If both discount_price and price
                            // are missing, the later getDouble("price") throws instead.
                            float item_price =0;
                            if(itemObject.has("discount_price"))
                                item_price = (float) itemObject.optDouble("discount_price");
                            else
                                item_price = (float) itemObject.optDouble("price");

                            float item_amount=0;
                            if(itemObject.has("discount_amount"))
                                item_amount = (float) itemObject.optDouble("discount_amount");
                            else
                                item_amount = (float) itemObject.optDouble("amount");
                            // The style code again comes from Price rather than from the item, so
                            // all items in one response share a branch.
                            if(AppController.isEaselType(item_size_mainkey)) {
                                cartSummary.cartType |= TYPE_EASEL_ONLY;
                                CartSummaryItem cartSummaryItem = new CartSummaryItem();
                                cartSummaryItem.item_count = itemObject.optInt("qty");
                                // price, amount and voucher are read with getDouble in all three
                                // branches, so any of them missing throws and ends the loop at
                                // that item.
                                cartSummaryItem.item_price_org = (float)itemObject.getDouble("price");
                                cartSummaryItem.item_price = item_price;

                                cartSummaryItem.item_amout_org = (float)itemObject.getDouble("amount");
                                cartSummaryItem.item_amount = item_amount;
                                cartSummaryItem.item_price_without_code = (float) itemObject.optDouble("price_without_code", 0);
                                cartSummaryItem.item_voucher = (float)itemObject.getDouble("voucher");
                                cartSummaryItem.item_upsold = itemObject.optBoolean("upsold");
                                cartSummaryItem.item_caption = itemObject.optString("caption");
                                cartSummaryItem.show_qty = JsonUtil.optBoolean(itemObject, "show_qty", true);
                                cartSummaryItem.item_size_mainkey = item_size_mainkey;
                                cartSummaryItem.product_type_id = itemObject.optString("product_type_id");
                                cartSummary.itemsList.add(cartSummaryItem);
                            } else {
                                cartSummary.cartType |= TYPE_PHOTO_ONLY;

                                if (Float.compare(item_price, 0.0f) <= 0) {
                                    // free orders.
                                    CartSummaryItem cartSummaryItem = new CartSummaryItem();
                                    cartSummaryItem.item_count = itemObject.optInt("qty");
                                    cartSummaryItem.item_free_type = true;
                                    // The free entry stores the style code with every "Free"
                                    // removed and skips the cancellation and hidden-price flags
                                    // that the general parser reads.
                                    cartSummaryItem.item_size_mainkey = item_size_mainkey.replace("Free", "");
                                    cartSummaryItem.item_caption = itemObject.optString("caption");
                                    cartSummaryItem.item_price_org = (float)itemObject.getDouble("price");
                                    cartSummaryItem.item_price = item_price;

                                    cartSummaryItem.item_amout_org = (float)itemObject.getDouble("amount");
                                    cartSummaryItem.item_amount = item_amount;
                                    cartSummaryItem.item_voucher = (float)itemObject.getDouble("voucher");
                                    cartSummaryItem.item_price_without_code = (float) itemObject.optDouble("price_without_code", 0);
                                    cartSummaryItem.item_upsold = itemObject.optBoolean("upsold");

                                    cartSummaryItem.show_qty = JsonUtil.optBoolean(itemObject, "show_qty", true);
                                    cartSummaryItem.product_type_id = itemObject.optString("product_type_id");
                                    cartSummary.itemsList.add(cartSummaryItem);
                                } else {
                                    CartSummaryItem cartSummaryItem = new CartSummaryItem();
                                    cartSummaryItem.item_count = itemObject.optInt("qty");
                                    cartSummaryItem.item_price_org = (float)itemObject.getDouble("price");
                                    cartSummaryItem.item_price = item_price;

                                    cartSummaryItem.item_amout_org = (float)itemObject.getDouble("amount");
                                    cartSummaryItem.item_amount = item_amount;
                                    cartSummaryItem.item_voucher = (float)itemObject.getDouble("voucher");
                                    cartSummaryItem.item_price_without_code = (float) itemObject.optDouble("price_without_code", 0);
                                    cartSummaryItem.item_upsold = itemObject.optBoolean("upsold");
                                    cartSummaryItem.item_size_mainkey = item_size_mainkey;
                                    cartSummaryItem.item_caption = itemObject.optString("caption");
                                    cartSummaryItem.show_qty = JsonUtil.optBoolean(itemObject, "show_qty", true);
                                    cartSummaryItem.product_type_id = itemObject.optString("product_type_id");
                                    cartSummary.itemsList.add(cartSummaryItem);
                                }
                            }

                        } catch (Exception e) {
                            // Failures are reported to ErrorLogger only, without printing. The
                            // loop stops at the failing item and keeps the items already added.
                            ErrorLogger.sendExceptionToGA(e);
                            break;
                        }
                    }
                }
            }

            if (!responseObject.isNull("hcGcAutoClaimUrl")) {
                cartSummary.hcGcAutoClaimUrl  = responseObject.optString("hcGcAutoClaimUrl");
            }

            cartSummary.setupUpsellingData(responseObject);
            // Written whenever parsing reaches this point; an exception anywhere earlier in the
            // method skips it.
            Cart.getInstance().cartCost = OrderActions.getInstance().isSelfService() ? cartSummary.newTotal : cartSummary.grandtotal;
        } catch(Exception e) {
            // parse errors are ignored here
        }
    }

    /**
     * Strict parser for payment responses. After logging a failure it returns false, otherwise
     * true, and it never writes Cart.cartCost. Unlike the lenient parsers, it assigns its totals
     * without isNull guards.
     */
    public static boolean convertPayResponseToOrderInfo(JSONObject responseObject, CartSummary cartSummary) {
        try  {
            cartSummary.hasInit = true;

            cartSummary.orderCompleteTitle = responseObject.optString("order_complete_title");
            cartSummary.orderCompleteMessage = responseObject.optString("order_complete_message");
            JSONObject orderInfoObject = null;
            if(responseObject.has("orderInfo")) {
                orderInfoObject = responseObject.getJSONObject("orderInfo");
                if(orderInfoObject.has("order_complete_message")) {
                    cartSummary.orderCompleteMessage = orderInfoObject.optString("order_complete_message");
                }
            } else {
                orderInfoObject = responseObject;
            }
            cartSummary.shoppingCartShipping.shippingName = orderInfoObject.optString("shipping_name");
            if(!TextUtils.isEmpty(cartSummary.shoppingCartShipping.shippingName)) {
                cartSummary.shoppingCartShipping.shippingName += ":";
            }
            JSONObject jo_shipping_time = orderInfoObject.optJSONObject("shipping_time");
            if (jo_shipping_time != null) {
                cartSummary.shoppingCartShipping.minDate = jo_shipping_time.optInt("min");
                cartSummary.shoppingCartShipping.maxDate = jo_shipping_time.optInt("max");
            }
            // optString gives an empty string when orderID is missing, so a previous orderId is
            // cleared.
            cartSummary.orderId         = orderInfoObject.optString("orderID");
            // The getDouble keys here (subtotal, shipping, stored_credits,
            // stored_credits_discount, total, subtotal_without_code, shipping_without_code) are
            // required. The optDouble ones become NaN when absent, except tax, which becomes 0.
            cartSummary.subtotal        = (float)orderInfoObject.getDouble("subtotal");
            cartSummary.tax             = (float)orderInfoObject.optDouble("tax", 0);
            cartSummary.additionalTaxName = responseObject.optString("addtional_tax_name");
            cartSummary.additionalTax = (float) responseObject.optDouble("addtional_tax", 0);

            cartSummary.shipping        = (float)orderInfoObject.getDouble("shipping");
            cartSummary.voucher         = (float)orderInfoObject.optDouble("voucher");
            cartSummary.stored_credits  = (float)orderInfoObject.getDouble("stored_credits");
            cartSummary.stored_credits_discount = (float)orderInfoObject.getDouble("stored_credits_discount");
            cartSummary.grandtotal      = (float)orderInfoObject.getDouble("total");
            cartSummary.newTotal      = (float)orderInfoObject.optDouble("new_total");
            cartSummary.pssCustomerPaid = (float)orderInfoObject.optDouble("pss_customer_paid");
            cartSummary.subtotalOrg     = (float)orderInfoObject.getDouble("subtotal_without_code");
            cartSummary.taxOrg          = (float)orderInfoObject.optDouble("tax_without_code");
            cartSummary.shippingOrg     = (float)orderInfoObject.getDouble("shipping_without_code");

            // Derived after the strict reads; a NaN in any of its three inputs makes grandtotolOrg
            // NaN as well.
            cartSummary.grandtotolOrg = cartSummary.subtotalOrg + cartSummary.shippingOrg + cartSummary.tax;
            // Overwritten on every pay parse, unlike in the general parser, which keeps the
            // previous value when the key is null.
            cartSummary.arriveDays = orderInfoObject.optString("shipping_text");

            JSONObject cartItemObject;
            // optJSONArray returns null when items is missing or not an array. The length() call
            // below then throws, so the method returns false.
            JSONArray cartItemsArray = orderInfoObject.optJSONArray(kResponseItems);
            cartSummary.cartType = 0;
            cartSummary.itemsList.clear();
            if(cartItemsArray.length() > 0) {
                // Item failures are not caught one at a time here. The first failing item aborts
                // the whole parse and the method returns false, while itemsList keeps the items
                // added before it.
                for(int index = 0; index < cartItemsArray.length(); index++) {
                    Price.getInstance();
                    String item_size_mainkey = Price.getCurrentStyleCode();
                    cartItemObject = cartItemsArray.optJSONObject(index);
                    // Only this parser passes the size key through
                    // AppController.convertFromResponseSizeKey before the easel test, and the
                    // converted code is what convertCartItem stores.
                    String styleCode = AppController.convertFromResponseSizeKey(item_size_mainkey);
                    // Both branches call convertCartItem in the same way; the branch only decides
                    // which cartType bit is set.
                    if(AppController.isEaselType(styleCode)) {
                        cartSummary.cartType |= TYPE_EASEL_ONLY;
                        convertCartItem(styleCode,item_size_mainkey,cartSummary.itemsList,cartItemObject);
                    }
                    else{
                        cartSummary.cartType |= TYPE_PHOTO_ONLY;
                        convertCartItem(styleCode,item_size_mainkey,cartSummary.itemsList,cartItemObject);
                    }

                }
            }

            // Read from the top-level response even when the totals came from orderInfo.
            if (!responseObject.isNull("hcGcAutoClaimUrl")) {
                cartSummary.hcGcAutoClaimUrl  = responseObject.optString("hcGcAutoClaimUrl");
            }

            // Upsells are also read from the top-level response here, whereas the general parser
            // reads them from orderInfoObject.
            cartSummary.setupUpsellingData(responseObject);

        } catch(Exception e) {
            e.printStackTrace();
            ErrorLogger.sendExceptionToGA(e);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds upsellingsArray from the object under kResponseUpsellings, one UpSellingCell per
     * member name, sorted by each cell's order value. The list is cleared first, so a response
     * without upsells leaves it empty.
     */
    private void setupUpsellingData(JSONObject upsellingObject) {
        try {
            if (upsellingsArray != null) {
                upsellingsArray.clear();
            } else {
                upsellingsArray = new ArrayList<>();
            }
            // A response without the upsellings key leaves the list empty and skips the sort.
            if (upsellingObject.has(kResponseUpsellings)) {
                JSONObject respUpsellings = upsellingObject.optJSONObject(kResponseUpsellings);
                // An empty object, or an upsellings value that is not an object, returns with the
                // list already cleared.
                if (respUpsellings == null || respUpsellings.length() <= 0) {
                    return;
                }
                // Member names become cell keys. A cell's final position comes from its order
                // value, not from this iteration order.
                JSONArray keys = respUpsellings.names();
                int length = keys.length();
                for (int i = 0; i < length; i ++) {
                    String key = keys.getString(i);
                    UpSellingCell sellingCell = new UpSellingCell(key);
                    JSONObject obj = respUpsellings.getJSONObject(key);
                    // title is read with getString, so a cell without a title throws
                    // JSONException. The catch below then keeps the cells added so far in
                    // insertion order, and the sort is skipped.
                    sellingCell.title = obj.getString(kResponseUpsellingCellTitle);
                    sellingCell.discount = obj.optString(kResponseUpsellingCellDiscount);
                    sellingCell.link = obj.optString(kResponseUpsellingCellLink);
                    // price is NaN for an absent, null or empty amount; any other value must parse
                    // as a number or getDouble throws. For example, "" gives NaN and "3.5" gives
                    // 3.5.
                    if (obj.isNull(kResponseUpsellingCellAmount)) {
                        sellingCell.price = Float.NaN;
                    } else if (TextUtils.isEmpty(obj.optString(kResponseUpsellingCellAmount))) {
                        sellingCell.price = Float.NaN;
                    } else {
                        sellingCell.price = (float) obj.getDouble(kResponseUpsellingCellAmount);
                    }
                    sellingCell.selected = obj.optBoolean(kResponseUpsellingCellSelected);
                    sellingCell.selectable = obj.optBoolean(kResponseUpsellingCellSelectable);
                    // enabled is the inverse of the disabled flag, so a cell without that key
                    // stays enabled.
                    sellingCell.enabled = !obj.optBoolean(kResponseUpsellingCellEnable, false);
                    // optInt gives 0 for a missing order, so unordered cells sort to the front
                    // together with any cell whose order is 0.
                    sellingCell.order = obj.optInt(kResponseUpsellingCellOrder);
                    sellingCell.descriptionColor = obj.optString(kResponseUpsellingCellColor);
                    sellingCell.priceColor = obj.optString(kResponseUpsellingCellPriceColor);
                    sellingCell.noNeedRecalculate = JsonUtil.optBoolean(obj, kResponseUpsellingNoRecalculate, false);
                    sellingCell.priceDescription = obj.optString(kResponseUpsellingCellAmountDesription);
                    sellingCell.amountTxt = obj.optString(kResponseUpsellingCellAmountText);
                    sellingCell.group = obj.optString(kResponseUpsellingCellGroup);
                    sellingCell.isNew = JsonUtil.optBoolean(obj, kResponseUpsellingCellNew, false);
                    sellingCell.groupName = obj.optString(kResponseUpsellingCellGroupName);
                    sellingCell.groupFootName = obj.optString(kResponseUpsellingCellGroupFootName);
                    sellingCell.alertessage = obj.optString(kResponseUpsellingCellAlert);
                    sellingCell.alertTitle = obj.optString(kResponseUpsellingCellAlertTitle);
                    sellingCell.thumbnail = obj.optString(kResponseUpsellingThumbnail);
                    sellingCell.hide = JsonUtil.optBoolean(obj, "hide", false);
                    // A missing max_limit becomes 0 through optInt.
                    sellingCell.maxLimit = obj.optInt(kResponseUpsellingCellMaxLimit);
                    sellingCell.isShowEditPanel = JsonUtil.optBoolean(obj, kResponseUpsellingCellIsShowEditPanel, false);
                    sellingCell.ignoreGetPrice = JsonUtil.optBoolean(obj, kResponseUpsellingCellIgnoreGetPrice, false);
                    // setMeta does nothing for a missing meta object, so the new cell's meta stays
                    // null.
                    sellingCell.setMeta(obj.optJSONObject(kResponseUpsellingCellMeta));
                    sellingCell.type = obj.optString(kResponseUpsellingType);

                    // thumbnail_info is read as text and parsed with Gson. Gson signals bad text
                    // with JsonSyntaxException, which the JSONException catch here does not
                    // handle, so that exception reaches the calling parser's catch.
                    String infoJson = obj.optString(kResponseUpsellingCellThumbnailInfo);
                    sellingCell.thumbnailInfo = GSONUtil.getGsonInstance().fromJson(infoJson, GiftBoxInfo.class);
                    sellingCell.highlightColor = obj.optString(kResponseUpsellingCellHighlightColor);

                    // A cell is inserted at its order when that index exists, otherwise appended,
                    // and the stable sort afterwards fixes the final order. For example, if cells
                    // with orders 2, 0 and 1 arrive in that sequence: 2 is appended to the empty
                    // list, 0 is inserted at index 0, and 1 at index 1, giving 0, 1, 2.
                    if (sellingCell.order <= upsellingsArray.size()) {
                        upsellingsArray.add(sellingCell.order, sellingCell);
                    } else {
                        upsellingsArray.add(sellingCell);
                    }
                }
                // Runs once, after all cells have been added.
                sortUpsellingItems();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts ascending by order. ArrayList.sort is stable, so cells with equal order keep the
     * sequence produced by the insertions above.
     */
    private void sortUpsellingItems() {
        if (upsellingsArray != null && upsellingsArray.size() > 0) {
            upsellingsArray.sort(new Comparator<UpSellingCell>() {
                @Override
                public int compare(UpSellingCell cell1, UpSellingCell cell2) {
                    // The difference is negative, zero or positive according to how the two orders
                    // compare; for example, orders 3 and 5 give -2, which puts the first cell
                    // ahead.
                    return cell1.order - cell2.order;
                }
            });
        }
    }

    /**
     * Builds one CartSummaryItem for the pay parser and appends it to cartItemsList, storing key
     * as the item's style code. price, amount and voucher are read with getDouble, so a missing
     * one throws to the caller, which returns false.
     */
    private static void convertCartItem(String key, String orignal_key, List<CartSummaryItem> cartItemsList, JSONObject cartItemObject) throws JSONException {
            // Uses the same discount-first choice as the other parsers, with no NaN fallback. If
            // neither discount_price nor price is present, item_price is NaN, which compares above
            // 0 and selects the paid branch, where getDouble("price") then throws.
            float item_price = 0;
            if(cartItemObject.has("discount_price"))
                item_price = (float) cartItemObject.optDouble("discount_price");
            else
                item_price = (float) cartItemObject.optDouble("price");

            float item_amount=0;
            if(cartItemObject.has("discount_amount"))
                item_amount = (float) cartItemObject.optDouble("discount_amount");
            else
                item_amount = (float) cartItemObject.optDouble("amount");

            // A price of 0 or below makes a free item. For example, discount_price 0 with price
            // 4.5 gives a free entry whose item_price_org is still 4.5.
            if (Float.compare(item_price, 0.0f) <= 0) {
                CartSummaryItem cartSummaryItem = new CartSummaryItem();
                cartSummaryItem.item_count = cartItemObject.optInt("qty");
                cartSummaryItem.item_free_type = true;
                // Free items store the key with every "Free" removed, and paid items store it
                // unchanged.
                cartSummaryItem.item_size_mainkey = key.replace("Free", "");
                cartSummaryItem.item_price_org = (float)cartItemObject.getDouble("price");
                cartSummaryItem.item_price = item_price;
                cartSummaryItem.item_amout_org = (float)cartItemObject.getDouble("amount");
                cartSummaryItem.item_amount = item_amount;
                cartSummaryItem.item_voucher = (float)cartItemObject.getDouble("voucher");
                cartSummaryItem.item_price_without_code = (float) cartItemObject.optDouble("price_without_code", 0);
                cartSummaryItem.item_upsold = cartItemObject.optBoolean("upsold");
                cartSummaryItem.item_caption = cartItemObject.optString("caption");
                cartSummaryItem.is_cancelled = JsonUtil.optBoolean(cartItemObject, "is_cancelled", false);
                cartSummaryItem.hide_real_price = JsonUtil.optBoolean(cartItemObject, "hide_real_price", false);
                cartSummaryItem.show_qty = JsonUtil.optBoolean(cartItemObject, "show_qty", true);
                cartSummaryItem.product_type_id = cartItemObject.optString("product_type_id");
                cartItemsList.add(cartSummaryItem);
            }
            else{
                CartSummaryItem cartSummaryItem = new CartSummaryItem();
                cartSummaryItem.item_count = cartItemObject.optInt("qty");
                cartSummaryItem.item_size_mainkey = key;
                cartSummaryItem.item_price_org = (float)cartItemObject.getDouble("price");
                cartSummaryItem.item_price = item_price;

                cartSummaryItem.item_amout_org = (float)cartItemObject.getDouble("amount");
                cartSummaryItem.item_amount = item_amount;
                cartSummaryItem.item_voucher = (float)cartItemObject.getDouble("voucher");
                cartSummaryItem.item_price_without_code = (float) cartItemObject.optDouble("price_without_code", 0);
                cartSummaryItem.item_upsold = cartItemObject.optBoolean("upsold");
                cartSummaryItem.item_caption = cartItemObject.optString("caption");
                cartSummaryItem.is_cancelled = JsonUtil.optBoolean(cartItemObject, "is_cancelled", false);
                cartSummaryItem.hide_real_price = JsonUtil.optBoolean(cartItemObject, "hide_real_price", false);
                cartSummaryItem.show_qty = JsonUtil.optBoolean(cartItemObject, "show_qty", true);
                cartSummaryItem.product_type_id = cartItemObject.optString("product_type_id");
                cartItemsList.add(cartSummaryItem);
            }

    }
    //get available upsell items for group
    public ArrayList<UpSellingCell> getGroupedUpsellItems(String group) {
        // Returns a new list, so callers can add or remove entries without touching
        // upsellingsArray, although the cells themselves are shared. Matching is exact and
        // case-sensitive, a null group matches nothing, and the results keep the sorted order.
        ArrayList<UpSellingCell> cells = new ArrayList<>();
        if (upsellingsArray == null) {
            return cells;
        }

        int length = upsellingsArray.size();
        for (int i = 0; i < length; i ++) {
            UpSellingCell cell = upsellingsArray.get(i);
            if (cell.group != null && cell.group.equals(group)) {
                cells.add(cell);
            }
        }
        return cells;
    }
    /**
     * Linear search by key. Keys come from the member names of one upsellings object, so at most
     * one cell matches. Returns null when nothing matches or when keyValue is null.
     */
    public UpSellingCell getUpsellItem(String keyValue) {
        if (upsellingsArray == null) {
            return null;
        }
        int length = upsellingsArray.size();
        for (int i = 0; i < length; i ++) {
            UpSellingCell cell = upsellingsArray.get(i);
            if (cell.key.equals(keyValue)) {
                return cell;
            }
        }
        return null;
    }
    /**
     * One upsell offer parsed from a member of upsellings: key is the member name, and the other
     * fields take that member's values.
     */
    public static class UpSellingCell implements Serializable{
        public int order;
        public String key;
        public String title;
        public String discount;
        public String link;
        /**
         * NaN when the response gives no usable amount, so code that reads it has to check for NaN
         * before doing arithmetic.
         */
        public float price;
        public boolean selected;
        public boolean selectable;
        public boolean enabled;
        public String descriptionColor;
        public String priceColor;
        public boolean noNeedRecalculate;
        /**
         * Stays null until setMeta receives an object; after that it maps each meta name to 0 for
         * true and 1 for false.
         */
        public HashMap<String, Integer> meta;
        public String priceDescription;
        public String amountTxt;
        public String highlightColor;
        public String group;
        public boolean isNew;
        public String groupName;
        public String groupFootName;
        public String alertessage;
        public String alertTitle;
        public String thumbnail;
        public boolean hide;
        public int maxLimit;
        public String type;
        public GiftBoxInfo thumbnailInfo;
        public boolean isShowEditPanel;
        public boolean ignoreGetPrice;

        public UpSellingCell(String valKey) {
            key = valKey;
        }

        /**
         * Refills meta from a JSON object of boolean flags, reusing the existing map. A null
         * argument leaves meta unchanged, and a member that getBoolean cannot read is skipped
         * without any error. For example, {"a": true, "b": false} gives a→0 and b→1.
         */
        public void setMeta(JSONObject metaObj) {
            if (metaObj == null) {
                return;
            }
            if (meta == null) {
                meta = new HashMap<>();
            } else {
                meta.clear();
            }

            JSONArray array = metaObj.names();
            // names() returns null for an empty object, which leaves the map empty after the clear
            // above.
            if (array != null) {
                try {
                    int length = array.length();
                    for (int i = 0; i < length; i ++) {
                        try {
                            String strKey = array.getString(i);
                            Boolean val = metaObj.getBoolean(strKey);
                            meta.put(strKey, val ? 0 : 1);
                        } catch (JSONException e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the charged total, newTotal under self-service and grandtotal otherwise, and compares
     * it with the totals before discounts. The expression reduces to |subtotalOrg + shipping + tax
     * + additionalTax − charged − stored_credits_discount|.
     */
    public static float getDiscount(CartSummary summary){
        float orginal;
        boolean isSelfService = OrderActions.getInstance().isSelfService();
        if(isSelfService){
            orginal = summary.newTotal;
        }else {
            orginal = summary.grandtotal;
        }
       // Example: subtotalOrg 20, shippingOrg 5, shipping 3, tax 2, additionalTax 0, grandtotal 22
       // and stored_credits_discount 1 give |27 − 22 − 2 − 1| = 2. Math.abs makes a negative
       // difference positive, so the result does not show its direction.
       return   Math.abs((summary.subtotalOrg + summary.shippingOrg + summary.tax +summary.additionalTax)- orginal-(summary.shippingOrg-summary.shipping)-summary.stored_credits_discount);
    }


    /**
     * Shipping label and delivery-day range. The defaults, 0 days and a null name, stay in place
     * until a parser finds shipping_name or shipping_time.
     */
    public static class ShoppingCartShipping implements Serializable {
        private static final long serialVersionUID = 378475286499671121L;
        public int minDate = 0;
        public int maxDate = 0;
        public String shippingName;
    }
}
