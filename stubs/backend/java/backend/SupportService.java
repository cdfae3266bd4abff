package backend;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Customer support: whether live chat takes the customers of the country sent
 * (app.get_livechat_info), from data/support.json; an accepting answer points at the chat page it
 * serves (data/livechat.html). The content check of a photo uploaded through app.upload_image
 * (app.identify_photo, by its guid): "porn" when the share of skin-toned pixels passes the limit
 * of data/support.json.
 */
final class SupportService {

    static void register(BackendServer server) {
        server.handle("app.get_livechat_info", r -> {
            JSONObject data = new JSONObject(BackendServer.readData("support.json"));
            JSONObject chat = data.getJSONObject("live_chat").optJSONObject(String.valueOf(r.params.get("country")));
            if (chat == null) {
                JSONObject closed = data.getJSONObject("closed");
                return new JSONObject().put("result", true).put("accept", false)
                        .put("title", closed.getString("title")).put("message", closed.getString("message")).toString();
            }
            server.servedFiles.put("livechat.html", BackendServer.readData("livechat.html").getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("result", true).put("accept", true)
                    .put("redirect_url", server.baseUrl() + chat.getString("redirect_url")).toString();
        });
        server.handle("app.identify_photo", r -> {
            String guid = r.params.get("guid");
            BufferedImage image = null;
            try (DirectoryStream<Path> files = Files.newDirectoryStream(UploadApi.folder(server), guid + "-*")) {
                for (Path file : files) image = ImageIO.read(file.toFile());
            }
            if (image == null) {
                return new JSONObject().put("result", false).put("error", "no photo " + guid).toString();
            }
            double limit = new JSONObject(BackendServer.readData("support.json")).getJSONObject("content_check").getDouble("skin_share_limit");
            double skin = skinShare(image);
            return new JSONObject().put("result", true).put("guid", guid).put("skin_share", skin).put("porn", skin > limit).toString();
        });
    }

    /** The share of pixels in the usual RGB skin-tone range. */
    private static double skinShare(BufferedImage image) {
        int skin = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y), r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 15) skin++;
            }
        }
        return skin / (double) (image.getWidth() * image.getHeight());
    }
}
