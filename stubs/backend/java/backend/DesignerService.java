package backend;

import org.json.JSONObject;

/**
 * The product designers' data: app.get_product_designer answers a product's designer data (its
 * templates, categories, pages, forms and SKUs) from data/designer.json, whose "files" (banners...)
 * it serves; app.post_pcu_choice keeps what users chose on post-checkout offers; app.get_image_preview
 * draws a design's preview from its form values.
 */
final class DesignerService {

    private final JSONObject products;
    private final BackendServer server;

    private DesignerService(BackendServer server) throws Exception {
        this.server = server;
        JSONObject data = new JSONObject(BackendServer.readData("designer.json"));
        products = data.getJSONObject("products");
        JSONObject files = data.getJSONObject("files");
        for (String name : files.keySet()) server.servedFiles.put(name, files.get(name).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static void register(BackendServer server) {
        try {
            DesignerService s = new DesignerService(server);
            server.handle("app.get_product_designer", s::designer);
            server.handle("app.post_pcu_choice", s::choice);
            server.handle("app.get_image_preview", s::imagePreview);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What users chose on offers, in order: "CHOICE_ID CHOICE". */
    final java.util.List<String> choices = new java.util.concurrent.CopyOnWriteArrayList<>();

    private String choice(BackendServer.Request r) throws Exception {
        choices.add(r.param("choice_id") + " " + r.param("choice"));
        return new JSONObject().put("result", true).toString();
    }

    /**
     * A preview picture of a design's form values: the values' text on the chosen background colour
     * (background_color), served as a PNG file named for the values.
     */
    private String imagePreview(BackendServer.Request r) throws Exception {
        java.util.TreeMap<String, String> values = new java.util.TreeMap<>(r.params);
        values.remove("method");
        values.remove("key");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        String background = values.getOrDefault("background_color", "#FFFFFF");
        g.setColor(java.awt.Color.decode(background.startsWith("#") ? background : "#FFFFFF"));
        g.fillRect(0, 0, 300, 200);
        g.setColor(java.awt.Color.BLACK);
        g.drawString(String.valueOf(values.get("name")), 20, 100);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        String name = "preview_" + Integer.toHexString(values.toString().hashCode()) + ".png";
        server.servedFiles.put(name, png.toByteArray());
        return new JSONObject().put("result", true).put("data", new JSONObject().put("preview_url", server.fileUrl(name))).toString();
    }

    private String designer(BackendServer.Request r) throws Exception {
        JSONObject product = products.optJSONObject(String.valueOf(r.param("product_code")));
        if (product == null) {
            return new JSONObject().put("result", false).put("error", "no such product").toString();
        }
        // addresses in the data name this server's own files as "{files}NAME"
        return new JSONObject().put("result", true).put("data", new JSONObject(product.toString().replace("{files}", server.fileUrl("")))).toString();
    }
}
