package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stands for the photo clouds' APIs (Dropbox, Google Photos and Drive, Facebook, Instagram,
 * OneDrive) and the app's own photo albums: one library, data/cloud.json (its albums and photos, and
 * each cloud's account), answered in the shape each API has, under a path prefix of its own that the
 * app's client for that cloud is pointed at. Photos are served as small PNGs at /files/.
 * A cloud's token is the one its account holds; a request with another gets 401.
 */
public final class CloudService {
    private static final Map<BackendServer, Integer> urlVersions = new ConcurrentHashMap<>();

    private CloudService() {
    }

    static void register(BackendServer server) {
        server.handlePrefix("/2/", request -> dropbox(server, request));
        server.handle("photo.get_album_list", request -> ownAlbums(server, request));
        server.handle("photo.get_album_info", request -> ownPhotos(server, request));
    }

    // The app's own photo albums (its method API): the signed-in user's by session key, paged by offset and limit.

    private static String ownAlbums(BackendServer server, BackendServer.Request request) throws Exception {
        if (!account("jallator").getString("key").equals(request.param("key"))) return notSignedIn();
        JSONArray albums = new JSONArray();
        for (JSONObject album : page(albums(), request)) {
            List<JSONObject> photos = photos(album, true);
            String cover = imageUrl(server, "own", photos.get(0));
            albums.put(new JSONObject().put("album_id", album.getString("id")).put("name", album.getString("name")).put("count", photos.size())
                    .put("cover", new JSONObject().put("url", cover).put("sizes", new JSONObject().put("s", new JSONObject().put("url", cover)))));
        }
        return new JSONObject().put("result", true).put("albums", albums).toString();
    }

    private static String ownPhotos(BackendServer server, BackendServer.Request request) throws Exception {
        if (!account("jallator").getString("key").equals(request.param("key"))) return notSignedIn();
        JSONArray photos = new JSONArray();
        for (JSONObject album : albums()) {
            if (!album.getString("id").equals(request.param("album_id"))) continue;
            for (JSONObject photo : page(photos(album, true), request)) {
                String url = imageUrl(server, "own", photo);
                JSONObject size = new JSONObject().put("url", url).put("width", photo.getInt("width")).put("height", photo.getInt("height"));
                photos.put(new JSONObject().put("id", "own-" + photo.getString("id")).put("url", url)
                        .put("photo_fmt", photo.getString("name").substring(photo.getString("name").lastIndexOf('.') + 1))
                        .put("width", photo.getInt("width")).put("height", photo.getInt("height")).put("date", photo.getString("taken"))
                        .put("sizes", new JSONObject().put("s", size).put("ms", size).put("m", size)));
            }
        }
        return new JSONObject().put("result", true).put("photos", photos).toString();
    }

    private static String notSignedIn() throws Exception {
        return new JSONObject().put("result", false).put("message", "not signed in").toString();
    }

