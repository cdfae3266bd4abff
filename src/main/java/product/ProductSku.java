/*
 * Holds one calendar size read from a SKU entry of the product config and writes it back under the
 * same keys. Absent keys fall back: the product key to the code, the price to 0, the month count
 * to 12 and the page count to the month count.
 */
package product;

import org.json.JSONObject;

import java.io.Serializable;

/** One size of the calendar product: its code, price, months and the photos it takes. */
public class ProductSku implements Serializable {
    public String code;
    public String productKey;
    public float price;
    public int monthCount;
    public int pageCount;

    public static ProductSku fromJson(JSONObject json) {
        ProductSku sku = new ProductSku();
        sku.code = json.optString("code");
        sku.productKey = json.optString("product_key", sku.code);
        sku.price = (float) json.optDouble("price", 0);
        sku.monthCount = json.optInt("month_count", 12);
        // For example, an entry with month_count 13 and no page_count gets 13 pages.
        sku.pageCount = json.optInt("page_count", sku.monthCount);
        return sku;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("code", code).put("product_key", productKey).put("price", price)
                    .put("month_count", monthCount).put("page_count", pageCount);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
