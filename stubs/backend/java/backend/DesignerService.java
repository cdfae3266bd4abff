package backend;

import org.json.JSONObject;

/**
 * The product designers' data: app.get_product_designer answers a product's designer data (its
 * templates, categories, pages, forms, SKUs and series) from data/designer.json, whose "files" (banners...)
 * it serves (a name ending in .png is served as a picture of its text); app.post_pcu_choice keeps what
 * users chose on post-checkout offers; app.get_image_preview draws a design's preview from its form
 * values, app.get_iseeme_preview a book design's cover and pages.
 */
final class DesignerService {

    private final JSONObject products;
    private final BackendServer server;

    private DesignerService(BackendServer server) throws Exception {
        this.server = server;
        JSONObject data = new JSONObject(BackendServer.readData("designer.json"));
        products = data.getJSONObject("products");
        JSONObject files = data.getJSONObject("files");
        for (String name : files.keySet()) server.servedFiles.put(name, name.endsWith(".png") ? picture(1, "#EEEEEE", files.getString(name)) : files.get(name).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static void register(BackendServer server) {
        try {
            DesignerService s = new DesignerService(server);
            server.handle("app.get_product_designer", s::designer);
            server.handle("app.post_pcu_choice", s::choice);
            server.handle("app.get_image_preview", s::imagePreview);
            server.handle("app.get_iseeme_preview", s::bookPreview);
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

    /** [pages] pages side by side (300x400 each) on [color], page N showing the Nth of [texts] (or the last). */
    private static byte[] picture(int pages, String color, String... texts) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300 * pages, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.decode(color));
        g.fillRect(0, 0, 300 * pages, 400);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < pages; i++) g.drawString(texts[Math.min(i, texts.length - 1)], 300 * i + 20, 200);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * A book design's preview for its form values, keyed by the SKU sent: the cover shows the values;
     * unless "partial", also the open-book background (spread) and the inside pages side by side, with
     * the pages and back cover its product's "book" settings show. An unknown SKU answers an error.
     */
    private String bookPreview(BackendServer.Request r) throws Exception {
        java.util.TreeMap<String, String> values = new java.util.TreeMap<>(r.params);
        for (String meta : new String[]{"method", "key", "sku", "partial"}) values.remove(meta);
        String sku = r.param("sku");
        JSONObject book = null;
        for (String code : products.keySet()) {
            JSONObject product = products.getJSONObject(code);
            org.json.JSONArray skus = product.getJSONObject("product").getJSONArray("skus");
            for (int i = 0; i < skus.length(); i++) if (product.has("book") && skus.getJSONObject(i).getString("key").equals(sku)) book = product.getJSONObject("book");
        }
        if (book == null) return new JSONObject().put("result", false).put("error", "no book for " + sku).toString();
        String id = Integer.toHexString((sku + values).hashCode());
        String text = String.join(" ", values.values());
        server.servedFiles.put("cover_" + id + ".png", picture(1, book.getString("color"), text));
        JSONObject preview = new JSONObject().put("cover", new JSONObject().put("url", server.fileUrl("cover_" + id + ".png")));
        if (!"true".equals(r.param("partial"))) {
            int count = book.getInt("page_count");
            String[] pages = new String[count];
            for (int i = 0; i < count; i++) pages[i] = "Page " + (i + 1) + ": " + text;
            server.servedFiles.put("spread_" + id + ".png", picture(2, "#FFFFFF", ""));
            server.servedFiles.put("inside_" + id + ".png", picture(count, "#FFFFFF", pages));
            preview.put("spread", new JSONObject().put("url", server.fileUrl("spread_" + id + ".png")))
                .put("inside", new JSONObject().put("url", server.fileUrl("inside_" + id + ".png")).put("page_count", count))
                .put("show_page", book.getJSONArray("show_page")).put("show_back_page", book.optBoolean("show_back_page"));
        }
        return new JSONObject().put("result", true).put("data", new JSONObject().put(sku, preview)).toString();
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
