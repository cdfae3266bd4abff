/*
 * Places an order with the backend replacement over HTTP. For each size it draws a PNG and uploads
 * it to app.upload_image under a fresh id. It then posts app.place_order with the email, one
 * pt_8x8 line of type black and the uploaded ids as a JSON array, and returns the order_id field
 * of the reply. All requests share one OkHttpClient.
 */
package com.alnoro.jallator.workflow.pages.account;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Places an order with the backend replacement as the checkout would: uploads its photos, then sends the cart. */
public final class PlacedOrders {
    /**
     * One client serves every request from every caller.
     */
    private static final OkHttpClient http = new OkHttpClient();

    /** Uploads one w x h photo per size, then orders qty tiles of pt_8x8 for email; answers the order id. */
    public static String place(BackendServer server, String email, int qty, int... sizes) throws Exception {
        StringBuilder ids = new StringBuilder("[");
        for (int i = 0; i < sizes.length; i++) {
            // Height is three quarters of the width, so size 800 gives an 800x600 image with an
            // orange square of 400x400 in the top-left corner.
            BufferedImage image = new BufferedImage(sizes[i], sizes[i] * 3 / 4, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(Color.ORANGE);
            g.fillRect(0, 0, sizes[i] / 2, sizes[i] / 2);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // The email's hash plus the current nanoTime gives each upload its own id, even when
            // the same email orders again in the same run.
            String id = email.hashCode() + "-" + System.nanoTime();
            post(server, "app.upload_image", new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("photoID", id)
                    .addFormDataPart("file", "photo" + i + ".png", RequestBody.create(png.toByteArray(), MediaType.get("image/png"))).build());
            // Ids are joined by hand into a JSON array, such as ["a","b"]; with no sizes it
            // becomes "[]" once the closing bracket is added below.
            ids.append(i == 0 ? "" : ",").append('"').append(id).append('"');
        }
        String reply = post(server, "app.place_order", new FormBody.Builder().add("email", email)
                .add("items", "[{\"sku_id\":\"pt_8x8\",\"type\":\"black\",\"qty\":" + qty + "}]").add("photos", ids + "]").build());
        return new org.json.JSONObject(reply).getString("order_id");
    }

    private static String post(BackendServer server, String method, RequestBody body) throws Exception {
        // Try-with-resources closes the response once its body has been read as a string.
        try (Response response = http.newCall(new Request.Builder().url(server.baseUrl() + "/api/" + method).post(body).build()).execute()) {
            return response.body().string();
        }
    }
}
