/*
 * Stand-in for the app's own server, which cannot be had here: a small HTTP server on 127.0.0.1
 * that serves what the app's services ask for (categories, guides, the ranking, text guide pages,
 * settings, push registrations), computed from stubs/server/data.json and the request, pageSize
 * items a page. The tests and the start command (StartApp) run it; it reads its files from the
 * project's folder.
 */
package server;

import com.brilalor.gameguide.model.ServerConsts;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideServer {
    public static final int DEFAULT_PORT = 8765;
    private static final Path DIR = Paths.get("stubs", "server");
    private static final String[] URL_FIELDS = {"img_url", "thumbnail_url", "image_url", "more_apps_url"};

    private final HttpServer mServer;
    private final int mPageSize;
    private final String mBaseUrl;
    private final JsonObject mData;
    /** Requests received (method, path and query), oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Push registrations received, oldest first. */
    public final List<JsonObject> registrations = Collections.synchronizedList(new ArrayList<JsonObject>());

    public GuideServer(int port, int pageSize) throws IOException {
        mPageSize = pageSize;
        mBaseUrl = "http://127.0.0.1:" + port;
        mData = new JsonParser().parse(new String(Files.readAllBytes(DIR.resolve("data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public GuideServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/gcm/register")) {
                JsonObject registration = new JsonParser().parse(new InputStreamReader(
                        exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                registrations.add(registration);
                System.out.println("Push registration: " + registration);
                sendJson(exchange, new JsonObject());
            } else if (path.equals("/settings")) {
                sendJson(exchange, withAbsoluteUrls(mData.getAsJsonObject("settings")));
            } else if (path.equals("/categories")) {
                sendCategories(exchange, Integer.parseInt(query.get("type")), page(query));
            } else if (path.equals("/guides/ranking")) {
                int type = Integer.parseInt(query.get("type"));
                List<JsonObject> guides = guides(type, null);
                guides.sort(Comparator.comparingLong((JsonObject g) -> g.get("views").getAsLong()).reversed());
                sendGuides(exchange, type, guides, page(query));
            } else if (path.equals("/guides")) {
                JsonObject category = find(mData.getAsJsonArray("categories"), query.get("category_id"));
                if (category == null) {
                    send(exchange, 404, "text/plain", "Unknown category");
                    return;
                }
                int type = category.get("category_type").getAsInt();
                sendGuides(exchange, type, guides(type, category.get("id").getAsString()), page(query));
            } else if (path.startsWith("/guides/text/")) {
                JsonObject guide = find(mData.getAsJsonArray("guides"), path.substring("/guides/text/".length()));
                if (guide == null || guide.get("type").getAsInt() != ServerConsts.INT_GUIDE_TYPE_TEXT) {
                    send(exchange, 404, "text/plain", "Unknown text guide");
                    return;
                }
                String title = escape(guide.get("title").getAsString());
                send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>"
                        + escape(guide.get("textContent").getAsString()) + "</p></body></html>");
            } else if (path.equals("/thumb.png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                byte[] image = Files.readAllBytes(DIR.resolve("thumb.png"));
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "Bad request: " + e);
        }
    }

    private void sendCategories(HttpExchange exchange, int type, int page) throws IOException {
        List<JsonObject> categories = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (category.get("category_type").getAsInt() == type) {
                JsonObject copy = withAbsoluteUrls(category);
                copy.addProperty("total_guides", guides(type, category.get("id").getAsString()).size());
                categories.add(copy);
            }
        }
        categories.sort(Comparator.comparingInt((JsonObject c) -> c.get("sort_id").getAsInt()));
        JsonObject body = new JsonObject();
        body.addProperty("total_pages", totalPages(categories.size()));
        body.add("categories", pageOf(categories, page));
        sendJson(exchange, body);
    }

    private void sendGuides(HttpExchange exchange, int type, List<JsonObject> guides, int page) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("total_count", guides.size());
        body.addProperty("total_pages", totalPages(guides.size()));
        body.add(type == ServerConsts.INT_GUIDE_TYPE_TEXT ? "text_guides" : "video_guides", pageOf(guides, page));
        sendJson(exchange, body);
    }

    /** Guides of one type, of one category when categoryId is given, in their sort order. */
    private List<JsonObject> guides(int type, String categoryId) {
        List<JsonObject> guides = new ArrayList<>();
        for (JsonElement element : mData.getAsJsonArray("guides")) {
            JsonObject guide = element.getAsJsonObject();
            if (guide.get("type").getAsInt() == type
                    && (categoryId == null || categoryId.equals(guide.get("category_id").getAsString()))) {
                guides.add(withAbsoluteUrls(guide));
            }
        }
        guides.sort(Comparator.comparingInt((JsonObject g) -> g.get("sort_id").getAsInt()));
        return guides;
    }

    private int totalPages(int count) {
        return (count + mPageSize - 1) / mPageSize;
    }

    /** Pages start at 1; a page past the end is empty. */
    private JsonArray pageOf(List<JsonObject> items, int page) {
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * mPageSize; i < Math.min(items.size(), page * mPageSize); i++) {
            array.add(items.get(i));
        }
        return array;
    }

    /** Paths in the data file ("/thumb.png") become addresses of this server. */
    private JsonObject withAbsoluteUrls(JsonObject object) {
        JsonObject copy = new JsonParser().parse(object.toString()).getAsJsonObject();
        for (String field : URL_FIELDS) {
            if (copy.has(field) && copy.get(field).getAsString().startsWith("/")) {
                copy.addProperty(field, mBaseUrl + copy.get(field).getAsString());
            }
        }
        return copy;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int page(Map<String, String> query) {
        int page = Integer.parseInt(query.get("page"));
        if (page < 1) {
            throw new IllegalArgumentException("page " + page);
        }
        return page;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
