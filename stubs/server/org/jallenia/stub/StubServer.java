/*
 * Stand-in for the app's news server (the paths of JalleniaApiService); the real server can't be had
 * here. It listens on 127.0.0.1 and answers from a data file (system property "stub.data", default
 * stubs/data/news.json, relative to the project root). Every API call is a multipart POST whose part
 * "json" holds the request. Users live in memory; activation and password codes are printed to
 * stdout and kept per address, as mailed (mail()). GET /img/<name>.png is a solid-colour placeholder
 * PNG made here, GET /web/<id> a plain page of that item. Strings in the data that start with "/"
 * (and src="/..", href="/.." inside HTML) are answered as URLs on this server.
 */
package org.jallenia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubServer {
    private static final String HOST = "127.0.0.1";
    private static final String[] AD_FIELDS = {"id", "name", "title", "title_color", "bg_color", "url", "customer",
            "company", "phone", "email", "date", "date_up", "date_day", "start_date", "till_date", "status", "priority",
            "max_show", "target", "target_type", "apps", "projects", "unwrap", "pid", "nid", "ts", "imgurl"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonObject data;
    private final List<JsonObject> items = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, List<String>> mail = new HashMap<>();
    private final Random random = new Random();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;

    private static final class User {
        String id, email, password, activationCode, passwordCode, newPassword;
        boolean active;
    }

    /** An error answer: the status and a plain-text body. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(int port) throws IOException {
        Path file = Path.of(System.getProperty("stub.data", "stubs/data/news.json"));
        data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        data.getAsJsonArray("items").forEach(e -> items.add(e.getAsJsonObject()));
        for (JsonElement e : data.getAsJsonArray("users")) {
            addUser(str(e.getAsJsonObject(), "email"), str(e.getAsJsonObject(), "password")).active = true;
        }
        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The codes sent to {@code email} so far, oldest first: what its owner finds in the mailbox. */
    public synchronized List<String> mail(String email) {
        return new ArrayList<>(mail.getOrDefault(email.toLowerCase(), List.of()));
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + server.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (ex.getRequestMethod().equals("GET")) {
                get(ex, path);
                return;
            }
            JsonObject req = jsonPart(ex);
            if (req == null) throw new Fail(400, "no json part");
            JsonObject answer = switch (path) {
                case "lastnews" -> req.has("projectlist")
                        ? list(req, filter(it -> str(it, "project").equals(str(req, "projectlist"))))
                        : list(req, filter(it -> inFeed(it, "lastnews")));
                case "kglastnews" -> list(req, filter(it -> inFeed(it, "kyrgyz")));
                case "mostread" -> list(req, byDesc(filter(it -> inFeed(it, "popular")), "views"));
                case "prnews" -> list(req, filter(it -> inFeed(it, "pr")));
                case "nowread" -> nowread(req);
                case "search" -> list(req, search(str(req, "query")));
                case "menuleft" -> menu(req);
                case "news" -> details(req, items.get(indexOf(req)));
                case "newsnext" -> {
                    int next = indexOf(req) + 1;
                    if (next >= items.size()) throw new Fail(404, "no next news");
                    yield details(req, items.get(next));
                }
                case "user/registration", "user/activation_code", "user/login", "user/changepassword",
                        "user/changepassword_code" -> auth(path, req);
                default -> throw new Fail(404, "unknown path " + path);
            };
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(abs(answer)).getBytes(StandardCharsets.UTF_8));
        } catch (Fail f) {
            send(ex, f.status, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("img/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.startsWith("web/")) {
            JsonObject it = items.get(indexOf(path.substring(4), ""));
            String title = str(it, "title");
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + absText(text(it)) + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            throw new Fail(404, "not found");
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** The part named "json" of a multipart/form-data body, or null. */
    private static JsonObject jsonPart(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).matches("(?is).*name=\"json\".*")) continue;
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            return JsonParser.parseString(new String(value.getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return null;
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.8f);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A copy of the answer with server-relative paths made absolute. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(m -> o.add(m.getKey(), abs(m.getValue())));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(abs(x)));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return new JsonPrimitive(absText(e.getAsString()));
        return e;
    }

    private String absText(String s) {
        String base = baseUrl().substring(0, baseUrl().length() - 1);
        if (s.startsWith("/") && !s.startsWith("//")) s = base + s;
        return s.replaceAll("(src|href)=\"/(?!/)", "$1=\"" + base + "/");
    }

    // ---- news ----

    private interface Test {
        boolean of(JsonObject item);
    }

    private List<JsonObject> filter(Test test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : items) if (test.of(it)) out.add(it);
        return out;
    }

    private static List<JsonObject> byDesc(List<JsonObject> list, String key) {
        list.sort(Comparator.comparingLong((JsonObject it) -> num(it, key, 0)).reversed());
        return list;
    }

    private static boolean inFeed(JsonObject it, String feed) {
        return it.has("feeds") ? it.getAsJsonArray("feeds").contains(new JsonPrimitive(feed)) : feed.equals("lastnews");
    }

    private List<JsonObject> search(String query) {
        String q = query.trim().toLowerCase();
        return filter(it -> !q.isEmpty() && (str(it, "title") + " " + text(it).replaceAll("<[^>]*>", " "))
                .toLowerCase().contains(q));
    }

    private int indexOf(JsonObject req) {
        return indexOf(str(req, "id"), str(req, "project"));
    }

    private int indexOf(String id, String project) {
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = items.get(i);
            if (str(it, "id").equals(id) && (project.isEmpty() || str(it, "project").equals(project))) return i;
        }
        throw new Fail(404, "no news " + id + " in project " + project);
    }

    private JsonObject list(JsonObject req, List<JsonObject> feed) {
        int inpage = (int) Math.max(1, num(req, "inpage", 20));
        int from = (int) (Math.max(1, num(req, "page", 1)) - 1) * inpage;
        JsonArray news = new JsonArray();
        for (int i = from; i < Math.min(feed.size(), from + inpage); i++) news.add(listItem(feed.get(i)));
        JsonObject o = new JsonObject();
        o.add("news", news);
        o.add("user", user(req));
        o.add("adbanner", banners());
        return o;
    }

    private JsonObject nowread(JsonObject req) {
        List<JsonObject> feed = byDesc(filter(it -> inFeed(it, "nowread")), "online");
        JsonObject o = list(req, feed);
        long online = 0;
        for (JsonObject it : feed) online += num(it, "online", 0);
        int position = 1;
        for (JsonElement e : o.getAsJsonArray("news")) {
            JsonObject row = e.getAsJsonObject();
            JsonObject it = items.get(indexOf(str(row, "id"), ""));
            row.addProperty("oid", str(it, "id"));
            row.addProperty("photo0", img(it));
            row.addProperty("photo1", img(it));
            row.addProperty("cat", category(it));
            row.addProperty("nowread:position", String.valueOf(position++));
            row.addProperty("date", str(it, "date"));
            row.addProperty("checkbox", "");
            row.addProperty("keyword", String.join(",", strings(keywords(it))));
            row.addProperty("pay_status", locked(it) ? 1 : 0);
            row.addProperty("closed_text", locked(it) ? 1 : 0);
            row.addProperty("timestamp", String.valueOf(epoch(it)));
            row.addProperty("online", num(it, "online", 0));
        }
        o.addProperty("people_sum", online);
        o.addProperty("people_online", online);
        return o;
    }

    private JsonObject listItem(JsonObject it) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(it, "id"));
        o.addProperty("project", str(it, "project"));
        o.addProperty("projects", str(it, "project"));
        o.addProperty("title", str(it, "title"));
        o.addProperty("date_up", str(it, "date"));
        o.addProperty("photo_c", img(it));
        o.addProperty("photo_cm", img(it));
        o.addProperty("catmain", category(it));
        o.addProperty("url", url(it));
        o.addProperty("imgurl", img(it));
        o.addProperty("views", str(it, "views"));
        o.add("options", options(it));
        return o;
    }

    private JsonObject options(JsonObject it) {
        JsonObject o = new JsonObject();
        o.addProperty("is_webview", num(it, "web", 0));
        o.addProperty("date_text", str(it, "date"));
        o.addProperty("style", "");
        o.addProperty("time_text", str(it, "date"));
        o.add("icons", it.has("icons") ? it.get("icons") : new JsonArray());
        return o;
    }

    private JsonObject menu(JsonObject req) {
        JsonArray news = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("projects")) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", num(p, "id", 0));
            o.addProperty("title", str(p, "title"));
            o.addProperty("color", str(p, "color"));
            news.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("news", news);
        o.add("adbanner", new JsonArray());
        o.add("user", user(req));
        return o;
    }

    private JsonObject details(JsonObject req, JsonObject it) {
        String id = str(it, "id"), project = str(it, "project");
        JsonObject news = new JsonObject();
        news.addProperty("id", id);
        news.addProperty("title", str(it, "title"));
        news.addProperty("text", text(it));
        news.addProperty("date", str(it, "date"));
        news.addProperty("dateUp", str(it, "date"));
        if (it.has("langlat")) news.add("langlat", it.get("langlat"));

        JsonObject options = new JsonObject();
        options.addProperty("view", num(it, "views", 0));
        options.addProperty("url", url(it));
        options.add("project", pair("title", projectTitle(project), "id", project));
        JsonObject image = pair("imgpath", img(it), "title", str(it, "title"));
        image.addProperty("text", "");
        image.addProperty("author", str(data, "author"));
        options.add("image", image);
        options.add("keyword", keywords(it));
        options.add("category", pair("id", project, "title", category(it)));
        options.addProperty("icon", locked(it) ? "locked" : "");

        JsonArray translate = new JsonArray();
        if (it.has("translate")) {
            for (JsonElement e : it.getAsJsonArray("translate")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("project", str(items.get(indexOf(str(t, "id"), "")), "project"));
                translate.add(t);
            }
        }
        JsonArray storynet = new JsonArray();
        if (it.has("storynet")) {
            for (JsonElement e : it.getAsJsonArray("storynet")) {
                JsonObject s = items.get(indexOf(e.getAsString(), "")), o = new JsonObject();
                o.addProperty("id", str(s, "id"));
                o.addProperty("project", str(s, "project"));
                o.addProperty("photo_cm", img(s));
                o.addProperty("photo0", img(s));
                o.addProperty("photo_c", img(s));
                o.addProperty("photo1", img(s));
                o.addProperty("date_up", str(s, "date"));
                o.addProperty("date", str(s, "date"));
                o.addProperty("title", str(s, "title"));
                o.addProperty("timestamp", String.valueOf(epoch(s)));
                o.addProperty("checkbox", "");
                o.add("options", options(s));
                storynet.add(o);
            }
        }
        // prev and next: the neighbours of the item within its project, in data file order
        List<JsonObject> same = filter(s -> str(s, "project").equals(project));
        int at = same.indexOf(it);
        JsonObject prevnext = new JsonObject();
        if (at > 0) prevnext.add("prev", pair("title", str(same.get(at - 1), "title"), "url", url(same.get(at - 1))));
        if (at + 1 < same.size()) prevnext.add("next", pair("title", str(same.get(at + 1), "title"), "url", url(same.get(at + 1))));

        JsonObject o = new JsonObject();
        o.add("news", news);
        o.add("options", options);
        o.add("user", user(req));
        o.add("adbanner", banners());
        o.add("translate", translate);
        o.add("storynet", storynet);
        o.add("gallery", (it.has("gallery") ? it : data).get("gallery"));
        o.add("cast", (it.has("cast") ? it : data).get("cast"));
        o.add("prevnext", prevnext);
        return o;
    }

    private String text(JsonObject it) {
        return str(it.has("text") ? it : data, it.has("text") ? "text" : "body")
                .replace("{title}", str(it, "title")).replace("{id}", str(it, "id"));
    }

    private static String img(JsonObject it) {
        return "/img/news" + str(it, "id") + ".png";
    }

    private static String url(JsonObject it) {
        return "/web/" + str(it, "id");
    }

    private static boolean locked(JsonObject it) {
        return it.has("icons") && it.getAsJsonArray("icons").contains(new JsonPrimitive("locked"));
    }

    private static long epoch(JsonObject it) {
        return LocalDateTime.parse(str(it, "date"), DATE).toEpochSecond(ZoneOffset.UTC);
    }

    private String projectTitle(String id) {
        for (JsonElement e : data.getAsJsonArray("projects")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "title");
        }
        return "";
    }

    private String category(JsonObject it) {
        return it.has("category") ? str(it, "category") : projectTitle(str(it, "project"));
    }

    private JsonArray keywords(JsonObject it) {
        if (it.has("keywords")) return it.getAsJsonArray("keywords");
        JsonArray a = new JsonArray();
        a.add(projectTitle(str(it, "project")).toLowerCase());
        return a;
    }

    private JsonArray banners() {
        JsonArray ads = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject ad = new JsonObject();
            for (String field : AD_FIELDS) ad.addProperty(field, str(e.getAsJsonObject(), field));
            ads.add(ad);
        }
        JsonObject banner = new JsonObject();
        banner.add("position", new JsonObject());
        banner.add("ad", ads);
        banner.add("project", new JsonObject());
        JsonArray a = new JsonArray();
        a.add(banner);
        return a;
    }

    /** The request's session id and token when it has them, new ones otherwise. */
    private JsonObject user(JsonObject req) {
        JsonObject u = obj(req, "user");
        JsonObject token = u.has("token") ? obj(u, "token") : obj(req, "token");
        boolean keep = !str(token, "ao_li").isEmpty() && num(token, "ao_li_datetime", 0) != 0;
        JsonObject t = new JsonObject();
        t.addProperty("ao_li", keep ? str(token, "ao_li") : hex(16));
        t.addProperty("ao_li_datetime", keep ? num(token, "ao_li_datetime", 0) : System.currentTimeMillis() / 1000);
        JsonObject o = new JsonObject();
        o.addProperty("session_id", str(u, "session_id").isEmpty() ? hex(12) : str(u, "session_id"));
        o.add("token", t);
        return o;
    }

    // ---- users ----

    private synchronized JsonObject auth(String path, JsonObject req) {
        String email = str(req, "email").trim(), code = str(req, "code").trim();
        User u = users.get(email.toLowerCase());
        switch (path) {
            case "user/registration" -> {
                if (email.isEmpty() || str(req, "password").isEmpty()) throw new Fail(400, "email and password are required");
                if (u != null) throw new Fail(400, "user already registered");
                u = addUser(email, str(req, "password"));
                u.activationCode = code("activation code", email);
                return response(true, "activation code sent to " + email);
            }
            case "user/activation_code" -> {
                if (u == null) throw new Fail(400, "user not found");
                if (code.isEmpty()) {
                    u.activationCode = code("activation code", email);
                    return response(true, "code sent again to " + email);
                }
                if (!code.equals(u.activationCode)) throw new Fail(400, "wrong code");
                u.active = true;
                u.activationCode = null;
                return response(true, "account activated");
            }
            case "user/login" -> {
                if (u == null || !u.password.equals(str(req, "password"))) return response(false, "wrong email or password");
                if (!u.active) return response(false, "account not activated");
                return loggedIn(req, u, "signed in");
            }
            case "user/changepassword" -> {
                if (u == null) throw new Fail(400, "user not found");
                u.newPassword = str(req, "newpassword");
                u.passwordCode = code("change password code", email);
                return response(true, "code sent to " + email);
            }
            default -> {
                if (u == null || u.newPassword == null || !code.equals(u.passwordCode)) throw new Fail(400, "wrong code");
                u.password = u.newPassword;
                u.newPassword = null;
                u.passwordCode = null;
                return loggedIn(req, u, "password changed");
            }
        }
    }

    private User addUser(String email, String password) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.email = email;
        u.password = password;
        users.put(email.toLowerCase(), u);
        return u;
    }

    private String code(String what, String email) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        System.out.println(what + " for " + email + ": " + code);
        mail.computeIfAbsent(email.toLowerCase(), k -> new ArrayList<>()).add(code);
        return code;
    }

    private JsonObject loggedIn(JsonObject req, User u, String message) {
        JsonObject o = response(true, message), user = user(req);
        user.addProperty("id", u.id);
        user.addProperty("email", u.email);
        o.add("user", user);
        return o;
    }

    private static JsonObject response(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("response", r);
        return o;
    }

    // ---- JSON helpers ----

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static long num(JsonObject o, String key, long fallback) {
        try {
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsLong() : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format("%02x", random.nextInt(256)));
        return s.toString();
    }
}
