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
    /** The Google access token the server last issued (sign-in or refresh); only it is accepted. */
    private static final Map<BackendServer, String> googleTokens = new ConcurrentHashMap<>();

    private CloudService() {
    }

    static void register(BackendServer server) {
        server.handlePrefix("/2/", request -> dropbox(server, request));
        server.handlePrefix("/google/", request -> googleToken(server, request));
        server.handlePrefix("/googlephotos/", request -> googlePhotos(server, request));
        server.handlePrefix("/drive/", request -> drive(server, request));
        server.handlePrefix("/onedrive/", request -> oneDrive(server, request));
        server.handlePrefix("/graph/", request -> facebook(server, request));
        for (String prefix : new String[]{"/oauth/", "/access_token", "/refresh_access_token", "/me/", "/ig-"}) {
            server.handlePrefix(prefix, request -> instagram(server, request));
        }
        server.handle("photo.get_album_list", request -> ownAlbums(server, request));
        server.handle("google.get_access_token", request -> appGoogleToken(server, request));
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
        if (token == null || auth == null || !auth.contains("Bearer " + token)) {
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

    // Google sign-in (token endpoint, user info), Photos Library API, Drive API v3.

    private static String googleToken(BackendServer server, BackendServer.Request request) throws Exception {
        JSONObject account = account("google");
        if (request.path.endsWith("/userinfo")) {
            if (!request.param("access_token").equals(googleTokens.get(server))) throw new BackendServer.HttpError(401, "{}");
            return new JSONObject().put("id", account.getString("id")).put("email", account.getString("email")).put("name", account.getString("name"))
                    .put("given_name", account.getString("name").split(" ")[0]).put("family_name", account.getString("name").split(" ")[1])
                    .put("locale", "en").put("picture", server.fileUrl("avatar.png")).put("verified_email", true).toString();
        }
        boolean refresh = "refresh_token".equals(request.param("grant_type"));
        if (refresh ? !account.getString("refresh_token").equals(request.param("refresh_token"))
                : !account.getString("code").equals(request.param("code")) || !account.getString("client_id").equals(request.param("client_id"))) {
            throw new BackendServer.HttpError(400, new JSONObject().put("error", "invalid_grant").toString());
        }
        String token = refresh ? account.getString("access_token") + "-" + System.nanoTime() : account.getString("access_token");
        googleTokens.put(server, token);
        JSONObject reply = new JSONObject().put("access_token", token).put("expires_in", account.getInt("expires_in")).put("token_type", "Bearer")
                .put("scope", "https://www.googleapis.com/auth/photoslibrary.readonly https://www.googleapis.com/auth/drive.readonly");
        return (refresh ? reply : reply.put("refresh_token", account.getString("refresh_token"))).toString();
    }

    /** The app server's own trade of a Google sign-in's code (or refresh token) for tokens, in its answer shape. */
    private static String appGoogleToken(BackendServer server, BackendServer.Request request) throws Exception {
        JSONObject account = account("google");
        boolean refresh = "refresh_token".equals(request.param("grant_type"));
        if (refresh ? !account.getString("refresh_token").equals(request.param("refresh_token")) : !account.getString("code").equals(request.param("code"))) {
            return new JSONObject().put("result", false).put("message", "invalid_grant").toString();
        }
        String token = refresh ? account.getString("access_token") + "-" + System.nanoTime() : account.getString("access_token");
        googleTokens.put(server, token);
        return new JSONObject().put("result", true).put("jsonObj", new JSONObject().put("access_token", token).put("token_type", "Bearer")
                .put("expires_in", account.getInt("expires_in")).put("refresh_token", account.getString("refresh_token"))).toString();
    }

    /** A test's own call: the Google account's current token stops being accepted, as it would on expiry. */
    public static void expireGoogleToken(BackendServer server) {
        googleTokens.remove(server);
    }

    private static String googlePhotos(BackendServer server, BackendServer.Request request) throws Exception {
        requireBearer(request, googleTokens.get(server));
        String path = request.path.substring("/googlephotos/v1/".length());
        List<JSONObject[]> items = new ArrayList<>();
        for (JSONObject album : albums()) {
            for (JSONObject photo : photos(album, true)) items.add(new JSONObject[]{album, photo});
        }
        if (path.equals("albums") || path.equals("sharedAlbums")) {
            JSONArray albums = new JSONArray();
            if (path.equals("albums")) for (JSONObject album : albums()) albums.put(googleAlbum(server, album));
            return new JSONObject().put(path, albums).toString();
        }
        if (path.startsWith("albums/")) {
            for (JSONObject album : albums()) if (("ga-" + album.getString("id")).equals(path.substring(7))) return googleAlbum(server, album).toString();
            throw new BackendServer.HttpError(404, "{}");
        }
        if (path.equals("mediaItems:batchGet")) {
            JSONArray results = new JSONArray();
            for (String id : request.param("mediaItemIds").split(",")) {
                for (JSONObject[] item : items) {
                    if (("gp-" + item[1].getString("id")).equals(id)) results.put(new JSONObject().put("mediaItem", googleItem(server, item[1])));
                }
            }
            return new JSONObject().put("mediaItemResults", results).toString();
        }
        if (path.startsWith("mediaItems/")) {
            for (JSONObject[] item : items) if (("gp-" + item[1].getString("id")).equals(path.substring(11))) return googleItem(server, item[1]).toString();
            throw new BackendServer.HttpError(404, "{}");
        }
        JSONObject search = path.equals("mediaItems:search") ? new JSONObject(new String(request.body, StandardCharsets.UTF_8)) : new JSONObject();
        JSONObject filters = search.optJSONObject("filters");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject[] item : items) {
            JSONObject photo = item[1];
            String categories = photo.optJSONArray("categories") == null ? "" : photo.getJSONArray("categories").toString();
            boolean match;
            if (path.equals("mediaItems:keywordSearch")) {
                String query = request.param("query").toUpperCase();
                match = photo.getString("name").toUpperCase().contains(query) || categories.contains(query);
            } else if (search.has("albumId")) {
                match = search.getString("albumId").equals("ga-" + item[0].getString("id"));
            } else if (filters != null && filters.has("featureFilter")) {
                match = photo.optBoolean("favorite");
            } else if (filters != null && filters.has("contentFilter")) {
                match = categories.contains(filters.getJSONObject("contentFilter").getJSONArray("includedContentCategories").getString(0));
            } else if (filters != null && filters.has("dateFilter")) {
                JSONObject date = filters.getJSONObject("dateFilter").getJSONArray("dates").getJSONObject(0);
                String taken = photo.getString("taken");
                match = taken.startsWith(String.valueOf(date.getInt("year")))
                        && (date.getInt("month") == 0 || Integer.parseInt(taken.substring(5, 7)) == date.getInt("month"));
            } else {
                match = true;
            }
            if (match) found.add(photo);
        }
        int offset = search.has("pageToken") ? Integer.parseInt(search.getString("pageToken"))
                : request.param("pageToken") == null ? 0 : Integer.parseInt(request.param("pageToken"));
        int size = search.has("pageSize") ? search.getInt("pageSize") : request.param("pageSize") == null ? 25 : Integer.parseInt(request.param("pageSize"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + size); i++) page.put(googleItem(server, found.get(i)));
        JSONObject reply = new JSONObject().put("mediaItems", page);
        if (offset + size < found.size()) reply.put("nextPageToken", String.valueOf(offset + size));
        return reply.toString();
    }

    private static JSONObject googleAlbum(BackendServer server, JSONObject album) throws Exception {
        List<JSONObject> photos = photos(album, true);
        String base = imageUrl(server, "google", photos.get(0));
        return new JSONObject().put("id", "ga-" + album.getString("id")).put("title", album.getString("name"))
                .put("mediaItemsCount", String.valueOf(photos.size())).put("coverPhotoBaseUrl", base)
                .put("coverPhotoMediaItemId", "gp-" + photos.get(0).getString("id"));
    }

    private static JSONObject googleItem(BackendServer server, JSONObject photo) throws Exception {
        String name = photo.getString("name");
        return new JSONObject().put("id", "gp-" + photo.getString("id")).put("filename", name)
                .put("baseUrl", imageUrl(server, "google", photo)).put("mimeType", "image/" + (name.endsWith(".png") ? "png" : "jpeg"))
                .put("mediaMetadata", new JSONObject().put("creationTime", photo.getString("taken") + "Z")
                        .put("width", String.valueOf(photo.getInt("width"))).put("height", String.valueOf(photo.getInt("height")))
                        .put("photo", new JSONObject()));
    }

    private static String drive(BackendServer server, BackendServer.Request request) throws Exception {
        requireBearer(request, googleTokens.get(server));
        String prefix = "/drive/drive/v3/files";
        JSONArray files = new JSONArray();
        String parent = request.param("q") == null ? null : request.param("q").split("'")[1];
        for (JSONObject album : albums()) {
            JSONObject folder = new JSONObject().put("id", "folder-" + album.getString("id")).put("name", album.getString("name"))
                    .put("mimeType", "application/vnd.google-apps.folder");
            if ("root".equals(parent)) files.put(folder);
            if (request.path.equals(prefix + "/" + folder.getString("id"))) return folder.toString();
            for (JSONObject photo : photos(album, false)) {
                String name = photo.getString("name");
                JSONObject file = new JSONObject().put("id", "drive-" + photo.getString("id")).put("name", name)
                        .put("mimeType", photo.has("width") ? "image/" + (name.endsWith(".png") ? "png" : "jpeg") : "text/plain")
                        .put("createdTime", photo.optString("taken", "2021-01-01T00:00:00") + "Z").put("size", "2048");
                if (photo.has("width")) {
                    file.put("thumbnailLink", imageUrl(server, "drive", photo)).put("webContentLink", imageUrl(server, "drive", photo))
                            .put("imageMediaMetadata", new JSONObject().put("width", photo.getInt("width")).put("height", photo.getInt("height")));
                }
                if (folder.getString("id").equals(parent)) files.put(file);
                if (request.path.equals(prefix + "/" + file.getString("id"))) return file.toString();
            }
        }
        if (!request.path.equals(prefix)) throw new BackendServer.HttpError(404, "{}");
        return new JSONObject().put("files", files).toString();
    }

    // Instagram: the code and token exchanges (api and graph hosts), the user's media (an album of
    // one photo is an IMAGE, a larger one a CAROUSEL_ALBUM) and a carousel's children.

    private static String instagram(BackendServer server, BackendServer.Request request) throws Exception {
        JSONObject account = account("instagram");
        if (request.path.equals("/oauth/access_token")) {
            if (!account.getString("code").equals(request.param("code")) || !account.getString("client_id").equals(request.param("client_id"))) {
                throw new BackendServer.HttpError(400, new JSONObject().put("error_type", "OAuthException").toString());
            }
            return new JSONObject().put("access_token", account.getString("short_token")).put("user_id", account.getLong("user_id")).toString();
        }
        if (request.path.equals("/access_token")) {
            if (!account.getString("short_token").equals(request.param("access_token"))) throw new BackendServer.HttpError(400, "{}");
            return new JSONObject().put("access_token", account.getString("access_token")).put("token_type", "bearer").put("expires_in", 5184000).toString();
        }
        if (!account.getString("access_token").equals(request.param("access_token"))) {
            throw new BackendServer.HttpError(400, new JSONObject().put("error", new JSONObject().put("type", "OAuthException").put("code", 190)).toString());
        }
        JSONArray media = new JSONArray();
        for (JSONObject album : albums()) {
            List<JSONObject> photos = photos(album, true);
            JSONObject carousel = photos.size() == 1 ? instagramImage(server, photos.get(0))
                    : instagramImage(server, photos.get(0)).put("id", "ig-" + album.getString("id")).put("media_type", "CAROUSEL_ALBUM");
            if (request.path.equals("/me/media")) media.put(carousel);
            if (request.path.equals("/" + carousel.getString("id"))) return carousel.toString();
            for (JSONObject photo : photos) {
                if (request.path.equals("/ig-" + photo.getString("id"))) return instagramImage(server, photo).toString();
                if (request.path.equals("/" + carousel.getString("id") + "/children")) media.put(instagramImage(server, photo));
            }
        }
        return new JSONObject().put("data", media).put("paging", new JSONObject()).toString();
    }

    private static JSONObject instagramImage(BackendServer server, JSONObject photo) throws Exception {
        return new JSONObject().put("id", "ig-" + photo.getString("id")).put("media_type", "IMAGE").put("media_url", imageUrl(server, "instagram", photo))
                .put("permalink", "https://www.instagram.test/p/" + photo.getString("id")).put("timestamp", photo.getString("taken") + "+0000").put("username", "pat");
    }

    // OneDrive (Microsoft Graph): the root lists the albums as folders, a folder its files.

    private static String oneDrive(BackendServer server, BackendServer.Request request) throws Exception {
        requireBearer(request, account("onedrive").getString("access_token"));
        String path = request.path.substring("/onedrive/me/drive/".length());
        JSONArray value = new JSONArray();
        for (JSONObject album : albums()) {
            JSONObject folder = new JSONObject().put("id", "od-" + album.getString("id")).put("name", album.getString("name"))
                    .put("folder", new JSONObject().put("childCount", photos(album, false).size()));
            if (path.equals("root/children")) value.put(folder);
            if (path.equals("items/" + folder.getString("id"))) return folder.toString();
            for (JSONObject photo : photos(album, false)) {
                String name = photo.getString("name");
                JSONObject file = new JSONObject().put("id", "od-" + photo.getString("id")).put("name", name)
                        .put("createdDateTime", photo.optString("taken", "2021-01-01T00:00:00") + "Z");
                if (photo.has("width")) {
                    String url = imageUrl(server, "onedrive", photo);
                    file.put("file", new JSONObject().put("mimeType", "image/" + (name.endsWith(".png") ? "png" : "jpeg")))
                            .put("image", new JSONObject().put("width", photo.getInt("width")).put("height", photo.getInt("height")))
                            .put("@microsoft.graph.downloadUrl", url).put("thumbnails", new JSONArray().put(new JSONObject().put("medium", new JSONObject().put("url", url))));
                } else {
                    file.put("file", new JSONObject().put("mimeType", "text/plain"));
                }
                if (path.equals("items/" + folder.getString("id") + "/children")) value.put(file);
                if (path.equals("items/" + file.getString("id"))) return file.toString();
            }
        }
        if (!path.endsWith("/children")) throw new BackendServer.HttpError(404, "{}");
        return new JSONObject().put("value", value).toString();
    }

    // Facebook Graph API: the user's albums and an album's photos.

    private static String facebook(BackendServer server, BackendServer.Request request) throws Exception {
        if (!account("facebook").getString("access_token").equals(request.param("access_token"))) {
            throw new BackendServer.HttpError(400, new JSONObject().put("error", new JSONObject().put("type", "OAuthException").put("code", 190)).toString());
        }
        String path = request.path.substring("/graph/".length());
        JSONArray data = new JSONArray();
        for (JSONObject album : albums()) {
            List<JSONObject> photos = photos(album, true);
            String id = "fb-" + album.getString("id");
            if (path.equals("me/albums")) {
                data.put(new JSONObject().put("id", id).put("name", album.getString("name")).put("count", photos.size())
                        .put("created_time", photos.get(0).getString("taken") + "+0000")
                        .put("cover_photo", new JSONObject().put("id", "fb-" + photos.get(0).getString("id")).put("created_time", photos.get(0).getString("taken") + "+0000")));
            }
            for (JSONObject photo : photos) {
                String url = imageUrl(server, "facebook", photo);
                JSONObject bean = new JSONObject().put("id", "fb-" + photo.getString("id")).put("name", photo.getString("name"))
                        .put("created_time", photo.getString("taken") + "+0000").put("updated_time", photo.getString("taken") + "+0000")
                        .put("width", photo.getInt("width")).put("height", photo.getInt("height")).put("picture", url).put("source", url)
                        .put("images", new JSONArray().put(new JSONObject().put("width", photo.getInt("width")).put("height", photo.getInt("height")).put("source", url)));
                if (path.equals(id + "/photos")) data.put(bean);
                if (path.equals(bean.getString("id"))) return bean.toString();
            }
        }
        return new JSONObject().put("data", data).put("paging", new JSONObject()).toString();
    }
}
