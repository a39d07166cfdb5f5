/*
 * The constructor parses news.json with Json, stamps each article with an image and an article url
 * on the given port, and indexes the articles by id. It also copies the stored comments into
 * mutable lists so posts can be added. A single handler routes each request by path to an image,
 * feed, comment, push or plain reply. Any RuntimeException becomes a 400 with its message. The
 * methods that read or change comments, devices and subscriptions are synchronized with one
 * another.
 */
package newsserver;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the news web service that the app's string resources name, which cannot be had
 * here: a small HTTP server on localhost (the JDK's com.sun.net.httpserver) over the data in
 * news.json beside it. Every answer is computed from the request and the server's state (posted
 * comments, registered devices and their subscriptions), in the shapes the app parses:
 * {"nodes":[{"node":{...}}]} with the field names of its strings.xml.
 *
 * Alone, with the JDK only: java stubs/server/newsserver/NewsServer.java
 */
@SuppressWarnings("unchecked")
public class NewsServer {
    public static final int PORT = 18080;
    private static final int PAGE = 10;

    private final HttpServer server;
    private final Map<String, Object> data;
    private final Map<String, Map<String, Object>> articles = new LinkedHashMap<>();
    private final Map<String, List<Object>> comments = new HashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private final Map<Integer, Set<String>> subscriptions = new HashMap<>();
    private final byte[] image;

