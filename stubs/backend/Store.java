// Stands in for the data side of the app's REST backend (the hosts named in ApiConstants.Environment):
// an in-memory store loaded from a seed JSON file (see seed.json beside this file), and the JSON views
// that the SDK's pojos read (snake_case field names, as RestClient's gson expects).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    /** Library (collection) ids are the catalogue or post id with this prefix. */
    static final String LIB = "lib_";
    static final Gson GSON = new Gson();
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** The service sends every artist with an appearance; an artist seeded without one gets this plain one. */
    private static final JsonObject DEFAULT_APPEARANCE = o("theme", "dark", "primary_color", "1ABC9C",
            "secondary_color", "ECF0F1", "background_color", "212121");

    final Map<String, JsonObject> artists = new LinkedHashMap<>(), albums = new LinkedHashMap<>(),
            playables = new LinkedHashMap<>(), posts = new LinkedHashMap<>(), events = new LinkedHashMap<>(),
            tickets = new LinkedHashMap<>(), users = new LinkedHashMap<>(), gcm = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>(), aliases = new HashMap<>();
    final Map<String, List<String>> lists = new HashMap<>();
    /** userId -> collection id -> entry {id, ref, post?, added_at, updated_at, deleted_at, u}. */
    final Map<String, Map<String, JsonObject>> library = new HashMap<>(), playlists = new HashMap<>();
    /** "type:id" -> userId -> created_at. */
    final Map<String, Map<String, String>> likes = new HashMap<>();
    final Map<String, List<JsonObject>> comments = new HashMap<>(), notifications = new HashMap<>();
    /** {source key, target key, created_at}; keys are "user:id" or "artist:id". */
    final List<String[]> follows = new ArrayList<>();
    final Map<String, Integer> plays = new HashMap<>();
    /** Each registered play {user, kind, ref, play}, oldest first; tests read it. */
    public final List<JsonObject> playLog = new ArrayList<>();
    /** One-time mail tokens: token -> {kind ("confirm" or "reset"), userId}. */
    final Map<String, String[]> mailTokens = new HashMap<>();
    /** The mails sent (stand-in mailer), oldest first; the host and tests read the tokens here. */
    public final List<String> outbox = new ArrayList<>();
    final JsonObject staffpicks;
    final long dbv;
    private long lastMs;
    private int seq;

    Store(Path seedFile) throws IOException {
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        dbv = seed.has("dbv") ? seed.get("dbv").getAsLong() : 1;
        staffpicks = seed.has("staffpicks") ? seed.getAsJsonObject("staffpicks") : new JsonObject();
        index(seed, "artists", artists);
        index(seed, "albums", albums);
        index(seed, "playables", playables);
        index(seed, "posts", posts);
        index(seed, "events", events);
        index(seed, "tickets", tickets);
        for (JsonObject t : tickets.values()) t.addProperty("key", UUID.randomUUID().toString());
        for (JsonObject p : playables.values()) if (p.has("plays")) plays.put(s(p, "id"), p.get("plays").getAsInt());
        for (Map.Entry<String, JsonElement> e : obj(seed, "aliases").entrySet()) aliases.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : obj(seed, "lists").entrySet()) lists.put(e.getKey(), strings(e.getValue()));
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String uid = s(u, "id");
            if (u.has("password")) u.addProperty("password", sha1Hex(s(u, "password")));
            for (String ref : strings(u.remove("library"))) importItem(uid, ref, false);
            for (JsonElement pl : arr(u, "playlists")) {
                JsonObject p = createPlaylist(uid, s(pl.getAsJsonObject(), "title"), s(pl.getAsJsonObject(), "id"));
                for (String ref : strings(pl.getAsJsonObject().get("entries"))) {
                    p.getAsJsonArray("entries").add(s(need(lib(uid), LIB + ref), "id"));
                }
            }
            u.remove("playlists");
            for (String key : strings(u.remove("follows"))) follows.add(new String[]{"user:" + uid, key, now()});
            users.put(uid, u);
        }
        for (JsonElement e : arr(seed, "notifications")) {
            JsonObject n = e.getAsJsonObject();
            notify(s(n, "user"), s(n, "type"), s(n, "subject"));
        }
    }

    // ---- small helpers ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        return out;
    }

    /** Builds an object from key/value pairs; values go through gson unless already JSON. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void index(JsonObject seed, String key, Map<String, JsonObject> into) {
        for (JsonElement e : arr(seed, key)) into.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    /** Strictly increasing clock, so "changes since a checkpoint" never misses or repeats an item. */
    long nowMs() {
        lastMs = Math.max(System.currentTimeMillis(), lastMs + 1);
        return lastMs;
    }

    String now() {
        return ISO.format(Instant.ofEpochMilli(nowMs()));
    }

    static long ms(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    static JsonObject need(Map<String, JsonObject> map, String id) {
        JsonObject o = id == null ? null : map.get(id);
        if (o == null) throw new Server.Fail(404, "NOT_FOUND", "no such item: " + id);
        return o;
    }

    // ---- catalogue views ----

    JsonObject artist(String id) {
        JsonObject a = need(artists, id).deepCopy();
        if (!a.has("appearance")) a.add("appearance", DEFAULT_APPEARANCE.deepCopy());
        return a;
    }

    private JsonArray artistList(JsonObject o) {
        JsonArray out = new JsonArray();
        for (String id : strings(o.get("artists"))) out.add(artist(id));
        return out;
    }

    private void displayArtist(JsonObject o) {
        if (o.has("display_artist")) return;
        List<String> names = new ArrayList<>();
        for (JsonElement a : o.getAsJsonArray("artists")) names.add(s(a.getAsJsonObject(), "name"));
        o.addProperty("display_artist", String.join(", ", names));
    }

    JsonObject album(String id) {
        JsonObject a = need(albums, id).deepCopy();
        a.add("artists", artistList(a));
        displayArtist(a);
        return a;
    }

    JsonObject playable(String id) {
        JsonObject p = need(playables, id).deepCopy();
        long duration = p.has("duration") ? p.remove("duration").getAsLong() : 0;
        JsonObject stream = new JsonObject();
        JsonElement audio = p.remove("audio"), video = p.remove("video"), external = p.remove("external_video");
        if (audio != null) stream.add("audio", o("url", "/media/stream/audio/" + id, "duration", duration,
                "plays", plays.getOrDefault(id, 0), "tags", audio, "tags_preview", p.remove("audio_preview")));
        if (video != null) stream.add("video", o("url", "/media/stream/video/" + id, "duration", duration,
                "plays", plays.getOrDefault(id, 0), "tags", video));
        if (external != null) stream.add("external_video", external);
        p.add("stream", stream);
        p.addProperty("playable", stream.size() > 0);
        p.remove("tags");
        p.remove("plays");
        if (p.has("album")) p.add("album", album(s(p, "album")));
        p.add("artists", artistList(p));
        displayArtist(p);
        return p;
    }

    /** A social post as SocialPostPojo; a video also carries its stream url and plays. */
    JsonObject post(String id) {
        JsonObject p = need(posts, id).deepCopy();
        String artistId = s(p, "artist");
        JsonObject artist = artist(artistId);
        JsonArray pics = arr(artist, "picture");
        p.remove("artist");
        p.addProperty("post_id", id);
        p.add("user", o("id", artistId, "name", s(artist, "name"),
                "avatar", pics.size() > 0 ? s(pics.get(0).getAsJsonObject(), "url") : null));
        p.add("entity", entity("artist:" + artistId));
        if ("video".equals(s(p, "type"))) {
            p.addProperty("url", "/media/stream/video/" + id);
            p.addProperty("plays", plays.getOrDefault(id, 0));
        }
        return p;
    }

    /** A video post seen as a playable (what a library import of a post holds). */
    JsonObject postPlayable(String id) {
        JsonObject post = post(id), artist = artist(s(need(posts, id), "artist"));
        JsonObject video = o("url", post.get("url"), "duration", post.has("duration") ? post.get("duration") : 0,
                "plays", post.get("plays"), "thumbnail", post.get("thumbnail"));
        JsonArray artistsArr = new JsonArray();
        artistsArr.add(artist);
        return o("id", id, "title", post.has("title") ? post.get("title") : post.get("message"), "type", "video",
                "artists", artistsArr, "display_artist", artist.get("name"), "playable", true, "stream", o("video", video));
    }

    JsonObject event(String id) {
        JsonObject e = need(events, id).deepCopy();
        e.add("artists", artistList(e));
        return e;
    }

    JsonObject ticket(JsonObject t) {
        JsonObject r = t.deepCopy(), ev = event(s(t, "event_id")), user = users.get(s(t, "user_id"));
        String key = s(r, "key");
        r.remove("key");
        r.add("event_title", ev.get("title"));
        r.add("event_artists", ev.get("artists"));
        r.add("event_location", ev.get("location"));
        r.add("event_image", ev.get("image"));
        r.add("event_start_date", ev.get("start_date"));
        r.add("event_iso_start_date", ev.get("iso_start_date"));
        r.addProperty("user_name", user == null ? null : s(user, "name"));
        r.add("attachments", o("pdf", "/media/tickets/" + key + ".pdf", "qr", "/media/tickets/" + key + ".png"));
        return r;
    }

    /** The user with this email (ignoring case), or null. */
    public JsonObject userByEmail(String email) {
        return users.values().stream().filter(u -> s(u, "email") != null && s(u, "email").equalsIgnoreCase(email))
                .findFirst().orElse(null);
    }

    JsonObject publicUser(String uid) {
        JsonObject u = need(users, uid);
        return o("id", uid, "name", u.get("name"), "username", u.get("username"), "picture", u.get("picture"),
                "subscription", u.get("subscription"));
    }

    /** The signed-in user as UserPojo: profile fields, token and the user's own context. */
    JsonObject account(String uid, String token) {
        JsonObject u = need(users, uid).deepCopy();
        u.remove("password");
        u.remove("identity");
        u.addProperty("access_token", token);
        JsonObject ctx = o("id", uid, "type", "user", "subject", o("id", uid, "subscription", u.get("subscription"),
                "picture", u.get("picture"), "name", u.get("name")));
        JsonArray all = new JsonArray();
        all.add(ctx);
        u.add("contexts", o("all", all, "default", uid));
        return o("user", u);
    }

    // ---- social views ----

    /** The artist or user behind a key "type:id", as SocialEntityPojo. */
    JsonObject entity(String key) {
        String type = key.substring(0, key.indexOf(':')), id = key.substring(key.indexOf(':') + 1);
        return o("id", id, "type", type, "details", "user".equals(type) ? publicUser(id) : artist(id));
    }

    JsonObject details(String type, String id) {
        switch (type) {
            case "artist": return artist(id);
            case "album": return album(id);
            case "playable": return playable(id);
            case "event": return event(id);
            case "user": return publicUser(id);
            default:
                JsonObject post = post(id);
                if (!type.equals(s(post, "type"))) throw new Server.Fail(404, "NOT_FOUND", "no such " + type + ": " + id);
                return post;
        }
    }

    private String ownerKey(String type, String id) {
        switch (type) {
            case "artist": case "user": return type + ":" + id;
            case "album": return "artist:" + strings(need(albums, id).get("artists")).get(0);
            case "playable": return "artist:" + strings(need(playables, id).get("artists")).get(0);
            case "event": return "artist:" + strings(need(events, id).get("artists")).get(0);
            default: return "artist:" + s(need(posts, id), "artist");
        }
    }

    /** SocialSubjectPojo: the item, its details and the entity that owns it. */
    JsonObject subject(String type, String id) {
        return o("id", id, "type", type, "details", details(type, id), "entity", entity(ownerKey(type, id)));
    }

    JsonObject subject(String key) {
        return subject(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1));
    }

    JsonObject socialInfo(String uid, String type, String id) {
        String key = type + ":" + id, me = "user:" + uid;
        Map<String, String> liked = likes.getOrDefault(key, Map.of());
        List<JsonObject> said = comments.getOrDefault(key, List.of());
        return o("id", id, "type", type,
                "is_following", follows.stream().anyMatch(f -> f[0].equals(me) && f[1].equals(key)),
                "followers_count", follows.stream().filter(f -> f[1].equals(key)).count(),
                "following_count", follows.stream().filter(f -> f[0].equals(key)).count(),
                "has_liked", liked.containsKey(uid), "likes_count", liked.size(),
                "has_commented", said.stream().anyMatch(c -> uid.equals(s(c, "created_by"))),
                "comments_count", said.size(), "has_shared", false, "shares_count", 0);
    }

    void notify(String uid, String type, String subjectKey) {
        notifications.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, o("id", nextId("n"), "type", type,
                "latest", nowMs(), "count", 1, "unread", true, "subject_key", subjectKey));
    }

    // ---- library ----

    Map<String, JsonObject> lib(String uid) {
        return library.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    Map<String, JsonObject> lists(String uid) {
        return playlists.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    static boolean live(JsonObject entry) {
        return s(entry, "deleted_at") == null;
    }

    void touch(JsonObject entry) {
        long t = nowMs();
        entry.addProperty("u", t);
        entry.addProperty("updated_at", ISO.format(Instant.ofEpochMilli(t)));
    }

    /** Adds a catalogue playable (or a video post) to the library, or brings a removed one back. */
    JsonObject importItem(String uid, String ref, boolean post) {
        need(post ? posts : playables, ref);
        JsonObject e = lib(uid).get(LIB + ref);
        if (e == null || !live(e)) {
            e = o("id", LIB + ref, "ref", ref, "post", post, "added_at", now(), "deleted_at", null);
            lib(uid).put(LIB + ref, e);
            touch(e);
        }
        return e;
    }

    JsonObject createPlaylist(String uid, String title, String id) {
        while (id == null || lists(uid).containsKey(id)) id = nextId("pl");
        JsonObject p = o("id", id, "title", title, "created_at", now(), "deleted_at", null,
                "entries", new JsonArray());
        touch(p);
        lists(uid).put(s(p, "id"), p);
        return p;
    }

    JsonObject playlistView(JsonObject p) {
        JsonObject v = p.deepCopy();
        v.addProperty("total_entries", v.remove("entries").getAsJsonArray().size());
        v.remove("u");
        return v;
    }

    /** A library entry as CollectionPlayablePojo: library ids on the item, its album and artists. */
    JsonObject collectionPlayable(String uid, JsonObject e) {
        boolean post = e.get("post").getAsBoolean();
        String ref = s(e, "ref");
        JsonObject p = post ? postPlayable(ref) : playable(ref);
        p.addProperty("id", s(e, "id"));
        p.addProperty(post ? "postid" : "bbid", ref);
        p.add("origin", o("type", "borrowed"));
        if (p.has("album")) toCollection(p.getAsJsonObject("album"));
        for (JsonElement a : p.getAsJsonArray("artists")) toCollection(a.getAsJsonObject());
        for (String k : new String[]{"added_at", "updated_at", "deleted_at"}) p.add(k, e.get(k));
        JsonArray positions = new JsonArray();
        for (JsonObject pl : lists(uid).values()) {
            List<String> entries = strings(pl.get("entries"));
            if (live(pl) && entries.contains(s(e, "id"))) positions.add(o("id", s(pl, "id"), "position", entries.indexOf(s(e, "id"))));
        }
        p.add("playlists", positions);
        return p;
    }

    /** Library ids on a catalogue album or artist (and on an album's artists). */
    static JsonObject toCollection(JsonObject media) {
        media.addProperty("bbid", s(media, "id"));
        media.addProperty("id", LIB + s(media, "id"));
        for (JsonElement a : arr(media, "artists")) toCollection(a.getAsJsonObject());
        return media;
    }

    List<JsonObject> liveEntries(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : lib(uid).values()) if (live(e)) out.add(e);
        return out;
    }

    /** Library albums or artists (what = "album" or "artists"), each once, from the live playables. */
    List<JsonObject> libraryGroups(String uid, String what) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject e : liveEntries(uid)) {
            if (e.get("post").getAsBoolean()) continue;
            JsonObject p = playables.get(s(e, "ref"));
            if ("album".equals(what) && p.has("album")) ids.add(s(p, "album"));
            if ("artists".equals(what)) ids.addAll(strings(p.get("artists")));
        }
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) out.add(toCollection("album".equals(what) ? album(id) : artist(id)));
        return out;
    }

    /** Live collection playables whose catalogue album (or one of whose artists) is catalogueId. */
    List<JsonObject> librarySongsOf(String uid, String what, String catalogueId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : liveEntries(uid)) {
            JsonObject p = e.get("post").getAsBoolean() ? null : playables.get(s(e, "ref"));
            if (p != null && ("album".equals(what) ? catalogueId.equals(s(p, "album"))
                    : strings(p.get("artists")).contains(catalogueId))) out.add(collectionPlayable(uid, e));
        }
        out.sort(Comparator.comparingInt(p -> p.has("number") ? p.get("number").getAsInt() : 0));
        return out;
    }

    // ---- lists ----

    /** Catalogue playables of a list: "tags_<tag>" holds the playables tagged so (or on a tagged album). */
    List<String> listItems(String listId) {
        if (lists.containsKey(listId)) return lists.get(listId);
        if (!listId.startsWith("tags_")) throw new Server.Fail(404, "NOT_FOUND", "no such list: " + listId);
        String tag = listId.substring(5).toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (JsonObject p : playables.values()) {
            List<String> tags = strings(p.get("tags"));
            if (p.has("album")) tags.addAll(strings(albums.get(s(p, "album")).get("tags")));
            if (tags.stream().anyMatch(t -> t.equalsIgnoreCase(tag))) out.add(s(p, "id"));
        }
        return out;
    }
}
