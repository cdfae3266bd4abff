package backend;

import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 at a free port. A request names its API method by its path
 * ("/api/customer.get_all_addresses") or by a "method" parameter; the handler registered for that
 * method answers from what the server was sent before and from its own data files (stubs/backend/data,
 * on the test class path under backend/). Tests and the start run it; the app reaches it through its
 * own server setting (ServerDevelopMode's custom server), see {@link #startForApp()}.
 */
public final class BackendServer implements AutoCloseable {

    /** Answers one API method with a JSON text. */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Query and url-encoded form parameters. */
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;
        public final String contentType;
        public final byte[] body;
        /** The file parts of a multipart/form-data request, by part name. */
        public final Map<String, FilePart> files = new LinkedHashMap<>();

        Request(String method, String path, Map<String, String> params, Map<String, List<String>> headers,
                String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.contentType = contentType;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** Thrown by a handler to answer with an HTTP error status and a JSON text. */
    public static final class HttpError extends Exception {
        public final int status;

        public HttpError(int status, String json) {
            super(json);
            this.status = status;
        }
    }

    /** A file sent in a multipart/form-data request. */
    public static final class FilePart {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Each group registers the handlers of one part of the API. */
    private static final List<Consumer<BackendServer>> GROUPS = List.of(
            CartHandoffService::register,
            ABTestService::register,
            UploadApi::register,
            OrderService::register,
            AddressService::register,
            OrderHistory::register,
            CloudService::register,
            SupportService::register,
            CalendarService::register,
            DesignerService::register);

    private final HttpServer http;
    /** Requests are served side by side, so a handler may fetch from this server itself (a photo sent by its link). */
    private final java.util.concurrent.ExecutorService workers = java.util.concurrent.Executors.newCachedThreadPool();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Handlers of whole path trees (a photo cloud's API), for requests that name no app method. */
    private final Map<String, Handler> prefixHandlers = new ConcurrentHashMap<>();
    /** Files the handlers hand out, by name; served at /files/NAME (see {@link #fileUrl}). */
    public final Map<String, byte[]> servedFiles = new ConcurrentHashMap<>();
    /** Every request in arrival order, for tests that check what the app sent. */
    public final List<Request> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(workers);
        for (Consumer<BackendServer> group : GROUPS) group.accept(this);
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** Starts the server and points the app's server setting at it: a checked custom server. */
    public static BackendServer startForApp() throws IOException {
        BackendServer server = start();
        ServerDevelopMode group = new ServerDevelopMode();
        group.type = ServerDevelopMode.GROUP_TYPE.SERVER;
        ServerDevelopMode.DevelopItem custom = new ServerDevelopMode.DevelopItem();
        custom.name = "CUSTOM";
        custom.tag = server.baseUrl();
        custom.isChecked = true;
        group.items.add(custom);
        ArrayList<ServerDevelopMode> list = new ArrayList<>();
        list.add(group);
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        ServerDevelopMode.setServerInfo();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    public void handle(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /** Answers every request under the path prefix that is not an app API call (/api, "method"). */
    public void handlePrefix(String prefix, Handler handler) {
        prefixHandlers.put(prefix, handler);
    }

    @Override
    public void close() {
        http.stop(0);
        workers.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            // a name's "=..." options (Google Photos' size and download suffixes) are not part of it
            byte[] file = servedFiles.get(path.substring(7).split("=")[0]);
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (file != null) os.write(file);
            }
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, FilePart> files = new LinkedHashMap<>();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), body, params, files);
        }
        String method = params.containsKey("method") ? params.get("method") : path.substring(path.lastIndexOf('/') + 1);
        Request request = new Request(method, path, params, exchange.getRequestHeaders(), contentType, body);
        request.files.putAll(files);
        received.add(request);
        Handler handler = handlers.get(method);
        if (!params.containsKey("method") && !path.startsWith("/api")) {
            String best = null;
            for (String prefix : prefixHandlers.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best != null) handler = prefixHandlers.get(best);
        }
        int status;
        String reply;
        if (handler == null) {
            status = 404;
            reply = "{\"result\":false,\"error\":\"unknown method " + method + "\"}";
        } else {
            try {
                reply = handler.handle(request);
                status = 200;
            } catch (HttpError e) {
                status = e.status;
                reply = e.getMessage();
            } catch (Exception e) {
                status = 500;
                reply = "{\"result\":false,\"error\":" + org.json.JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(String boundary, byte[] body, Map<String, String> params, Map<String, FilePart> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(data, delimiter, partStart);
            if (next < 0) break;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
                files.put(name, new FilePart(filename, type.find() ? type.group(1).trim() : null, content));
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A data file of the server's own (stubs/backend/data/NAME). */
    public static String readData(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new IOException("no backend data file " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
