// Stand-in for the app's server (not available here, and no run may call its real address), a
// small working replacement: a JDK HTTP server on 127.0.0.1 that answers the app's API calls from
// the catalogue in catalogue.json (next to this class on the class path) and serves the pictures
// it lists as plain PNGs generated on the fly. Run by hand: java standin.server.StandInApiServer [port]
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class StandInApiServer {

    /** Path of the API; the endpoint is the last path segment. */
    public static final String API_PATH = "/cp_photo_editor_suite_web/api/public/api/";
    private static final String IMAGES_PATH = "/images/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    /**
     * Kinds of content: catalogue key (also the prefix of the image item keys), the name used in
     * the endpoints, and the prefix of the category keys.
     */
    private static final String[][] KINDS = {
            {"background", "Background", ""},
            {"frame", "Frame", "frame_"},
            {"sticker", "Sticker", "sticker_"}};

    private static final Gson GSON = new Gson();
    /** JSON bodies received, per endpoint name. */
    private static final Map<String, List<String>> REQUESTS = new HashMap<>();
    /** Pictures served under /images/: name to {shape, colour}, shape "category" or a kind. */
    private static final Map<String, String[]> PICTURES = new ConcurrentHashMap<>();

    private static JsonObject catalogue;
    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile String baseUrl;

    private StandInApiServer() {
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); does nothing when it runs. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            if (catalogue == null) {
                loadCatalogue();
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext(API_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerApi(exchange);
            }
        });
        server.createContext(IMAGES_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerImage(exchange);
            }
        });
        // The JDK's dispatcher thread is as daemon as the thread that starts the server: starting
        // it from the daemon executor keeps a server left running from holding the JVM open.
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            server = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in server: " + baseUrl + API_PATH);
        Thread.currentThread().join();
    }

    /** The JSON bodies received so far by the endpoint (a copy; empty when none). */
    public static List<String> requestsTo(String endpoint) {
        synchronized (REQUESTS) {
            List<String> bodies = REQUESTS.get(endpoint);
            return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
        }
    }

    public static void clearRequests() {
        synchronized (REQUESTS) {
            REQUESTS.clear();
        }
    }

    private static void loadCatalogue() throws IOException {
        try (InputStream in = StandInApiServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
        for (String[] kind : KINDS) {
            for (JsonElement c : catalogue.getAsJsonArray(kind[0])) {
                JsonObject category = c.getAsJsonObject();
                PICTURES.put(kind[0] + "_cat_" + category.get("id").getAsInt(),
                        new String[]{"category", category.get("color").getAsString()});
                for (JsonElement i : category.getAsJsonArray("images")) {
                    JsonObject image = i.getAsJsonObject();
                    PICTURES.put(kind[0] + "_" + image.get("id").getAsInt(),
                            new String[]{kind[0], image.get("color").getAsString()});
                }
            }
        }
    }

    private static void answerApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String body = readBody(exchange);
        synchronized (REQUESTS) {
            if (!REQUESTS.containsKey(endpoint)) {
                REQUESTS.put(endpoint, new ArrayList<String>());
            }
            REQUESTS.get(endpoint).add(body);
        }
        int httpStatus = 200;
        JsonObject reply;
        try {
            JsonObject request = body.trim().isEmpty()
                    ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            reply = answer(endpoint, request);
            if (reply == null) {
                httpStatus = 404;
                reply = status(404, "Unknown endpoint: " + endpoint);
            }
        } catch (RuntimeException e) {
            httpStatus = 400;
            reply = status(400, "Bad request body: " + e.getMessage());
        }
        send(exchange, httpStatus, JSON_TYPE, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The reply to a known endpoint, null for an unknown one. */
    private static JsonObject answer(String endpoint, JsonObject request) {
        if (endpoint.equals("registerUserDeviceByDeviceUdid")) {
            return status(200, "Device registered");
        }
        for (String[] kind : KINDS) {
            if (endpoint.equals("get" + kind[1] + "Category")) {
                return categoryPage(kind, request);
            }
            if (endpoint.equals("get" + kind[1] + "ImagesByCategoryId")) {
                return imagePage(kind, request);
            }
        }
        return null;
    }

    private static JsonObject categoryPage(String[] kind, JsonObject request) {
        JsonArray items = new JsonArray();
        for (JsonElement c : catalogue.getAsJsonArray(kind[0])) {
            JsonObject category = c.getAsJsonObject();
            int id = category.get("id").getAsInt();
            String thumbnail = baseUrl + IMAGES_PATH + kind[0] + "_cat_" + id + ".png";
            JsonObject item = new JsonObject();
            item.addProperty(kind[2] + "category_id", id);
            item.add("name", category.get("name"));
            item.addProperty("thumbnail_" + kind[2] + "category_img", thumbnail);
            if (kind[0].equals("frame")) {
                item.addProperty("compressed_frame_category_img", thumbnail);
                item.addProperty("original_frame_category_img", thumbnail);
            }
            items.add(item);
        }
        return page(items, request, "category_list");
    }

    private static JsonObject imagePage(String[] kind, JsonObject request) {
        String idKey = kind[2] + "category_id";
        int wanted = intOf(request, idKey);
        JsonObject category = null;
        for (JsonElement c : catalogue.getAsJsonArray(kind[0])) {
            if (c.getAsJsonObject().get("id").getAsInt() == wanted) {
                category = c.getAsJsonObject();
            }
        }
        if (category == null) {
            return status(404, "No " + kind[0] + " category with this " + idKey);
        }
        JsonArray items = new JsonArray();
        for (JsonElement i : category.getAsJsonArray("images")) {
            int id = i.getAsJsonObject().get("id").getAsInt();
            String url = baseUrl + IMAGES_PATH + kind[0] + "_" + id + ".png";
            JsonObject item = new JsonObject();
            item.addProperty(kind[0] + "_img_id", id);
            item.addProperty("thumbnail_" + kind[0] + "_img", url);
            item.addProperty("compressed_" + kind[0] + "_img", url);
            item.addProperty("original_" + kind[0] + "_img", url);
            items.add(item);
        }
        JsonObject reply = page(items, request, "category_image_list");
        reply.getAsJsonObject("data").add("category_name", category.get("name"));
        return reply;
    }

    /**
     * A code 200 reply holding one page of the items: page 1 is the first item_count items, and
     * is_next_page is true while items remain after this page. A missing or non-positive page
     * counts as 1; a missing or non-positive item_count puts all items on page 1.
     */
    private static JsonObject page(JsonArray all, JsonObject request, String listKey) {
        int page = Math.max(1, intOf(request, "page"));
        int count = intOf(request, "item_count") < 1 ? all.size() : intOf(request, "item_count");
        int from = (int) Math.min(all.size(), (long) (page - 1) * count);
        int to = Math.min(all.size(), from + count);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_record", all.size());
        data.addProperty("is_next_page", to < all.size());
        data.add(listKey, list);
        JsonObject reply = status(200, "Success");
        reply.add("data", data);
        return reply;
    }

    private static int intOf(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsInt() : 0;
    }

    private static JsonObject status(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.addProperty("cause", "");
        return reply;
    }

    private static void answerImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(IMAGES_PATH.length());
        String[] picture = name.endsWith(".png")
                ? PICTURES.get(name.substring(0, name.length() - 4)) : null;
        if (picture == null) {
            send(exchange, 404, "text/plain", ("No image " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", png(picture[0], Color.decode(picture[1])));
        }
    }

    /**
     * Category thumbnail: solid 100x100; background: solid 400x400; frame: 400x400 opaque border
     * a tenth of the size wide around a transparent centre; sticker: a filled circle on a
     * transparent 200x200.
     */
    private static byte[] png(String shape, Color color) throws IOException {
        int size = shape.equals("category") ? 100 : shape.equals("sticker") ? 200 : 400;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (shape.equals("sticker")) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.fillOval(0, 0, size, size);
        } else {
            g.fillRect(0, 0, size, size);
        }
        if (shape.equals("frame")) {
            int border = size / 10;
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(border, border, size - 2 * border, size - 2 * border);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        exchange.close();
    }
}
