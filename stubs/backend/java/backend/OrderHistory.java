package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the server's order history. app.place_order accepts a cart as the checkout sends it
 * (the cart summary's items, the ids of the photos uploaded through app.upload_image, the
 * customer's email) and keeps it as an order; customer.get_orders pages through a customer's
 * orders, newest first; customer.get_printable_thumbnail_photos answers an order's photos with
 * printable thumbnails, which it makes on the first request (until they are made it asks the app
 * to come back after next_request seconds). Photos and thumbnails are served at /files/.
 */
final class OrderHistory {
    /** The app's product type (and cart type) of tiles. */
    private static final int TILES = 8;
    private static final int PAGE = 10;
    private static final long DAY = 24 * 3600_000L;
    private static final Map<BackendServer, List<Order>> orders = new ConcurrentHashMap<>();

    private static final class Order {
        String id, email, key;
        long placed;
        final Map<String, JSONObject> styles = new LinkedHashMap<>();
        final Map<String, Integer> qty = new LinkedHashMap<>();
        final List<String> photos = new ArrayList<>();
        volatile List<String> thumbnails;
        boolean makingThumbnails;
    }

    private OrderHistory() {
    }

    static void register(BackendServer s) {
        orders.put(s, new ArrayList<>());
        s.handle("app.place_order", r -> placeOrder(s, r));
        s.handle("customer.get_orders", r -> getOrders(s, r));
        s.handle("customer.get_printable_thumbnail_photos", r -> thumbnails(s, r));
    }

    private static String fail(String message) throws Exception {
        return new JSONObject().put("result", false).put("message", message).toString();
    }

    private static String placeOrder(BackendServer s, BackendServer.Request r) throws Exception {
        JSONObject catalogue = new JSONObject(BackendServer.readData("catalogue.json"));
        List<Order> list = orders.get(s);
        Order order = new Order();
        order.email = r.param("email");
        JSONArray items = new JSONArray(r.params.getOrDefault("items", "[]"));
        JSONArray photoIds = new JSONArray(r.params.getOrDefault("photos", "[]"));
        if (order.email == null || items.length() == 0 || photoIds.length() == 0) return fail("an order needs an email, items and photos");
        for (int i = 0; i < items.length(); i++) {
            String sku = items.getJSONObject(i).getString("sku_id");
            JSONArray styles = catalogue.getJSONArray("styles");
            for (int k = 0; k < styles.length(); k++) {
                if (styles.getJSONObject(k).getString("style_code").equalsIgnoreCase(sku)) order.styles.put(sku, styles.getJSONObject(k));
            }
            if (!order.styles.containsKey(sku)) return fail("unknown sku " + sku);
            order.qty.merge(sku, items.getJSONObject(i).getInt("qty"), Integer::sum);
        }
        synchronized (list) {
            order.id = String.valueOf(100001 + list.size());
            order.key = Integer.toHexString((order.id + order.email).hashCode());
            order.placed = System.currentTimeMillis();
            for (int i = 0; i < photoIds.length(); i++) {
                String id = photoIds.getString(i);
                Path file;
                try (Stream<Path> stored = Files.list(UploadApi.folder(s))) {
                    file = stored.filter(p -> p.getFileName().toString().startsWith(id + "-")).findFirst().orElse(null);
                }
                if (file == null) return fail("photo " + id + " was not uploaded");
                String name = order.id + "/" + i + "-" + file.getFileName().toString().substring(id.length() + 1);
                s.servedFiles.put(name, Files.readAllBytes(file));
                order.photos.add(name);
            }
            list.add(order);
        }
        return new JSONObject().put("result", true).put("order_id", order.id).toString();
    }

    private static String lateness(long arrive, long now) {
        if (now <= arrive) return "Not Late";
        if (now <= arrive + 7 * DAY) return "Late";
        return now <= arrive + 60 * DAY ? "Very Late" : "Dormant";
    }

    private static JSONObject toJson(BackendServer s, Order o, long now) throws Exception {
        SimpleDateFormat date = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        long age = now - o.placed;
        String status = age < 3600_000L ? "auto_sending" : age < DAY ? "printing" : "shipped";
        long ship = o.placed + 3 * DAY, arrive = o.placed + 7 * DAY;
        JSONArray attempts = new JSONArray(), shipments = new JSONArray(), items = new JSONArray(), itemIds = new JSONArray();
        int n = 0;
        for (Map.Entry<String, JSONObject> style : o.styles.entrySet()) {
            n++;
            String itemId = o.id + "-" + n;
            items.put(new JSONObject().put("item_id", itemId));
            itemIds.put(itemId);
            attempts.put(new JSONObject().put("attempt_id", n).put("product_type_id", TILES).put("pack_type", 1)
                    .put("item_id", itemId).put("ship_key", "S" + n)
                    .put("product_name", style.getValue().getString("title") + " (" + o.qty.get(style.getKey()) + ")")
                    .put("thumbnail_url", s.fileUrl(o.photos.get(0))));
            String shipText = "Ships " + date.format(new Date(ship)), arriveText = "Arrives " + date.format(new Date(arrive));
            shipments.put(new JSONObject().put("product_type_id", TILES).put("attempt_id", n).put("ship_key", "S" + n)
                    .put("date_text", date.format(new Date(ship))).put("reprintable", "shipped".equals(status))
                    .put("delivery", new JSONObject().put("lateness", lateness(arrive, now))
                            .put("ship_text", shipText).put("pad_ship_text", shipText)
                            .put("arrive_text", arriveText).put("pad_arrive_text", arriveText)));
        }
        return new JSONObject().put("order_id", o.id).put("order_key", o.key).put("order_date", date.format(new Date(o.placed)))
                .put("status", status).put("link_type", 0).put("expired", false).put("item_based", true)
                .put("modifiable", "auto_sending".equals(status)).put("shipping_editable", !"shipped".equals(status))
                .put("address_editable", !"shipped".equals(status)).put("album_id", "order-" + o.id)
                .put("item_ids", itemIds.toString()).put("items", items).put("attempts", attempts).put("shipments", shipments);
    }

    /** A page of the customer's orders after last_order_id whose lateness is among those asked for. */
    private static String getOrders(BackendServer s, BackendServer.Request r) throws Exception {
        long now = System.currentTimeMillis();
        String asked = r.params.getOrDefault("lateness", "[]");
        List<JSONObject> found = new ArrayList<>();
        List<Order> list = orders.get(s);
        synchronized (list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Order o = list.get(i);
                if (!o.email.equalsIgnoreCase(String.valueOf(r.param("email")))) continue;
                JSONObject json = toJson(s, o, now);
                String lateness = json.getJSONArray("shipments").getJSONObject(0).getJSONObject("delivery").getString("lateness");
                if (asked.contains(JSONObject.quote(lateness))) found.add(json);
            }
        }
        int from = 0;
        String last = r.param("last_order_id");
        for (int i = 0; last != null && !last.isEmpty() && i < found.size(); i++) {
            if (found.get(i).getString("order_id").equals(last)) from = i + 1;
        }
        int to = Math.min(found.size(), from + PAGE);
        return new JSONObject().put("result", true).put("orders", new JSONArray(found.subList(from, to)))
                .put("totalLeft", found.size() - to).put("ts", now).toString();
    }

    private static String thumbnails(BackendServer s, BackendServer.Request r) throws Exception {
        Order order = null;
        for (Order o : orders.get(s)) {
            if (o.id.equals(r.param("order_id"))) order = o;
        }
        if (order == null) return fail("no order " + r.param("order_id"));
        if (order.thumbnails == null) {
            synchronized (order) {
                if (!order.makingThumbnails) {
                    order.makingThumbnails = true;
                    Order making = order;
                    new Thread(() -> makeThumbnails(s, making)).start();
                }
            }
            return new JSONObject().put("result", false).put("next_request", 1)
                    .put("title", "Preparing your photos").put("message", "Your printed photos will show in a moment.").toString();
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < order.photos.size(); i++) {
            list.put(new JSONObject().put("thumbnail_url", s.fileUrl(order.thumbnails.get(i))).put("url", s.fileUrl(order.photos.get(i))));
        }
        return new JSONObject().put("result", true).put("list", list).toString();
    }

    /** Scales each photo to fit 300 px into a PNG beside it. */
    private static void makeThumbnails(BackendServer s, Order order) {
        List<String> made = new ArrayList<>();
        try {
            for (String name : order.photos) {
                BufferedImage photo = ImageIO.read(new ByteArrayInputStream(s.servedFiles.get(name)));
                double scale = Math.min(1, 300.0 / Math.max(photo.getWidth(), photo.getHeight()));
                int w = Math.max(1, (int) (photo.getWidth() * scale)), h = Math.max(1, (int) (photo.getHeight() * scale));
                BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                thumb.getGraphics().drawImage(photo.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(thumb, "png", out);
                String thumbName = name + ".thumb.png";
                s.servedFiles.put(thumbName, out.toByteArray());
                made.add(thumbName);
            }
            order.thumbnails = made;
        } catch (Exception e) {
            synchronized (order) {
                order.makingThumbnails = false;
            }
        }
    }
}