    private static List<JSONObject> page(List<JSONObject> all, BackendServer.Request request) {
        int offset = Integer.parseInt(request.params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(request.params.getOrDefault("limit", "100"));
        return all.subList(Math.min(offset, all.size()), Math.min(all.size(), offset + limit));
    }

    static JSONObject data() throws Exception {
        return new JSONObject(BackendServer.readData("cloud.json"));
    }

    static JSONObject account(String cloud) throws Exception {
        return data().getJSONObject("accounts").getJSONObject(cloud);
    }

    static List<JSONObject> albums() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray albums = data().getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) list.add(albums.getJSONObject(i));
        return list;
    }

    static List<JSONObject> photos(JSONObject album, boolean imagesOnly) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray photos = album.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            if (!imagesOnly || photo.has("width")) list.add(photo);
        }
        return list;
    }

    /** A URL serving the photo's image; it changes (and the old one stops answering) after {@link #expireUrls}. */
    static String imageUrl(BackendServer server, String cloud, JSONObject photo) throws Exception {
        String name = cloud + "-" + photo.getString("id") + "-v" + urlVersions.getOrDefault(server, 1) + ".png";
        if (!server.servedFiles.containsKey(name)) {
            BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, new Color(photo.getString("id").hashCode() & 0xffffff).getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            server.servedFiles.put(name, out.toByteArray());
        }
        return server.fileUrl(name);
    }

    /** A test's own call: the photo URLs handed out so far stop answering, as a cloud's expire. */
    public static void expireUrls(BackendServer server) {
        server.servedFiles.keySet().removeIf(name -> name.matches(".*-v\\d+\\.png"));
        urlVersions.merge(server, 1, Integer::sum);
    }

    static void requireBearer(BackendServer.Request request, String token) throws Exception {
        List<String> auth = request.headers.get("Authorization");
        if (auth == null || !auth.contains("Bearer " + token)) {
            throw new BackendServer.HttpError(401, new JSONObject().put("error_summary", "invalid_access_token/")
                    .put("error", new JSONObject().put(".tag", "invalid_access_token")).toString());
        }
    }

    // Dropbox API v2 (RPC: a JSON body naming the path): albums are folders of the root.

    private static String dropbox(BackendServer server, BackendServer.Request request) throws Exception {
        requireBearer(request, account("dropbox").getString("access_token"));
        JSONObject arg = request.body.length == 0 ? new JSONObject() : new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        switch (request.path) {
            case "/2/files/list_folder":
                return dropboxPage(server, arg.optString("path"), arg.optBoolean("recursive"), 0, arg.optInt("limit", 100));
            case "/2/files/list_folder/continue": {
                String[] cursor = arg.getString("cursor").split("\\|");
                return dropboxPage(server, cursor[0], Boolean.parseBoolean(cursor[1]), Integer.parseInt(cursor[2]), Integer.parseInt(cursor[3]));
            }
            case "/2/files/get_temporary_link": {
                for (JSONObject album : albums()) {
                    for (JSONObject photo : photos(album, false)) {
                        JSONObject entry = dropboxFile(album, photo);
                        if (entry.getString("path_lower").equals(arg.getString("path").toLowerCase())) {
                            return new JSONObject().put("metadata", entry).put("link", imageUrl(server, "dropbox", photo)).toString();
                        }
                    }
                }
                throw new BackendServer.HttpError(409, new JSONObject().put("error_summary", "path/not_found/")
                        .put("error", new JSONObject().put(".tag", "path").put("path", new JSONObject().put(".tag", "not_found"))).toString());
            }
            case "/2/auth/token/revoke":
                return "null";
            default:
                throw new BackendServer.HttpError(404, "{}");
        }
    }

    private static String dropboxPage(BackendServer server, String path, boolean recursive, int offset, int limit) throws Exception {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject album : albums()) {
            String folder = "/" + album.getString("name").toLowerCase();
            if (path.isEmpty()) {
                entries.add(new JSONObject().put(".tag", "folder").put("name", album.getString("name")).put("id", "id:" + album.getString("id"))
                        .put("path_lower", folder).put("path_display", "/" + album.getString("name")));
            }
            if ((path.isEmpty() && recursive) || path.equalsIgnoreCase(folder)) {
                for (JSONObject photo : photos(album, false)) entries.add(dropboxFile(album, photo));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(entries.size(), offset + limit); i++) page.put(entries.get(i));
        boolean more = offset + limit < entries.size();
        return new JSONObject().put("entries", page).put("has_more", more)
                .put("cursor", path + "|" + recursive + "|" + (offset + limit) + "|" + limit).toString();
    }

    private static JSONObject dropboxFile(JSONObject album, JSONObject photo) throws Exception {
        String path = "/" + album.getString("name") + "/" + photo.getString("name");
        String time = photo.optString("taken", "2021-01-01T00:00:00") + "Z";
        return new JSONObject().put(".tag", "file").put("name", photo.getString("name")).put("id", "id:" + photo.getString("id"))
                .put("path_lower", path.toLowerCase()).put("path_display", path).put("client_modified", time).put("server_modified", time)
                .put("rev", "015f00000000" + Integer.toHexString(photo.getString("id").length())).put("size", 2048)
                .put("content_hash", String.format("%064x", photo.getString("id").hashCode() & 0xffffffffL));
    }
}
