package backend;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the server's photo upload: app.upload_image stores the "file" part it is sent in a folder
 * of its own and answers with what it stored. It refuses uploads only while a test has called
 * {@link #setRefusing}.
 */
public final class UploadApi {
    private static final Map<BackendServer, Path> folders = new ConcurrentHashMap<>();
    private static final Map<BackendServer, Boolean> refusing = new ConcurrentHashMap<>();

    private UploadApi() {
    }

    static void register(BackendServer server) {
        server.handle("app.upload_image", request -> {
            BackendServer.FilePart file = request.files.get("file");
            if (file == null && request.param("url") != null) file = fetch(request.param("url"));
            if (file == null) {
                return new JSONObject().put("result", false).put("error", "no file").toString();
            }
            if (refusing.getOrDefault(server, false)) {
                return new JSONObject().put("result", false).put("error", "upload refused").toString();
            }
            Path stored = folder(server).resolve(request.param("photoID") + "-" + file.filename);
            Files.write(stored, file.bytes);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(file.bytes)) md5.append(String.format("%02x", b));
            return new JSONObject().put("result", true)
                    .put("photoID", request.param("photoID"))
                    .put("itemID", request.param("itemID"))
                    .put("file", new JSONObject().put("name", stored.getFileName().toString())
                            .put("size", file.bytes.length).put("md5", md5.toString()))
                    .put("data", new JSONObject().put("uid", md5.toString()))
                    .toString();
        });
    }

    /** A photo sent by its link: the server reads it from there; null when the link does not answer. */
    private static BackendServer.FilePart fetch(String url) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (connection.getResponseCode() != 200) return null;
        try (java.io.InputStream in = connection.getInputStream()) {
            String name = url.substring(url.lastIndexOf('/') + 1).split("[=?]")[0];
            return new BackendServer.FilePart(name, connection.getContentType(), in.readAllBytes());
        }
    }

    /** The folder where the server keeps the files it was sent. */
    public static Path folder(BackendServer server) throws IOException {
        Path folder = folders.get(server);
        if (folder == null) {
            folder = Files.createTempDirectory("uploads");
            folders.put(server, folder);
        }
        return folder;
    }

    /** A test's own call: while refusing, uploads are answered with result false. */
    public static void setRefusing(BackendServer server, boolean refuse) {
        refusing.put(server, refuse);
    }
}
