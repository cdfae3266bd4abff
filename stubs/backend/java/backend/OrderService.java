package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the server's order API: the price table, the style list and the cart summary,
 * computed from the catalogue (data/catalogue.json) and what the request sends (items and
 * quantities, promo overlay, deep-link token or promo code).
 */
final class OrderService {

    private OrderService() {
    }

    static void register(BackendServer s) {
        s.handle("app.get_price_table", OrderService::priceTable);
        s.handle("app.get_select_style", OrderService::selectStyle);
        s.handle("app.get_cart_summary", OrderService::cartSummary);
    }

    private static JSONObject catalogue() throws Exception {
        return new JSONObject(BackendServer.readData("catalogue.json"));
    }

    /** The promo the request names, as {type, code, rate, description}; null when none is known. */
    private static JSONObject promo(BackendServer.Request r, JSONObject cat) throws Exception {
        String[][] sent = {{"overlay", r.param("promo_overlay")}, {"deeplink", r.param("promo_deeplink")}, {"user", r.param("promo_code")}};
        for (String[] kind : sent) {
            if (kind[1] == null) continue;
            JSONObject p = cat.getJSONObject("promos").optJSONObject(kind[1].toUpperCase());
            if (p != null) {
                return new JSONObject(p.toString()).put("type", kind[0]).put("code", kind[1]);
            }
        }
        return null;
    }

    private static double rate(JSONObject promo) {
        return promo == null ? 0 : promo.optDouble("rate");
    }

