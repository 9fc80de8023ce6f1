// Stands in for the app's REST backend (the hosts named in ApiConstants.Environment): a small HTTP server
// on this machine (JDK HttpServer + gson) answering every endpoint that the app and encoreui call through
// the SDK (rest/modules/<area>/*Api), from the in-memory Store loaded from a seed file. Sign-in is a plain
// stand-in: register/login hand out a bearer token that the other endpoints check (401 without it).
// Stream, picture and ticket URLs (/media/...) are served by the server itself.
// Run: java -cp <classes> backend.Server <seed.json> [port]   (port 0 = any free one)
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static backend.Store.LIB;
import static backend.Store.array;
import static backend.Store.o;
import static backend.Store.s;
import static backend.Store.strings;

public class Server {

    /** An error answer: {"ok": false, "error": {"code", "message"}} with the given HTTP status. */
    public static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req q);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{id}", "([^/]+)") + "/?");
            this.auth = auth;
            this.handler = handler;
        }
    }

    static final class Req {
        final Matcher m;
        final Map<String, String> query;
        final JsonElement body;
        final String context;
        String user, token;

        Req(Matcher m, Map<String, String> query, JsonElement body, String context) {
            this.m = m;
            this.query = query;
            this.body = body;
            this.context = context;
        }

        String p(int i) {
            return m.group(i);
        }

        String q(String k) {
            return query.get(k);
        }

        int qi(String k, int def) {
            return query.get(k) == null ? def : Integer.parseInt(query.get(k));
        }

        JsonObject b() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        List<JsonElement> list() {
            List<JsonElement> out = new ArrayList<>();
            if (body != null && body.isJsonArray()) body.getAsJsonArray().forEach(out::add);
            return out;
        }
    }

    private static final Pattern STREAM = Pattern.compile("/media/stream/(audio|video)/([^/]+)");
    private static final Pattern TICKET = Pattern.compile("/media/tickets/([^/]+)\\.(pdf|png)");
    private static final String[] PROFILE_FIELDS = {"name", "username", "picture", "country", "location", "language", "birthdate"};

    final Store st;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();
    private final String url;

    private Server(Store store, int port) throws IOException {
        st = store;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        url = "http://localhost:" + http.getAddress().getPort();
        http.createContext("/", this::api);
        http.createContext("/media/", this::media);
        http.setExecutor(pool);
        accountRoutes();
        libraryRoutes();
        catalogueRoutes();
        socialRoutes();
        miscRoutes();
    }

    /** Loads the seed and starts serving on localhost:port (0 = any free port). */
    public static Server start(Path seed, int port) throws IOException {
        Server s = new Server(new Store(seed), port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        Server s = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("backend serving " + args[0] + " at " + s.url());
    }

    public String url() {
        return url;
    }

    public Store store() {
        return st;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void on(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, path, auth, h));
    }

    // ---- account ----

    private void accountRoutes() {
        on("POST", "/auth/register", false, q -> {
            String email = s(q.b(), "email");
            if (email == null || s(q.b(), "password") == null) throw bad("email and password are required");
            if (userByEmail(email) != null) throw new Fail(409, "EMAIL_TAKEN", "email already registered");
            String uid = newUser(email);
            st.users.get(uid).add("name", q.b().get("first_name"));
            st.users.get(uid).add("password", q.b().get("password"));
            mail(uid, "confirm");
            return signIn(uid);
        });
        on("POST", "/auth/login", false, q -> {
            JsonObject u = userByEmail(s(q.b(), "email"));
            if (u == null || s(u, "password") == null || !s(u, "password").equals(s(q.b(), "password"))) {
                throw new Fail(403, "INVALID_CREDENTIALS", "wrong email or password");
            }
            return signIn(s(u, "id"));
        });
        on("POST", "/api/social/authenticate", false, q -> {
            // stand-in for a third-party identity: the identity token names the account
            String identity = s(q.b(), "identity_token"), email = s(q.b(), "email");
            if (identity == null) throw bad("identity_token is required");
            JsonObject u = st.users.values().stream().filter(x -> identity.equals(s(x, "identity"))).findFirst()
                    .orElse(email == null ? null : userByEmail(email));
            if (u == null && email == null) throw bad("email is required to sign up");
            String uid = u != null ? s(u, "id") : newUser(email);
            st.users.get(uid).addProperty("identity", identity);
            return signIn(uid);
        });
        on("POST", "/auth/logout", false, q -> {
            st.tokens.remove(s(q.b(), "access_token"));
            return null;
        });
        on("GET", "/api/account/email/confirm", false, q -> {
            st.users.get(takeMailToken(q.q("token"), "confirm")).addProperty("email_confirmed", true);
            return null;
        });
        on("GET", "/api/account/password/recover", false, q -> {
            JsonObject u = userByEmail(q.q("email"));
            if (u == null) throw new Fail(404, "NOT_FOUND", "no account for this email");
            mail(s(u, "id"), "reset");
            return null;
        });
        on("PUT", "/api/account/password/reset", false, q -> {
            String uid = takeMailToken(s(q.b(), "token"), "reset");
            JsonObject u = st.users.get(uid);
            if (!s(u, "email").equalsIgnoreCase(String.valueOf(s(q.b(), "email")))) throw bad("email does not match");
            u.add("password", q.b().get("password"));
            st.tokens.values().removeIf(uid::equals);
            return null;
        });
        on("GET", "/api/account/profile", true, q -> st.account(q.user, q.token));
        on("PATCH", "/api/account/profile", true, q -> {
            JsonObject u = st.users.get(q.user);
            for (String k : PROFILE_FIELDS) if (q.b().has(k)) u.add(k, q.b().get(k));
            return st.account(q.user, q.token);
        });
    }

    private JsonObject userByEmail(String email) {
        return st.userByEmail(email);
    }

    private String newUser(String email) {
        String uid = st.nextId("u");
        while (st.users.containsKey(uid)) uid = st.nextId("u");
        st.users.put(uid, o("id", uid, "email", email, "subscription", "standard"));
        return uid;
    }

    private JsonObject signIn(String uid) {
        String token = UUID.randomUUID().toString();
        st.tokens.put(token, uid);
        return st.account(uid, token);
    }

    /** Stand-in mailer: the token is kept and the mail goes to the outbox (and the console). */
    private void mail(String uid, String kind) {
        String token = UUID.randomUUID().toString();
        st.mailTokens.put(token, new String[]{kind, uid});
        String text = "mail to " + s(st.users.get(uid), "email") + ": " + kind + " token " + token;
        st.outbox.add(text);
        System.out.println(text);
    }

    private String takeMailToken(String token, String kind) {
        String[] t = token == null ? null : st.mailTokens.get(token);
        if (t == null || !t[0].equals(kind)) throw new Fail(404, "INVALID_TOKEN", "unknown or used token");
        st.mailTokens.remove(token);
        return t[1];
    }

    // ---- library ----

    private void libraryRoutes() {
        on("GET", "/api/library/songs", true, q -> q.q("since") != null
                ? changes(q, st.lib(q.user).values(), e -> st.collectionPlayable(q.user, e))
                : page(q, sorted(q, st.liveEntries(q.user).stream().map(e -> st.collectionPlayable(q.user, e))
                        .collect(Collectors.toList()))));
        on("DELETE", "/api/library/songs", true, q -> {
            List<String> removed = new ArrayList<>();
            for (String id : strings(q.b().get("ids"))) {
                JsonObject e = st.lib(q.user).get(id);
                if (e == null || !Store.live(e)) continue;
                e.addProperty("deleted_at", st.now());
                st.touch(e);
                removed.add(id);
                for (JsonObject pl : st.lists(q.user).values()) removeEntries(q.user, pl, Set.of(id));
            }
            return removed;
        });
        on("PUT", "/api/library/import", true, q -> {
            String type = s(q.b(), "type");
            List<JsonObject> imported = new ArrayList<>();
            for (String id : strings(q.b().get("ids"))) {
                if ("post".equals(type) && st.posts.containsKey(id)) imported.add(st.importItem(q.user, id, true));
                if ("playable".equals(type) && st.playables.containsKey(id)) imported.add(st.importItem(q.user, id, false));
                if ("album".equals(type) && st.albums.containsKey(id)) {
                    for (JsonObject p : albumPlayables(id)) imported.add(st.importItem(q.user, s(p, "id"), false));
                }
            }
            if (imported.isEmpty()) throw new Fail(404, "NOT_FOUND", "nothing to import");
            return array(imported.stream().map(e -> st.collectionPlayable(q.user, e)).collect(Collectors.toList()));
        });
        on("POST", "/api/library/register_plays", true, q -> {
            for (JsonElement p : q.list()) {
                JsonObject e = st.lib(q.user).get(s(p.getAsJsonObject(), "id"));
                if (e != null) countPlay(q.user, "library", s(e, "ref"), p);
            }
            return null;
        });
        on("GET", "/api/library/albums", true, q -> page(q, sorted(q, st.libraryGroups(q.user, "album"))));
        on("GET", "/api/library/albums/{id}", true, q -> st.libraryGroups(q.user, "album").stream()
                .filter(a -> q.p(1).equals(s(a, "id"))).findFirst()
                .orElseThrow(() -> new Fail(404, "NOT_FOUND", "album not in library")));
        on("GET", "/api/library/albums/{id}/songs", true, q ->
                page(q, st.librarySongsOf(q.user, "album", catalogueId(q.p(1)))));
        on("GET", "/api/library/artists", true, q -> page(q, sorted(q, st.libraryGroups(q.user, "artists"))));
        on("GET", "/api/library/artists/{id}/songs", true, q ->
                page(q, sorted(q, st.librarySongsOf(q.user, "artists", catalogueId(q.p(1))))));
        on("GET", "/api/library/playlists", true, q -> q.q("since") != null
                ? changes(q, st.lists(q.user).values(), st::playlistView)
                : page(q, sorted(q, st.lists(q.user).values().stream().filter(Store::live).map(st::playlistView)
                        .collect(Collectors.toList()))));
        on("POST", "/api/library/playlists", true, q -> {
            String title = s(q.b(), "title");
            if (title == null || title.trim().isEmpty()) throw bad("title is required");
            return st.playlistView(st.createPlaylist(q.user, title, null));
        });
        on("GET", "/api/library/playlists/{id}/entries", true, q -> page(q, strings(playlist(q).get("entries")).stream()
                .map(id -> st.collectionPlayable(q.user, st.lib(q.user).get(id))).collect(Collectors.toList())));
        on("POST", "/api/library/playlists/{id}/entries", true, q -> {
            JsonObject pl = playlist(q);
            for (String id : strings(q.b().get("entries"))) {
                JsonObject e = st.lib(q.user).get(id);
                if (e == null || !Store.live(e)) throw new Fail(404, "NOT_FOUND", "not in library: " + id);
                pl.getAsJsonArray("entries").add(id);
                st.touch(e);
            }
            st.touch(pl);
            return null;
        });
        on("DELETE", "/api/library/playlists/{id}/entries", true, q -> {
            removeEntries(q.user, playlist(q), new LinkedHashSet<>(strings(q.b().get("entries"))));
            return null;
        });
    }

    private JsonObject playlist(Req q) {
        JsonObject pl = Store.need(st.lists(q.user), q.p(1));
        if (!Store.live(pl)) throw new Fail(404, "NOT_FOUND", "playlist deleted");
        return pl;
    }

    /** Drops the ids from the playlist; it and the playables whose positions changed count as changed. */
    private void removeEntries(String uid, JsonObject pl, Set<String> ids) {
        List<String> kept = strings(pl.get("entries"));
        if (!kept.removeAll(ids)) return;
        pl.add("entries", Store.GSON.toJsonTree(kept));
        st.touch(pl);
        for (String id : ids) if (st.lib(uid).containsKey(id)) st.touch(st.lib(uid).get(id));
    }

    private static String catalogueId(String collectionId) {
        return collectionId.startsWith(LIB) ? collectionId.substring(LIB.length()) : collectionId;
    }

    /** Items changed after the "since" checkpoint, oldest first; the checkpoint moves to the last one sent. */
    private JsonObject changes(Req q, Iterable<JsonObject> entries, Function<JsonObject, JsonObject> view) {
        long since = Store.ms(q.q("since"));
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject e : entries) if (e.get("u").getAsLong() > since) changed.add(e);
        changed.sort(Comparator.comparingLong(e -> e.get("u").getAsLong()));
        List<JsonObject> part = slice(changed, q.qi("offset", 0), q.qi("limit", changed.size()));
        String checkpoint = part.isEmpty() ? q.q("since") : s(part.get(part.size() - 1), "updated_at");
        return o("meta", o("total", changed.size(), "dbv", st.dbv, "checkpoint", checkpoint),
                "items", array(part.stream().map(view).collect(Collectors.toList())));
    }

    private static <T> List<T> slice(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, Math.min(all.size(), from + Math.max(limit, 0)));
    }

    /** ListItemsResponse: a page of the items with meta.total counting them all. */
    private JsonObject page(Req q, List<JsonObject> all) {
        return o("meta", o("total", all.size(), "dbv", st.dbv),
                "items", array(slice(all, q.qi("offset", 0), q.qi("limit", all.size()))));
    }

    /** Applies the "search"/"term" filter and the "field:asc|desc" sort of a list request. */
    private List<JsonObject> sorted(Req q, List<JsonObject> items) {
        String term = q.q("search") != null ? q.q("search") : q.q("term");
        List<JsonObject> out = new ArrayList<>(items);
        if (term != null) {
            String t = term.toLowerCase(Locale.ROOT);
            out.removeIf(x -> Arrays.stream(new String[]{"title", "name", "username", "display_artist"})
                    .map(k -> s(x, k)).noneMatch(v -> v != null && v.toLowerCase(Locale.ROOT).contains(t)));
        }
        if (q.q("sort") != null) {
            String[] f = q.q("sort").split(":");
            Comparator<JsonObject> c = (a, b) -> compare(sortValue(a, f[0]), sortValue(b, f[0]));
            out.sort(f.length > 1 && f[1].startsWith("desc") ? c.reversed() : c);
        }
        return out;
    }

    private JsonElement sortValue(JsonObject x, String field) {
        if ("popularity".equals(field)) {
            String id = s(x, "bbid") != null ? s(x, "bbid") : s(x, "id");
            return new JsonPrimitive(st.plays.getOrDefault(id, 0));
        }
        return x.get(field);
    }

    private static int compare(JsonElement a, JsonElement b) {
        boolean an = a != null && a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber();
        boolean bn = b != null && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber();
        if (an && bn) return Double.compare(a.getAsDouble(), b.getAsDouble());
        String as = a == null || a.isJsonNull() ? "" : a.isJsonPrimitive() ? a.getAsString() : a.toString();
        String bs = b == null || b.isJsonNull() ? "" : b.isJsonPrimitive() ? b.getAsString() : b.toString();
        return as.compareToIgnoreCase(bs);
    }

    private void countPlay(String uid, String kind, String ref, JsonElement play) {
        st.plays.merge(ref, 1, Integer::sum);
        st.playLog.add(o("user", uid, "kind", kind, "ref", ref, "play", play));
    }

    // ---- catalogue ----

    private List<JsonObject> albumPlayables(String albumId) {
        Store.need(st.albums, albumId);
        return st.playables.values().stream().filter(p -> albumId.equals(s(p, "album")))
                .sorted(Comparator.comparingInt(p -> p.has("number") ? p.get("number").getAsInt() : 0))
                .map(p -> st.playable(s(p, "id"))).collect(Collectors.toList());
    }

    private List<JsonObject> byArtist(Map<String, JsonObject> items, String artistId, Function<String, JsonObject> view) {
        Store.need(st.artists, artistId);
        return items.values().stream().filter(x -> strings(x.get("artists")).contains(artistId) || artistId.equals(s(x, "artist")))
                .map(x -> view.apply(s(x, "id"))).collect(Collectors.toList());
    }

    private List<JsonObject> artistPosts(String artistId, String type) {
        return byArtist(st.posts, artistId, st::post).stream().filter(p -> type.equals(s(p, "type")))
                .sorted(Comparator.comparing((JsonObject p) -> String.valueOf(s(p, "created_at"))).reversed())
                .collect(Collectors.toList());
    }

    private void catalogueRoutes() {
        on("GET", "/api/catalogue/playables/{id}", true, q -> st.playable(q.p(1)));
        on("POST", "/api/catalogue/playables/hydrate", true, q -> array(q.list().stream().map(JsonElement::getAsString)
                .filter(st.playables::containsKey).map(st::playable).collect(Collectors.toList())));
        on("POST", "/api/catalogue/playables/register_plays", true, q -> {
            for (JsonElement p : q.list()) {
                String id = s(p.getAsJsonObject(), "id");
                if (st.playables.containsKey(id)) countPlay(q.user, "catalogue", id, p);
            }
            return null;
        });
        on("GET", "/api/catalogue/albums/{id}", true, q -> st.album(q.p(1)));
        on("GET", "/api/catalogue/albums/{id}/playables", true, q -> array(albumPlayables(q.p(1))));
        on("GET", "/api/catalogue/artists", true, q -> array(slice(sorted(q, st.artists.keySet().stream()
                .map(st::artist).collect(Collectors.toList())), 0, q.qi("limit", st.artists.size()))));
        on("GET", "/api/catalogue/artists/{id}", true, q -> st.artist(q.p(1)));
        on("GET", "/api/catalogue/artists/{id}/albums", true, q -> page(q, sorted(q, byArtist(st.albums, q.p(1), st::album))));
        on("GET", "/api/catalogue/artists/{id}/playables", true, q ->
                page(q, sorted(q, byArtist(st.playables, q.p(1), st::playable))));
        on("GET", "/api/catalogue/artists/{id}/videos", true, q -> page(q, sorted(q, artistPosts(q.p(1), "video"))
                .stream().map(p -> st.subject("video", s(p, "id"))).collect(Collectors.toList())));
        on("GET", "/api/catalogue/artists/{id}/photos", true, q -> {
            // newest first; "until" pages to older photos, "since" polls for newer ones
            List<JsonObject> all = artistPosts(q.p(1), "photo"), part = new ArrayList<>(all);
            String since = q.q("since"), until = q.q("until");
            part.removeIf(p -> since != null && s(p, "created_at").compareTo(since) <= 0
                    || until != null && s(p, "created_at").compareTo(until) >= 0);
            part = slice(part, 0, q.qi("limit", part.size()));
            boolean none = part.isEmpty();
            return o("meta", o("latest", none ? null : s(part.get(0), "created_at"),
                    "oldest", none ? null : s(part.get(part.size() - 1), "created_at"), "total", all.size(),
                    "is_first", none ? until == null : part.get(0) == all.get(0),
                    "is_last", none || part.get(part.size() - 1) == all.get(all.size() - 1)), "items", array(part));
        });
        on("GET", "/api/discover", true, q -> {
            List<JsonObject> trending = new ArrayList<>(st.artists.keySet()).stream()
                    .sorted(Comparator.comparingLong((String id) -> st.follows.stream().filter(f -> f[1].equals("artist:" + id)).count()).reversed())
                    .map(id -> st.subject("artist", id)).collect(Collectors.toList());
            List<JsonObject> latest = st.albums.keySet().stream().map(st::album)
                    .sorted(Comparator.comparing((JsonObject a) -> String.valueOf(s(a, "release_date"))).reversed())
                    .collect(Collectors.toList());
            // what fans added to their libraries most recently
            List<JsonObject> added = st.library.values().stream().flatMap(m -> m.values().stream())
                    .filter(e -> Store.live(e) && !e.get("post").getAsBoolean())
                    .sorted(Comparator.comparing((JsonObject e) -> s(e, "added_at")).reversed())
                    .map(e -> s(e, "ref")).distinct().map(st::playable).collect(Collectors.toList());
            List<JsonObject> addedAlbums = added.stream().filter(p -> p.has("album"))
                    .map(p -> s(p.getAsJsonObject("album"), "id")).distinct().map(st::album).collect(Collectors.toList());
            List<JsonObject> videos = strings(st.staffpicks.get("videos")).stream().map(id -> st.subject("video", id))
                    .collect(Collectors.toList());
            return o("trendingArtists", listOf(trending), "latest", listOf(latest),
                    "recentlyBought", o("releases", listOf(addedAlbums), "songs", listOf(added)),
                    "staffpicks", o("releases", array(strings(st.staffpicks.get("releases")).stream().map(st::album)
                                    .collect(Collectors.toList())),
                            "songs", array(strings(st.staffpicks.get("songs")).stream().map(st::playable)
                                    .collect(Collectors.toList())),
                            "videos", array(videos), "video", videos.isEmpty() ? null : videos.get(0)));
        });
    }

    private JsonObject listOf(List<JsonObject> items) {
        return o("meta", o("total", items.size(), "dbv", st.dbv), "items", array(slice(items, 0, 20)));
    }

    // ---- social ----

    private void socialRoutes() {
        on("GET", "/api/activity/details/(photo|album|video)/{id}", true, q -> st.subject(q.p(1), q.p(2)));
        on("POST", "/api/activity/social", true, q -> array(q.list().stream().map(JsonElement::getAsJsonObject)
                .map(x -> st.socialInfo(q.user, s(x, "type"), s(x, "id"))).collect(Collectors.toList())));
        String liked = "/api/social/(album|playable|photo|video)/{id}/likes";
        on("POST", liked, true, q -> {
            JsonObject target = st.subject(q.p(1), q.p(2));
            String at = st.likes.computeIfAbsent(q.p(1) + ":" + q.p(2), k -> new LinkedHashMap<>())
                    .computeIfAbsent(q.user, k -> st.now());
            return o("created_at", at, "source", st.entity("user:" + q.user), "target", target);
        });
        on("DELETE", liked, true, q -> st.likes.getOrDefault(q.p(1) + ":" + q.p(2), new HashMap<>()).remove(q.user) != null);
        String said = "/api/social/(artist|album|playable|photo|video|event)/{id}/comments";
        on("GET", said, true, q -> comments(q, st.comments.getOrDefault(q.p(1) + ":" + q.p(2), List.of())));
        on("POST", said, true, q -> {
            String key = q.p(1) + ":" + q.p(2), message = s(q.b(), "message");
            st.details(q.p(1), q.p(2));
            if (message == null || message.trim().isEmpty()) throw bad("message is required");
            List<JsonObject> list = st.comments.computeIfAbsent(key, k -> new ArrayList<>());
            list.stream().map(c -> s(c, "created_by")).filter(u -> !u.equals(q.user)).distinct()
                    .forEach(u -> st.notify(u, "social_comment", key));
            JsonObject c = o("id", st.nextId(""), "message", message, "created_at", st.now(), "created_by", q.user,
                    "entity", st.entity("user:" + q.user), "subject", o("id", q.p(2), "type", q.p(1)));
            list.add(c);
            return c;
        });
        String follows = "/api/social/(user|artist)/{id}/follows";
        on("POST", follows, true, q -> {
            String target = q.p(1) + ":" + q.p(2), me = "user:" + q.user;
            st.details(q.p(1), q.p(2));
            if (target.equals(me)) throw bad("cannot follow oneself");
            String[] f = st.follows.stream().filter(x -> x[0].equals(me) && x[1].equals(target)).findFirst().orElse(null);
            if (f == null) {
                st.follows.add(f = new String[]{me, target, st.now()});
                if ("user".equals(q.p(1))) st.notify(q.p(2), "social_follow", me);
            }
            return o("source", o("id", q.user, "user_id", q.user, "type", "user"),
                    "target", o("id", q.p(2), "user_id", "user".equals(q.p(1)) ? q.p(2) : null, "type", q.p(1)),
                    "created_at", f[2]);
        });
        on("DELETE", follows, true, q ->
                st.follows.removeIf(x -> x[0].equals("user:" + q.user) && x[1].equals(q.p(1) + ":" + q.p(2))));
        on("GET", follows, true, q -> {
            // "following": whom the entity follows; otherwise its followers
            String key = q.p(1) + ":" + q.p(2), type = q.q("entity_type");
            boolean following = "following".equals(q.q("filter"));
            List<String> keys = st.follows.stream().filter(f -> (following ? f[0] : f[1]).equals(key))
                    .map(f -> following ? f[1] : f[0]).filter(k -> type == null || "all".equals(type) || k.startsWith(type + ":"))
                    .collect(Collectors.toList());
            int from = q.qi("from", 0), limit = q.qi("limit", 20);
            return o("meta", o("next", from + limit < keys.size() ? String.valueOf(from + limit) : null),
                    "items", array(slice(keys, from, limit).stream().map(st::entity).collect(Collectors.toList())));
        });
        on("POST", "/api/social/videos/register_plays", true, q -> {
            List<JsonObject> played = new ArrayList<>();
            for (JsonElement p : q.list()) {
                String id = s(p.getAsJsonObject(), "id");
                JsonObject post = st.posts.get(id);
                if (post == null || !"video".equals(s(post, "type"))) continue;
                countPlay(q.user, "video", id, p);
                played.add(st.post(id));
            }
            return array(played);
        });
    }

    /** SocialListItemsResponse of comments, newest first; cursors are comment ids (increasing). */
    private JsonObject comments(Req q, List<JsonObject> all) {
        Integer since = q.q("since") == null ? null : q.qi("since", 0), until = q.q("until") == null ? null : q.qi("until", 0);
        List<JsonObject> part = all.stream().filter(c -> (since == null || n(c) > since) && (until == null || n(c) < until))
                .collect(Collectors.toList());
        part = new ArrayList<>(part.subList(Math.max(0, part.size() - q.qi("limit", 20)), part.size()));
        Collections.reverse(part);
        int newest = part.isEmpty() ? (since != null ? since : Integer.MAX_VALUE) : n(part.get(0));
        int oldest = part.isEmpty() ? (until != null ? until : Integer.MIN_VALUE) : n(part.get(part.size() - 1));
        return o("meta", o("latest", part.isEmpty() ? null : String.valueOf(newest),
                "oldest", part.isEmpty() ? null : String.valueOf(oldest), "total", all.size(),
                "is_first", all.stream().noneMatch(c -> n(c) > newest), "is_last", all.stream().noneMatch(c -> n(c) < oldest)),
                "items", array(part));
    }

    private static int n(JsonObject comment) {
        return Integer.parseInt(s(comment, "id"));
    }

    // ---- lists, alias, notifications, gcm, tickets ----

    private void miscRoutes() {
        on("GET", "/api/lists/{id}/items", true, q -> page(q, st.listItems(q.p(1)).stream()
                .map(id -> o("id", id, "details", st.playable(id))).collect(Collectors.toList())));
        on("GET", "/api/alias/info/{id}", false, q -> {
            String key = st.aliases.get(q.p(1));
            if (key == null) {
                key = st.artists.values().stream().filter(a -> q.p(1).equalsIgnoreCase(s(a, "username")))
                        .map(a -> "artist:" + s(a, "id")).findFirst().orElse(null);
            }
            JsonObject info = o("registered", key != null, "hot", false, "blacklisted", false);
            if (key != null) {
                String type = key.substring(0, key.indexOf(':')), id = key.substring(key.indexOf(':') + 1);
                info.add("entity", o("id", id, "type", type, "details", st.details(type, id)));
            }
            return info;
        });
        on("GET", "/api/notifications/pull", true, q -> {
            List<JsonObject> all = st.notifications.getOrDefault(q.user, List.of()), part = new ArrayList<>(all);
            if (q.q("since") != null) part.removeIf(x -> x.get("latest").getAsLong() <= Long.parseLong(q.q("since")));
            int from = q.qi("from", 0), limit = q.qi("limit", 20);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject x : slice(part, from, limit)) {
                JsonObject v = x.deepCopy();
                v.add("subject", st.subject(v.remove("subject_key").getAsString()));
                items.add(v);
            }
            long unread = all.stream().filter(x -> x.get("unread").getAsBoolean()).count();
            JsonObject ctx = o("latest", all.isEmpty() ? null : all.get(0).get("latest"), "total", all.size(),
                    "read", all.size() - unread, "unread", unread);
            JsonObject meta = ctx.deepCopy();
            meta.add("next", from + limit < part.size() ? new JsonPrimitive(from + limit) : null);
            meta.addProperty("from", from);
            meta.addProperty("limit", limit);
            meta.addProperty("normalize", false);
            return o("meta", meta, "contexts", o(q.context != null ? q.context : q.user, ctx), "items", array(items));
        });
        on("POST", "/api/notifications/read", true, q -> {
            List<String> ids = strings(q.b().get("ids"));
            for (JsonObject x : st.notifications.getOrDefault(q.user, List.of())) {
                if (!q.b().has("ids") || ids.contains(s(x, "id"))) x.addProperty("unread", false);
            }
            return null;
        });
        String device = "/api/notifications/gcm/{id}";
        on("PUT", device, false, q -> st.gcm.computeIfAbsent(q.p(1), id -> o("status", "registered", "platform", "android",
                "instance_id", id, "user_id", null, "topics", new JsonArray())));
        on("DELETE", device, false, q -> {
            if (st.gcm.remove(q.p(1)) == null) throw new Fail(404, "NOT_FOUND", "unknown instance");
            return null;
        });
        on("PUT", device + "/user", true, q -> {
            JsonObject info = Store.need(st.gcm, q.p(1));
            if (!q.user.equals(s(q.b(), "user_id"))) throw new Fail(403, "FORBIDDEN", "only the signed-in user");
            info.addProperty("user_id", q.user);
            return info;
        });
        on("DELETE", device + "/user", false, q -> {
            JsonObject info = Store.need(st.gcm, q.p(1));
            if (s(info, "user_id") != null && s(info, "user_id").equals(s(q.b(), "user_id"))) info.add("user_id", null);
            return info;
        });
        on("GET", "/api/events/user/tickets", true, q -> page(q, sorted(q, st.tickets.values().stream()
                .filter(t -> q.user.equals(s(t, "user_id"))).map(st::ticket).collect(Collectors.toList()))));
        on("GET", "/api/events/{id}/tickets/{id}", true, q -> st.ticket(userTicket(q)));
        on("GET", "/api/events/{id}/tickets/{id}/attachments", true, q -> st.ticket(userTicket(q)).get("attachments"));
    }

    private JsonObject userTicket(Req q) {
        JsonObject t = Store.need(st.tickets, q.p(2));
        if (!q.p(1).equals(s(t, "event_id")) || !q.user.equals(s(t, "user_id"))) throw new Fail(404, "NOT_FOUND", "no such ticket");
        return t;
    }

    private static Fail bad(String message) {
        return new Fail(400, "BAD_REQUEST", message);
    }

    // ---- HTTP ----

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            out.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : null;
    }

    private void api(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            String path = ex.getRequestURI().getPath();
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                if (r.method.equals(ex.getRequestMethod()) && (m = r.path.matcher(path)).matches()) {
                    route = r;
                    break;
                }
            }
            if (route == null) throw new Fail(404, "NOT_FOUND", ex.getRequestMethod() + " " + path);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req q = new Req(m, query(ex), body.isBlank() ? null : JsonParser.parseString(body),
                    ex.getRequestHeaders().getFirst("x-context-id"));
            synchronized (st) {
                if (route.auth) {
                    q.token = bearer(ex);
                    q.user = q.token == null ? null : st.tokens.get(q.token);
                    if (q.user == null) throw new Fail(401, "INVALID_ACCESS_TOKEN", "sign in first");
                }
                Object data = route.handler.handle(q);
                out = o("ok", true, "data", data instanceof JsonElement ? ((JsonElement) data).deepCopy() : data);
            }
        } catch (Fail f) {
            status = f.status;
            out = o("ok", false, "error", o("code", f.code, "message", f.getMessage()));
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException | DateTimeException
                 | UnsupportedOperationException | IndexOutOfBoundsException e) {
            status = 400;
            out = o("ok", false, "error", o("code", "BAD_REQUEST", "message", String.valueOf(e)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = o("ok", false, "error", o("code", "SERVER_ERROR", "message", String.valueOf(e)));
        }
        absolute(out);
        send(ex, status, "application/json; charset=utf-8", Store.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Server-relative media paths in answers become full URLs on this server. */
    private void absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("/media/")) x.setValue(new JsonPrimitive(url + v.getAsString()));
                else absolute(v);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).isJsonPrimitive() && a.get(i).getAsString().startsWith("/media/")) a.set(i, new JsonPrimitive(url + a.get(i).getAsString()));
                else absolute(a.get(i));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        try (ex) {
            if (type != null) ex.getResponseHeaders().set("content-type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
        }
    }

    /** Streams (token in the access_token query or the header), ticket attachments and pictures. */
    private void media(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex);
        Matcher m;
        synchronized (st) {
            if ((m = STREAM.matcher(path)).matches()) {
                String token = query.containsKey("access_token") ? query.get("access_token") : bearer(ex);
                if (token == null || !st.tokens.containsKey(token)) {
                    send(ex, 401, null, new byte[0]);
                    return;
                }
                String id = m.group(2), tag = query.get("tags");
                JsonObject stream = st.posts.containsKey(id) ? st.postPlayable(id).getAsJsonObject("stream")
                        : st.playables.containsKey(id) ? st.playable(id).getAsJsonObject("stream") : new JsonObject();
                JsonObject s = stream.getAsJsonObject(m.group(1));
                if (s == null || tag != null && s.has("tags") && !strings(s.get("tags")).contains(tag)) {
                    send(ex, 404, null, new byte[0]);
                    return;
                }
                // The stream answer here is always the silent WAV from wav(), lasting the
                // playable's duration clamped to 1 to 10 seconds (a 240-second track gives 10
                // seconds, a 0-second one gives 1), and it is sent as audio/wav whether the audio
                // or the video stream was asked for, where the real backend streams the recording
                // itself.
                send(ex, 200, "audio/wav", wav((int) Math.min(10, Math.max(1, s.get("duration").getAsLong()))));
            } else if ((m = TICKET.matcher(path)).matches()) {
                String key = m.group(1);
                JsonObject t = st.tickets.values().stream().filter(x -> key.equals(s(x, "key"))).findFirst().orElse(null);
                if (t == null) send(ex, 404, null, new byte[0]);
                else if ("pdf".equals(m.group(2))) send(ex, 200, "application/pdf", pdf("Ticket " + s(t, "code")));
                else send(ex, 200, "image/png", png(qr(s(t, "code"))));
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                // Any path ending in .png or .jpg gets a 64 by 64 square of one colour taken from
                // the path's hash, sent as PNG even for .jpg and without checking that such a
                // picture exists, where the real backend serves the stored picture.
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, path.hashCode() & 0xffffff);
                send(ex, 200, "image/png", png(img));
            } else {
                send(ex, 404, null, new byte[0]);
            }
        }
    }

    /** Silent 8 kHz 8-bit mono WAV of the given length. */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 128);
        return b.array();
    }

    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 20 60 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 120]/Contents 4 0 R"
                + "/Resources<</Font<</F1<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>>>>>>>endobj\n"
                + "4 0 obj<</Length " + content.length() + ">>stream\n" + content + "\nendstream endobj\n"
                + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    }

    private static BufferedImage qr(String code) {
        try {
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            return img;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
