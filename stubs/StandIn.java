/*
 * StandIn — a local STAND-IN server for the film-catalogue app, for development and tests only.
 * It is not the real service. It stands in for:
 *   - the catalogue API   (/api/categories, /api/news, /api/news/{id}, /api/news/{id}/comments, /api/values/{field})
 *   - the site's sign-in and per-account bookmarks (/site/login, /site/favorites, /site/logout; cookie "session")
 *   - the server list and update files (/app/servers.json, /app/update.json, read from the data dir per request)
 *   - poster images       (/uploads/** -> one placeholder PNG)
 * All answers are computed per request from <dataDir>/catalog.json (loaded once at start).
 *
 * Run:  java -cp <gson.jar> stubs/StandIn.java <dataDir> [keystore.p12]
 *   -Dstandin.http=PORT   plain HTTP port (default 8080; 0 = no plain HTTP)
 *   -Dstandin.https=PORT  HTTPS port (default 443), only when a PKCS12 keystore (password "changeit") is given
 */
import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.Collator;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.net.ssl.*;

public class StandIn {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Collator RU = Collator.getInstance(Locale.forLanguageTag("ru"));
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String NOT_FOUND = "Не найдено", EXPIRED = "Сессия истекла";

    static Path dataDir;
    static JsonArray categories;
    static final Map<Integer, JsonObject> items = new LinkedHashMap<>();
    static JsonArray commentAuthors, commentTexts;
    static final Map<String, JsonObject> accountsByLogin = new HashMap<>();
    static final Map<String, List<Integer>> bookmarks = new ConcurrentHashMap<>();   // account id -> ids
    static final Map<String, String> sessions = new ConcurrentHashMap<>();          // token -> account id
    static final SecureRandom RANDOM = new SecureRandom();

    /** Thrown by handlers to answer with an error envelope. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: StandIn <dataDir> [keystore.p12]"); System.exit(2); }
        dataDir = Paths.get(args[0]);
        JsonObject cat = JsonParser.parseString(Files.readString(dataDir.resolve("catalog.json"))).getAsJsonObject();
        categories = cat.getAsJsonArray("categories");
        for (JsonElement e : cat.getAsJsonArray("items")) items.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        commentAuthors = cat.getAsJsonObject("comment_templates").getAsJsonArray("authors");
        commentTexts = cat.getAsJsonObject("comment_templates").getAsJsonArray("texts");
        for (JsonElement e : cat.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            accountsByLogin.put(a.get("login").getAsString(), a);
            List<Integer> ids = new ArrayList<>();
            a.getAsJsonArray("bookmarks").forEach(b -> ids.add(b.getAsInt()));
            bookmarks.put(a.get("id").getAsString(), Collections.synchronizedList(ids));
        }
        ExecutorService pool = Executors.newCachedThreadPool();
        int httpPort = Integer.getInteger("standin.http", 8080);
        if (httpPort > 0) start(HttpServer.create(new InetSocketAddress(httpPort), 0), pool);
        if (args.length > 1) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(args[1]))) { ks.load(in, "changeit".toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("standin.https", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            start(https, pool);
        }
        System.out.println("stand-in ready");
        System.out.flush();
    }

    static void start(HttpServer server, ExecutorService pool) {
        server.createContext("/", StandIn::handle);
        server.setExecutor(pool);
        server.start();
    }

    // ---------------------------------------------------------------- routing

    static void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (Fail f) {
            sendError(ex, f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "Внутренняя ошибка: " + e);
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        boolean get = method.equals("GET") || method.equals("HEAD"), post = method.equals("POST");
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        Matcher m;
        if (get && path.startsWith("/uploads/")) {
            send(ex, 200, "image/png", Files.readAllBytes(dataDir.resolve("poster.png")), null);
        } else if (get && (path.equals("/app/servers.json") || path.equals("/app/update.json"))) {
            Path f = dataDir.resolve(path.substring(5));
            if (!Files.isRegularFile(f)) throw new Fail(404, NOT_FOUND);
            send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(f), null);
        } else if (get && path.matches("/api/categories/?")) {
            ok(ex, categories, null);
        } else if (get && path.matches("/api/news/?")) {
            newsList(ex, q);
        } else if (get && (m = Pattern.compile("/api/news/(\\d+)/?").matcher(path)).matches()) {
            ok(ex, detail(item(m.group(1))), null);
        } else if (get && (m = Pattern.compile("/api/news/(\\d+)/comments/?").matcher(path)).matches()) {
            comments(ex, item(m.group(1)), q);
        } else if (get && (m = Pattern.compile("/api/values/([^/]+)/?").matcher(path)).matches()) {
            values(ex, m.group(1), q.get("q"));
        } else if (post && path.equals("/site/login")) {
            login(ex, parseForm(body(ex)));
        } else if (path.equals("/site/favorites") && (get || post)) {
            favorites(ex, post ? parseForm(body(ex)) : null);
        } else if (post && path.equals("/site/logout")) {
            String token = cookie(ex, "session");
            if (token != null) sessions.remove(token);
            send(ex, 200, "application/json; charset=utf-8", bytes(envelope(JsonNull.INSTANCE, null)), "session=deleted; Max-Age=0; Path=/");
        } else {
            throw new Fail(404, NOT_FOUND);
        }
    }

    // ---------------------------------------------------------------- catalogue

    static JsonObject item(String id) {
        JsonObject it = items.get(parseInt(id, -1));
        if (it == null) throw new Fail(404, NOT_FOUND);
        return it;
    }

    static JsonObject info(JsonObject it) { return it.getAsJsonObject("info"); }
    static String poster(JsonObject it) { return "/uploads/posters/" + it.get("id").getAsInt() + ".png"; }
    static double rating(JsonObject it) { return info(it).get("kp_rating").getAsDouble(); }

    /** List representation: compact keeps only a few info fields. */
    static JsonObject listItem(JsonObject it, boolean compact) {
        JsonObject o = new JsonObject();
        for (String k : List.of("id", "title", "date", "edited", "views")) o.add(k, it.get(k));
        o.addProperty("poster", poster(it));
        o.add("kp_rating", info(it).get("kp_rating"));
        o.add("year", info(it).get("year"));
        o.add("categories", it.get("categories"));
        JsonObject info = new JsonObject();
        info.addProperty("poster", poster(it));
        for (Map.Entry<String, JsonElement> e : info(it).entrySet())
            if (!compact || Set.of("year", "genres", "countries", "kp_rating", "studio").contains(e.getKey())) info.add(e.getKey(), e.getValue());
        o.add("info", info);
        return o;
    }