    private static double cents(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static JSONObject style(JSONObject cat, String code) throws Exception {
        JSONArray styles = cat.getJSONArray("styles");
        for (int i = 0; i < styles.length(); i++) {
            if (styles.getJSONObject(i).getString("style_code").equalsIgnoreCase(code)) return styles.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject materialsAt(JSONObject style, double rate) throws Exception {
        JSONObject materials = new JSONObject(style.getJSONObject("materials").toString());
        for (Iterator<String> names = materials.keys(); names.hasNext(); ) {
            JSONArray tiers = materials.getJSONObject(names.next()).getJSONArray("items");
            for (int i = 0; i < tiers.length(); i++) {
                JSONObject tier = tiers.getJSONObject(i);
                double list = tier.getDouble("price");
                tier.put("origin_price", list).put("price", cents(list * (1 - rate)));
            }
        }
        return materials;
    }

    private static String priceTable(BackendServer.Request r) throws Exception {
        JSONObject cat = catalogue();
        double rate = rate(promo(r, cat));
        JSONObject offered = new JSONObject(), full = new JSONObject(), sizes = new JSONObject();
        JSONArray styles = cat.getJSONArray("styles");
        for (int i = 0; i < styles.length(); i++) {
            JSONObject style = styles.getJSONObject(i);
            String code = style.getString("style_code");
            full.put(code, materialsAt(style, 0));
            sizes.put(code, style.getString("size"));
            if (style.optBoolean("offered")) offered.put(code, materialsAt(style, rate));
        }
        return new JSONObject().put("result", true).put("price_table", offered).put("full_price_table", full)
                .put("sku_sizes", sizes).toString();
    }

    /** The lowest price of a style: its cheapest material's first tier. */
    private static double fromPrice(JSONObject style) throws Exception {
        double min = Double.MAX_VALUE;
        JSONObject materials = style.getJSONObject("materials");
        for (Iterator<String> names = materials.keys(); names.hasNext(); ) {
            min = Math.min(min, materials.getJSONObject(names.next()).getJSONArray("items").getJSONObject(0).getDouble("price"));
        }
        return min;
    }

    private static String selectStyle(BackendServer.Request r) throws Exception {
        JSONObject cat = catalogue();
        double rate = rate(promo(r, cat));
        JSONArray out = new JSONArray();
        JSONArray styles = cat.getJSONArray("styles");
        for (int i = 0; i < styles.length(); i++) {
            JSONObject style = styles.getJSONObject(i);
            if (!style.optBoolean("offered")) continue;
            double list = fromPrice(style);
            out.put(new JSONObject().put("option_id", style.getString("style_code")).put("sku_id", style.getString("style_code"))
                    .put("title", style.getString("title")).put("desc", style.getString("desc"))
                    .put("finish", style.getString("finish")).put("is_default", style.optBoolean("is_default"))
                    .put("price_symbol", cat.getString("currency")).put("price_desc", "from")
                    .put("price", String.format("%.2f", cents(list * (1 - rate))))
                    .put("origin_price", String.format("%.2f", list)));
        }
        return new JSONObject().put("result", true).put("styles", out).toString();
    }

    /**
     * Items are [{sku_id, type, qty}] (a calendar's has no type: its style's one material). A tile's price is the tier its style's total quantity
     * falls in; the promo takes its rate off every line; tax is on the subtotal; shipping is free
     * from a subtotal on.
     */
    private static String cartSummary(BackendServer.Request r) throws Exception {
        JSONObject cat = catalogue();
        JSONObject promo = promo(r, cat);
        double rate = rate(promo);
        String itemsText = r.param("items");
        if (itemsText == null) throw new IllegalArgumentException("no items");
        JSONArray items = new JSONArray(itemsText);
        Map<String, Integer> qtyByStyle = new HashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            qtyByStyle.merge(item.getString("sku_id").toLowerCase(), item.getInt("qty"), Integer::sum);
        }
        JSONArray lines = new JSONArray();
        double subtotalOrg = 0, subtotal = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject style = style(cat, item.getString("sku_id"));
            if (style == null) throw new IllegalArgumentException("unknown sku " + item.getString("sku_id"));
            JSONObject materials = style.getJSONObject("materials");
            String type = item.optString("type");
            JSONObject material = materials.optJSONObject(type);
            if (material == null) {
                Iterator<String> names = materials.keys();
                type = names.next();
                material = materials.getJSONObject(type);
            }
            int qty = item.getInt("qty");
            int styleQty = qtyByStyle.get(item.getString("sku_id").toLowerCase());
            double unit = 0;
            JSONArray tiers = material.getJSONArray("items");
            for (int t = 0; t < tiers.length(); t++) {
                JSONObject tier = tiers.getJSONObject(t);
                if (styleQty >= tier.getInt("lowNum") && styleQty <= tier.getInt("highNum")) unit = tier.getDouble("price");
            }
            double amount = cents(unit * qty);
            double discountPrice = cents(unit * (1 - rate));
            double discountAmount = cents(discountPrice * qty);
            subtotalOrg += amount;
            subtotal += discountAmount;
            lines.put(new JSONObject().put("qty", qty).put("price", unit).put("amount", amount)
                    .put("price_without_code", unit).put("discount_price", discountPrice)
                    .put("discount_amount", discountAmount).put("voucher", cents(amount - discountAmount))
                    .put("caption", style.getString("title") + " - " + material.getString("caption"))
                    .put("product_type_id", style.getString("style_code")));
        }
        subtotalOrg = cents(subtotalOrg);
        subtotal = cents(subtotal);
        double taxRate = cat.getDouble("tax_rate");
        double freeFrom = cat.getDouble("free_shipping_from");
        double shippingOrg = subtotalOrg >= freeFrom ? 0 : cat.getDouble("shipping");
        double shipping = subtotal >= freeFrom ? 0 : cat.getDouble("shipping");
        double taxOrg = cents(subtotalOrg * taxRate);
        double tax = cents(subtotal * taxRate);
        JSONObject info = new JSONObject().put("orderID", "").put("items", lines)
                .put("subtotal_without_code", subtotalOrg).put("subtotal", subtotal)
                .put("shipping_without_code", shippingOrg).put("shipping", shipping)
                .put("tax_without_code", taxOrg).put("tax", tax)
                .put("voucher", cents(subtotalOrg - subtotal)).put("total", cents(subtotal + shipping + tax))
                .put("stored_credits", 0).put("stored_credits_discount", 0)
                .put("shipping_name", "Standard");
        if (promo != null) {
            info.put("promoType", promo.getString("type")).put("promoCode", promo.getString("code"))
                    .put("promo_description", promo.getString("description"));
        }
        return new JSONObject().put("result", true).put("orderInfo", info).toString();
    }
}
