/*
 * Builds one JSON list of order lines from the current project's items and the calendar cart's
 * entries. It sends that list, with the session key, a valid promo overlay and any deep link, to
 * the cart summary endpoint. The reply fills cartSummary, and the screen then shows the lines,
 * subtotal, discount, shipping, tax and total. An empty list shows the empty-cart message and
 * sends nothing. A promo overlay asks for the summary again.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.info.TutorialPopup;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.easytiles.ww.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import api.OrderApi;
import api.PromoOverlayManager;
import cart.CartManager;
import deeplink.DeepLinkController;
import pricing.PriceFormatter;

/**
 * The cart: sends the current project's tiles (sku, material, quantity) and the calendar cart's
 * calendars (sku, quantity) for an order summary, and shows its lines, discount, shipping, tax and total.
 */
public class ShoppingCartActivity extends FBYActivity {

    /**
     * Filled from each successful reply and read by showSummary.
     */
    public final CartSummary cartSummary = new CartSummary();
    private LinearLayout itemsView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        setTitle(R.string.cart_title);
        itemsView = findViewById(R.id.cart_items);
        messageView = findViewById(R.id.cart_message);
        requestSummary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
    }

    /** A promo overlay arrived: the prices are asked for again. */
    public void refreshAfterPromoOverlay() {
        // Sends the whole request again, so the new prices replace the old ones.
        requestSummary();
    }

    private void requestSummary() {
        PTProject project = CartManager.getInstance().getCurrentProject();
        JSONArray items = new JSONArray();
        try {
            // A null project adds no tile lines, but calendars can still be added.
            for (PTItem item : project == null ? new ArrayList<PTItem>() : project.items) {
                // Each tile line carries sku_id, type and qty.
                items.put(new JSONObject().put("sku_id", item.skuId).put("type", item.type).put("qty", item.quantity));
            }
            // the calendars the calendar designer's checkout put in the calendar cart: their size's code
            JSONArray calendars = CALPBCart.getInstance().cartItems;
            for (int i = 0; i < calendars.length(); i++) {
                JSONObject line = calendars.getJSONObject(i);
                // Each calendar line needs sku.code and qty; if either is missing, the
                // JSONException becomes an IllegalStateException.
                items.put(new JSONObject().put("sku_id", line.getJSONObject("sku").getString("code")).put("qty", line.getInt("qty")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Nothing is sent when there are no lines.
        if (items.length() == 0) {
            messageView.setText(R.string.cart_empty);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("items", items.toString());
        OrderApi.addSessionKeyIfHave(params);
        PromoOverlayManager overlay = PromoOverlayManager.getInstance();
        // The overlay is sent only if it exists, has not expired and is not disabled.
        if (overlay.hasPromoOverlay() && !overlay.isPromoExpired() && !overlay.promoDisabled) {
            params.put("promo_overlay", overlay.getPromoOverlay());
        }
        if (DeepLinkController.sharedController().hasDeepLink()) {
            params.put("promo_deeplink", DeepLinkController.sharedController().getDeepLink());
        }
        // The loading message shows until the reply arrives.
        messageView.setText(R.string.cart_loading);
        OrderApi.getsInstance().sendRequest(OrderApi.getMethodNameQueryMap(TutorialPopup.urlGetCartSummary()), params,
                new OrderApi.OrderCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The reply is stored in cartSummary even if the screen is finishing; only
                        // the display is skipped.
                        CartSummary.convertResponseToOrderInfo(response, cartSummary);
                        if (!isFinishing()) showSummary();
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        if (!isFinishing()) messageView.setText(R.string.cart_failed);
                    }
                });
    }

    private void showSummary() {
        messageView.setText(null);
        // Clears the earlier rows so a refresh does not add them twice.
        itemsView.removeAllViews();
        for (CartSummaryItem item : cartSummary.itemsList) {
            View row = getLayoutInflater().inflate(R.layout.item_shopping_cart, itemsView, false);
            ((TextView) row.findViewById(R.id.cart_item_caption)).setText(item.item_caption);
            TextView qty = row.findViewById(R.id.cart_item_qty);
            qty.setText(getString(R.string.cart_item_qty, item.item_count));
            // The quantity is hidden for lines whose show_qty is false.
            qty.setVisibility(item.show_qty ? View.VISIBLE : View.GONE);
            ((TextView) row.findViewById(R.id.cart_item_amount)).setText(PriceFormatter.formatPrice(item.item_amount));
            itemsView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((TextView) findViewById(R.id.cart_subtotal)).setText(getString(R.string.cart_subtotal, PriceFormatter.formatPrice(cartSummary.subtotalOrg)));
        float discount = CartSummary.getDiscount(cartSummary);
        TextView discountView = findViewById(R.id.cart_discount);
        discountView.setText(getString(R.string.cart_discount, PriceFormatter.formatPrice(discount)));
        // A discount below 0.005, such as 0.004, hides the discount row.
        discountView.setVisibility(discount >= 0.005f ? View.VISIBLE : View.GONE);
        String shippingName = cartSummary.shoppingCartShipping.shippingName;
        String shipping = PriceFormatter.formatPrice(cartSummary.shipping);
        ((TextView) findViewById(R.id.cart_shipping)).setText(TextUtils.isEmpty(shippingName)
                ? getString(R.string.cart_shipping, shipping) : shippingName + " " + shipping);
        ((TextView) findViewById(R.id.cart_tax)).setText(getString(R.string.cart_tax, PriceFormatter.formatPrice(cartSummary.tax)));
        ((TextView) findViewById(R.id.cart_total)).setText(getString(R.string.cart_total, PriceFormatter.formatPrice(cartSummary.grandtotal)));
    }
}