    static JsonObject detail(JsonObject it) {
        JsonObject o = listItem(it, false);
        o.add("description", it.get("description"));
        o.add("player", it.get("player"));
        JsonArray related = new JsonArray();
        for (JsonElement r : it.getAsJsonArray("related"))
            if (items.containsKey(r.getAsInt())) related.add(listItem(items.get(r.getAsInt()), true));
        o.add("related", related);
        return o;
    }

    static boolean containsIgnoreCase(JsonElement arr, String v) {
        for (JsonElement e : arr.getAsJsonArray()) if (e.getAsString().equalsIgnoreCase(v)) return true;
        return false;
    }

    static boolean matches(JsonObject it, Map<String, String> q) {
        JsonObject info = info(it);
        String v;
        if ((v = q.get("category")) != null && !v.isEmpty()) {
            int cid = parseInt(v, -1);
            for (JsonElement c : categories)
                if (c.getAsJsonObject().get("alt_name").getAsString().equalsIgnoreCase(v)) cid = c.getAsJsonObject().get("id").getAsInt();
            if (!it.getAsJsonArray("categories").contains(new JsonPrimitive(cid))) return false;
        }
        if ((v = q.get("genre")) != null && !v.isEmpty() && !containsIgnoreCase(info.get("genres"), v)) return false;
        if ((v = q.get("country")) != null && !v.isEmpty() && !containsIgnoreCase(info.get("countries"), v)) return false;
        if ((v = q.get("year")) != null && !v.isEmpty() && !info.get("year").getAsString().equals(v.trim())) return false;
        if ((v = q.get("stream")) != null && !v.isEmpty() && !info.get("studio").getAsString().equalsIgnoreCase(v)) return false;
        if ((v = q.get("ids")) != null && !v.isEmpty()
                && Arrays.stream(v.split(",")).noneMatch(s -> parseInt(s, -1) == it.get("id").getAsInt())) return false;
        if ((v = q.get("q")) != null && !v.isEmpty()) {
            String needle = v.toLowerCase(Locale.ROOT);
            Stream<String> hay = Stream.concat(
                    Stream.of(it.get("title").getAsString(), info.has("original_title") ? info.get("original_title").getAsString() : ""),
                    info.getAsJsonArray("actors").asList().stream().map(JsonElement::getAsString));
            if (hay.noneMatch(s -> s.toLowerCase(Locale.ROOT).contains(needle))) return false;
        }
        return true;
    }

    static Comparator<JsonObject> sortOrder(String sort) {
        Comparator<JsonObject> c = switch (sort == null ? "date" : sort) {
            case "views" -> Comparator.comparingInt(it -> it.get("views").getAsInt());
            case "rating" -> Comparator.comparingDouble(StandIn::rating);
            case "comments" -> Comparator.comparingInt(it -> it.get("comments").getAsInt());
            case "edited" -> Comparator.comparing(it -> it.get("edited").getAsString());
            case "title" -> Comparator.comparing(it -> it.get("title").getAsString(), RU);
            default -> Comparator.comparing(it -> it.get("date").getAsString());
        };
        return c.thenComparingInt(it -> it.get("id").getAsInt());   // ties: by id, so order is always defined
    }

    static void newsList(HttpExchange ex, Map<String, String> q) throws IOException {
        Comparator<JsonObject> order = sortOrder(q.get("sort"));
        if (!"asc".equalsIgnoreCase(q.get("order"))) order = order.reversed();
        boolean compact = "1".equals(q.get("compact"));
        List<JsonObject> found = items.values().stream().filter(it -> matches(it, q)).sorted(order).collect(Collectors.toList());
        page(ex, found, q, it -> listItem(it, compact));
    }

