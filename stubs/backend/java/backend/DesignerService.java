package backend;

import org.json.JSONObject;

/**
 * The product designers' data: app.get_product_designer answers a product's designer data (its
 * templates, categories, pages, forms and SKUs) from data/designer.json.
 */
final class DesignerService {

    private final JSONObject products;

    private DesignerService() throws Exception {
        products = new JSONObject(BackendServer.readData("designer.json")).getJSONObject("products");
    }

    static void register(BackendServer server) {
        try {
            DesignerService s = new DesignerService();
            server.handle("app.get_product_designer", s::designer);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String designer(BackendServer.Request r) throws Exception {
        JSONObject product = products.optJSONObject(String.valueOf(r.param("product_code")));
        if (product == null) {
            return new JSONObject().put("result", false).put("error", "no such product").toString();
        }
        return new JSONObject().put("result", true).put("data", product).toString();
    }
}