    public NewsServer(int port, String json, byte[] image) throws IOException {
        this.data = (Map<String, Object>) new Json(json).value();
        this.image = image;
        Map<String, Object> sections = (Map<String, Object>) data.get("sections");
        for (Object section : sections.values()) {
            for (Object article : (List<Object>) section) {
                Map<String, Object> fields = (Map<String, Object>) article;
                String id = (String) fields.get("id");
                fields.put("image", "http://localhost:" + port + "/images/" + id + ".png");
                fields.put("url", "http://localhost:" + port + "/article/" + id);
                articles.put(id, fields);
            }
        }
        Map<String, Object> stored = (Map<String, Object>) data.get("comments");
        for (Map.Entry<String, Object> entry : stored.entrySet()) {
            comments.put(entry.getKey(), new ArrayList<>((List<Object>) entry.getValue()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on the port the app's strings name, with the data and image on the class
     * path beside this class.
     */
    public static NewsServer start() throws IOException {
        NewsServer newsServer = new NewsServer(PORT, new String(read(NewsServer.class.getResourceAsStream("news.json")),
                StandardCharsets.UTF_8), read(NewsServer.class.getResourceAsStream("placeholder.png")));
        newsServer.server.start();
        return newsServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String folder = "stubs/server/newsserver/";
        new NewsServer(PORT, new String(Files.readAllBytes(Paths.get(folder + "news.json")), StandardCharsets.UTF_8),
                Files.readAllBytes(Paths.get(folder + "placeholder.png"))).server.start();
        System.out.println("News web service stand-in on http://localhost:" + PORT);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/images/")) {
                answer(exchange, 200, "image/png", image);
            } else if (path.startsWith("/rubrique/")) {
                answer(exchange, feed(path.substring("/rubrique/".length()), query.get("pg")));
            } else if (path.equals("/forex")) {
                answer(exchange, nodes((List<Object>) data.get("forex")));
            } else if (path.equals("/comments/post")) {
                postComment(exchange, form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else if (path.startsWith("/comments/")) {
                List<Object> list = comments.get(path.substring("/comments/".length()));
                answer(exchange, nodes(list == null ? new ArrayList<>() : list));
            } else if (path.equals("/push/article")) {
                Map<String, Object> article = articles.get(query.get("id_article"));
                answer(exchange, nodes(article == null ? new ArrayList<>() : listOf(article)));
            } else if (path.equals("/push")) {
                push(exchange, form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            } else {
                text(exchange, 404, "Not found: " + path);
            }
        } catch (RuntimeException error) {
            text(exchange, 400, "Bad request: " + error.getMessage());
        }
    }

    /**
     * One section's articles, or the slide feed's, PAGE at a time from the offset pg (0 when
     * absent); an offset past the end gives no nodes.
     */
    private synchronized String feed(String section, String pg) {
        List<Object> list = new ArrayList<>();
        if (section.equals("slide")) {
            for (Object id : (List<Object>) data.get("slide")) {
                list.add(articles.get(String.valueOf(id)));
            }
        } else if (((Map<String, Object>) data.get("sections")).containsKey(section)) {
            list.addAll((List<Object>) ((Map<String, Object>) data.get("sections")).get(section));
        } else {
            throw new IllegalArgumentException("no section " + section);
        }
        // pg is an item offset, not a page number. With 12 articles, pg=10 gives items 10 and 11,
        // and pg=20 gives subList(12,12), which is empty.
        int offset = pg == null ? 0 : Integer.parseInt(pg);
        return nodes(list.subList(Math.min(offset, list.size()), Math.min(offset + PAGE, list.size())));
    }

    /**
     * Stores a comment under its article when name, email, comment and article_id are there and
     * the article exists; answers the message that the app shows.
     */
    private synchronized void postComment(HttpExchange exchange, Map<String, String> fields) throws IOException {
        for (String name : new String[]{"name", "email", "comment", "article_id"}) {
            if (fields.get(name) == null || fields.get(name).trim().isEmpty()) {
                text(exchange, 400, "Missing field: " + name);
                return;
            }
        }
        String id = fields.get("article_id");
        if (!articles.containsKey(id) || !fields.get("email").contains("@")) {
            text(exchange, 400, "Unknown article or bad email");
            return;
        }
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("name", fields.get("name"));
        comment.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        comment.put("comment", fields.get("comment"));
        comments.computeIfAbsent(id, key -> new ArrayList<>()).add(comment);
        text(exchange, 200, "Thank you " + fields.get("name") + ", your comment on \"" + articles.get(id).get("title")
                + "\" was received.");
    }

    /**
     * The push server: device_register gives one device id per serial and token;
     * category_display lists the push sections with the device's notify flag; category_register
     * sets one flag and answers the same list.
     */
    private synchronized void push(HttpExchange exchange, Map<String, String> fields) throws IOException {
        String request = String.valueOf(fields.get("request"));
        if (request.equals("device_register")) {
            if (fields.get("serial") == null || fields.get("token") == null) {
                text(exchange, 400, "Missing serial or token");
                return;
            }
            String key = fields.get("serial") + "\n" + fields.get("token");
            if (!devices.containsKey(key)) {
                // Ids are handed out in order of first registration (1, 2, ...), and a repeated
                // serial-and-token pair gets its old id back.
                devices.put(key, devices.size() + 1);
            }
            Map<String, Object> returned = new LinkedHashMap<>();
            returned.put("device_id", devices.get(key));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("data_returned", returned);
            answer(exchange, Json.write(answer));
            return;
        }
        int device = Integer.parseInt(fields.get("device_id"));
        Set<String> subscribed = subscriptions.computeIfAbsent(device, key -> new HashSet<>());
        if (request.equals("category_register")) {
            if (Boolean.parseBoolean(fields.get("notify"))) {
                subscribed.add(fields.get("category_id"));
            } else {
                subscribed.remove(fields.get("category_id"));
            }
        } else if (!request.equals("category_display")) {
            text(exchange, 400, "Unknown request: " + request);
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Object category : (List<Object>) data.get("push_categories")) {
            Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) category);
            row.put("notify", subscribed.contains(row.get("category_id")) ? 1 : 0);
            list.add(row);
        }
        answer(exchange, nodes(list));
    }

    private static String nodes(List<Object> list) {
        List<Object> nodes = new ArrayList<>();
        for (Object item : list) {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("node", item);
            nodes.add(node);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("nodes", nodes);
        return Json.write(answer);
    }

    private static List<Object> listOf(Object item) {
        List<Object> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        answer(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange exchange, int status, String text) throws IOException {
        answer(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private static byte[] read(InputStream input) throws IOException {
        try (InputStream stream = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) > 0; ) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        }
    }

    /**
     * The JSON this server needs, with the JDK only: objects as maps, arrays as lists, strings,
     * numbers (as Long or Double) and true, false, null.
     */
    static class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                for (skipSpace(); text.charAt(at) != '}'; skipSpace()) {
                    String name = (String) value();
                    skipSpace();
                    at++; // ':'
                    map.put(name, value());
                    skipSpace();
                    if (text.charAt(at) == ',') at++;
                }
                at++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                for (skipSpace(); text.charAt(at) != ']'; skipSpace()) {
                    list.add(value());
                    skipSpace();
                    if (text.charAt(at) == ',') at++;
                }
                at++;
                return list;
            }
            if (c == '"') {
                StringBuilder builder = new StringBuilder();
                for (at++; text.charAt(at) != '"'; at++) {
                    char next = text.charAt(at);
                    if (next == '\\') {
                        char escaped = text.charAt(++at);
                        if (escaped == 'u') {
                            builder.append((char) Integer.parseInt(text.substring(at + 1, at + 5), 16));
                            at += 4;
                        } else {
                            builder.append(escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped == 'r' ? '\r'
                                    : escaped == 'b' ? '\b' : escaped == 'f' ? '\f' : escaped);
                        }
                    } else {
                        builder.append(next);
                    }
                }
                at++;
                return builder.toString();
            }
            int start = at;
            while (at < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        static String write(Object value) {
            StringBuilder builder = new StringBuilder();
            write(value, builder);
            return builder.toString();
        }

        private static void write(Object value, StringBuilder builder) {
            if (value instanceof Map) {
                builder.append('{');
                String separator = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    builder.append(separator);
                    write(String.valueOf(entry.getKey()), builder);
                    builder.append(':');
                    write(entry.getValue(), builder);
                    separator = ",";
                }
                builder.append('}');
            } else if (value instanceof List) {
                builder.append('[');
                String separator = "";
                for (Object item : (List<?>) value) {
                    builder.append(separator);
                    write(item, builder);
                    separator = ",";
                }
                builder.append(']');
            } else if (value instanceof String) {
                builder.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        builder.append('\\').append(c);
                    } else if (c < 0x20) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
                }
                builder.append('"');
            } else {
                builder.append(value);
            }
        }
    }
}