    static void comments(HttpExchange ex, JsonObject it, Map<String, String> q) throws IOException {
        int id = it.get("id").getAsInt(), n = it.get("comments").getAsInt();
        LocalDateTime posted = LocalDateTime.parse(it.get("date").getAsString(), TS);
        List<JsonObject> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) {   // comment i is generated from the templates, a few hours after the previous one
            JsonObject c = new JsonObject();
            c.addProperty("id", id * 1000 + i);
            c.addProperty("author", commentAuthors.get((id + i) % commentAuthors.size()).getAsString());
            c.addProperty("date", posted.plusHours(3L * i + id % 3).format(TS));
            c.addProperty("text", commentTexts.get((id * 3 + i) % commentTexts.size()).getAsString());
            list.add(c);
        }
        page(ex, list, q, Function.identity());
    }

    static void page(HttpExchange ex, List<JsonObject> all, Map<String, String> q, Function<JsonObject, JsonObject> view) throws IOException {
        int pageNo = Math.max(1, parseInt(q.get("page"), 1)), limit = Math.max(1, parseInt(q.get("limit"), 30));
        JsonArray data = new JsonArray();
        all.stream().skip((long) (pageNo - 1) * limit).limit(limit).map(view).forEach(data::add);
        JsonObject meta = new JsonObject();
        meta.addProperty("page", pageNo);
        meta.addProperty("limit", limit);
        meta.addProperty("total", all.size());
        meta.addProperty("pages", Math.max(1, (all.size() + limit - 1) / limit));
        ok(ex, data, meta);
    }

    static void values(HttpExchange ex, String field, String q) throws IOException {
        Function<JsonObject, JsonElement> pick = switch (field) {
            case "janre" -> it -> info(it).get("genres");
            case "strana" -> it -> info(it).get("countries");
            case "year" -> it -> info(it).get("year");
            case "stream" -> it -> info(it).get("studio");
            default -> throw new Fail(404, NOT_FOUND);
        };
        TreeSet<String> out = new TreeSet<>(RU);
        for (JsonObject it : items.values()) {
            JsonElement v = pick.apply(it);
            (v.isJsonArray() ? v.getAsJsonArray().asList() : List.of(v)).forEach(e -> out.add(e.getAsString()));
        }
        if (q != null && !q.isEmpty()) out.removeIf(s -> !s.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)));
        ok(ex, GSON.toJsonTree(out), null);
    }

    // ---------------------------------------------------------------- site: sign-in and bookmarks

    static void login(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject a = accountsByLogin.get(form.getOrDefault("login", ""));
        if (a == null || !a.get("password").getAsString().equals(form.get("password"))) throw new Fail(403, "Неверный логин или пароль");
        byte[] raw = new byte[24];
        RANDOM.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        sessions.put(token, a.get("id").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("user_id", a.get("id").getAsString());
        data.addProperty("name", a.get("login").getAsString());
        send(ex, 200, "application/json; charset=utf-8", bytes(envelope(data, null)), "session=" + token + "; Path=/");
    }

    /** form == null: list; otherwise add (on=1, at the front) or remove (on=0) form.id. */
    static void favorites(HttpExchange ex, Map<String, String> form) throws IOException {
        String token = cookie(ex, "session"), account = token == null ? null : sessions.get(token);
        if (account == null) throw new Fail(401, EXPIRED);
        List<Integer> ids = bookmarks.get(account);
        synchronized (ids) {
            if (form != null) {
                int id = parseInt(form.get("id"), -1);
                if (!items.containsKey(id)) throw new Fail(404, NOT_FOUND);
                ids.remove(Integer.valueOf(id));
                if ("1".equals(form.get("on"))) ids.add(0, id);
                else if (!"0".equals(form.get("on"))) throw new Fail(400, "Параметр on должен быть 1 или 0");
            }
            ok(ex, GSON.toJsonTree(ids), null);
        }
    }

    // ---------------------------------------------------------------- HTTP helpers

    static JsonObject envelope(JsonElement data, JsonObject meta) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        if (meta != null) o.add("meta", meta);
        return o;
    }

    static void ok(HttpExchange ex, JsonElement data, JsonObject meta) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", bytes(envelope(data, meta)), null);
    }

    static void sendError(HttpExchange ex, int code, String message) {
        JsonObject err = new JsonObject(), o = new JsonObject();
        err.addProperty("message", message);
        o.addProperty("success", false);
        o.add("error", err);
        try { send(ex, code, "application/json; charset=utf-8", bytes(o), null); } catch (IOException ignored) { }
    }

    static byte[] bytes(JsonElement e) { return GSON.toJson(e).getBytes(StandardCharsets.UTF_8); }

    static void send(HttpExchange ex, int code, String type, byte[] body, String setCookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
            }
        return null;
    }

    static int parseInt(String s, int fallback) {
        try { return s == null ? fallback : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }
}
