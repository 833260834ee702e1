package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's PHP backend, which can't be had here. An HTTP server on 127.0.0.1 at the
 * port of the JVM's http.proxyPort setting, so that the app's hosts reach it through that proxy.
 * It answers the API's paths for every host, serves the files in stubs/backend/media on
 * media-host.example, and keeps categories, posts, votes and comments in memory, seeded from
 * stubs/backend/seed.tsv.
 */
public class Backend {

    private static final Path DIR = Paths.get("stubs/backend");
    private static HttpServer server;
    public static final List<JSONObject> categories = new ArrayList<>();
    public static final List<JSONObject> posts = new ArrayList<>(); // oldest first
    public static final List<JSONObject> comments = new ArrayList<>();

    /** Starts the server once, and (re)loads the seed data. */
    public static synchronized void start() throws IOException, JSONException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        categories.clear();
        posts.clear();
        comments.clear();
        for (String line : Files.readAllLines(DIR.resolve("seed.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("category")) {
                categories.add(new JSONObject().put("category_id", f[1]).put("name", f[2]));
            } else if (f[0].equals("post")) {
                posts.add(new JSONObject().put("post_id", f[1]).put("category_id", f[2]).put("featured_img", f[3])
                        .put("post_url", f[4]).put("likes", Integer.parseInt(f[5])).put("dislikes", Integer.parseInt(f[6])));
            } else if (f[0].equals("comment")) {
                comments.add(new JSONObject().put("post_id", f[1]).put("author_name", f[2]).put("author_email", f[3]).put("content", f[4]));
            }
        }
    }

    public static synchronized JSONObject post(String id) {
        for (JSONObject post : posts) {
            if (post.optString("post_id").equals(id)) {
                return post;
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        try {
            Object answer = answer(exchange.getRequestURI().getHost(), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()));
            if (answer instanceof Path) {
                body = Files.readAllBytes((Path) answer);
                type = "image/png";
            } else {
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static synchronized Object answer(String host, String path, Map<String, String> q) throws JSONException {
        switch (path) {
            case "/api/categories.php": {
                JSONArray array = new JSONArray();
                for (JSONObject category : categories) {
                    int count = 0;
                    for (JSONObject post : posts) {
                        if (post.getString("category_id").equals(category.getString("category_id"))) {
                            count++;
                        }
                    }
                    array.put(new JSONObject(category.toString()).put("count", count));
                }
                return array;
            }
            case "/api/post_paginate.php":
            case "/api/post_paginate_cat.php": {
                List<JSONObject> newest = new ArrayList<>();
                for (int i = posts.size() - 1; i >= 0; i--) {
                    if (!q.containsKey("category_id") || posts.get(i).getString("category_id").equals(q.get("category_id"))) {
                        newest.add(posts.get(i));
                    }
                }
                int perPage = Integer.parseInt(q.get("per_page"));
                int from = Math.min(newest.size(), (Integer.parseInt(q.get("page")) - 1) * perPage);
                JSONArray array = new JSONArray();
                for (JSONObject post : newest.subList(from, Math.min(newest.size(), from + perPage))) {
                    JSONObject item = new JSONObject(post.toString());
                    item.remove("category_id");
                    if (path.equals("/api/post_paginate_cat.php")) {
                        item.remove("likes");
                        item.remove("dislikes");
                    }
                    array.put(item);
                }
                return array;
            }
            case "/api/voting.php": {
                JSONObject post = post(q.get("post_id"));
                return post == null ? new JSONArray() : new JSONArray().put(new JSONObject()
                        .put("likes", post.getInt("likes")).put("dislikes", post.getInt("dislikes")));
            }
            case "/api/edit_voting.php": {
                JSONObject post = post(q.get("post_id"));
                String field = "1".equals(q.get("type")) ? "likes" : "-1".equals(q.get("type")) ? "dislikes" : null;
                if (post == null || field == null) {
                    return new JSONObject().put("result", "failed");
                }
                post.put(field, post.getInt(field) + 1);
                return new JSONObject().put("result", "success");
            }
            case "/api/comments.php": {
                JSONArray array = new JSONArray();
                for (JSONObject comment : comments) {
                    if (comment.getString("post_id").equals(q.get("post_id"))) {
                        array.put(new JSONObject().put("author_name", comment.get("author_name")).put("content", comment.get("content")));
                    }
                }
                return array;
            }
            case "/api/add_comment.php":
                if (post(q.get("post_id")) == null) {
                    return new JSONObject().put("result", "failed");
                }
                comments.add(new JSONObject().put("post_id", q.get("post_id")).put("author_name", q.get("author_name"))
                        .put("author_email", q.get("author_email")).put("content", q.get("content")));
                return new JSONObject().put("result", "success");
            default:
                Path file = DIR.resolve("media").resolve(path.substring(1));
                return "media-host.example".equals(host) && Files.isRegularFile(file) ? file : null;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }
}
