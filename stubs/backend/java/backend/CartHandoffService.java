/*
 * Carts live only in this in-memory map, one per site id, so a new upload replaces the previous
 * cart and a download leaves it in place.
 */
package backend;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cart hand-off between the sister apps: app.upload_cartpca keeps the cart (package_data) sent
 * for a site (to_site_id); app.download_cartpca answers the last one kept for that site.
 */
final class CartHandoffService {

    private final Map<String, String> carts = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        CartHandoffService s = new CartHandoffService();
        server.handle("app.upload_cartpca", s::upload);
        server.handle("app.download_cartpca", s::download);
    }

    private String upload(BackendServer.Request r) throws Exception {
        String data = r.param("package_data");
        if (data == null || r.param("to_site_id") == null) {
            return new JSONObject().put("result", false).put("error", "package_data and to_site_id are required").toString();
        }
        carts.put(r.param("to_site_id"), new JSONObject(data).toString());
        return new JSONObject().put("result", true).toString();
    }

    private String download(BackendServer.Request r) throws Exception {
        String data = carts.get(String.valueOf(r.param("to_site_id")));
        if (data == null) {
            return new JSONObject().put("result", false).put("error", "no cart for this site").toString();
        }
        return new JSONObject().put("result", true).put("package_data", new JSONObject(data)).toString();
    }
}
