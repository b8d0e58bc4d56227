// Small working replacement for the desktop launcher (not the real one): only the routes the DorneNo mod calls.
package standin.launcher;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

/**
 * In-memory launcher on 127.0.0.1 speaking the mod's loopback HTTP/1.1 protocol (the routes of its
 * {@code cloudClient.*IpcUrl} settings). The public methods after the routes let a test or {@link #main} act as the
 * other side (friends, peers, callers) and inspect what the mod sent. Names are matched case-insensitively. All state
 * is guarded by this object's monitor.
 */
public final class StandInLauncher {
    /** One received request; {@code query} is the raw query string ("" if none). */
    public record Request(String method, String path, String query, String body) {
        public JsonObject json() { return JsonParser.parseString(body).getAsJsonObject(); }
    }

    private static final class Friend {
        final String name, uuid;
        boolean online, joinable, hasInvite, hasOutgoingInvite;
        String state = "", detail = "", inviteId = "", inviteWorld = "";
        int invitePort;
        Friend(String name) { this.name = name; this.uuid = offlineUuid(name); }
    }

    private static final class Conversation {
        final String id, title;
        final boolean group;
        final List<String> members = new ArrayList<>();
        final List<JsonObject> messages = new ArrayList<>();
        final Map<String, String> perms = new HashMap<>();
        String updatedAt = "";
        Conversation(String id, String title, boolean group) { this.id = id; this.title = title; this.group = group; }
    }

    private static final class Fail extends RuntimeException {   // answered as {"ok":false,"error":...}
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Set<String> POSTS = Set.of("/presence", "/lan", "/send-request", "/accept-request",
            "/block-user", "/unblock-user", "/remove-friend", "/invite-to-world", "/accept-world-invite",
            "/reject-world-invite", "/revoke-world-invite", "/request-join", "/respond-join-request",
            "/chat/send", "/chat/edit", "/chat/delete", "/chat/forward", "/group/create", "/group/invite",
            "/group/leave", "/group/kick", "/group/set-perms", "/voice/call", "/voice/join", "/voice/leave",
            "/voice/mute", "/voice/deafen", "/voice/walkie", "/voice/proximity/host", "/voice/proximity/pose");
    private final String self;
    private final int requestedPort;
    private final long session = System.currentTimeMillis();        // fixed per launcher run, > 0
    private long generation, seq, lastMillis;
    private HttpServer server;
    private final Map<String, Friend> friends = new LinkedHashMap<>();                // keys: lower-case names
    private final Map<String, String> incoming = new LinkedHashMap<>(), outgoing = new LinkedHashMap<>(),
            blocked = new LinkedHashMap<>();                                         // lower-case -> shown name
    private final Set<String> joinRequestsIn = new HashSet<>(), joinRequestsOut = new HashSet<>();
    private final Deque<JsonObject> notifications = new ArrayDeque<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<Request> log = new ArrayList<>();
    private final JsonObject voice = obj("available", true, "discord_linked", false, "discord_muted", false,
            "discord_deafened", false, "proximity_muted", false, "proximity_enabled", false, "walkie_held", false,
            "walkie_target", "all");                                                 // GET /voice/state as-is
    private JsonObject lastPresence;
    private int lanPort;
    private String lanWorldName = "";

    public StandInLauncher(String selfName) { this(selfName, 0); }
    /** @param port 0 for an ephemeral port */
    public StandInLauncher(String selfName, int port) { this.self = selfName; this.requestedPort = port; resetCall(); }
    public synchronized StandInLauncher start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() { if (server != null) server.stop(0); server = null; }
    public synchronized int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    /**
     * Points the mod at this launcher. The mod reads its IPC URLs once, into static finals (FriendsLauncherIPC,
     * LauncherIPC, ...), so call this before any of its cloudclient IPC classes is loaded.
     */
    public StandInLauncher useForMod() {
        System.setProperty("cloudClient.launcherIpcBase", baseUrl());
        System.setProperty("cloudClient.lanIpcUrl", baseUrl() + "/lan");
        return this;
    }

    /**
     * The start: {@code StandInLauncher [NAME [PORT [MOD_PORT]]]} (defaults: Player, a free port, PORT + 1) prints the
     * game's options, acts as the other side from standard input, one line each (see the README), and prints each
     * request the mod sends, but not a poll (a GET, or a timed presence or pose report) that repeats the last one to
     * its path. End of input stops it.
     */
    public static void main(String[] args) throws IOException {
        StandInLauncher l = new StandInLauncher(args.length > 0 ? args[0] : "Player",
                args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        int modPort = args.length > 2 ? Integer.parseInt(args[2]) : l.port() + 1;
        System.out.println("launcher for " + l.self + " on " + l.baseUrl() + "; game options: -DcloudClient.core=true"
                + " -DcloudClient.launcherIpcBase=" + l.baseUrl() + " -DcloudClient.lanIpcUrl=" + l.baseUrl() + "/lan"
                + " -DcloudClient.modIpcPort=" + modPort);
        Thread.ofPlatform().daemon().start(() -> {
            for (int shown = 0; ; shown++) {
                List<Request> all;
                while ((all = l.requests()).size() <= shown) LockSupport.parkNanos(50_000_000L);
                Request r = all.get(shown);
                boolean poll = r.method().equals("GET") || r.path().matches("/presence|/voice/proximity/pose");
                if (!poll || !r.equals(all.subList(0, shown).reversed().stream()
                        .filter(p -> p.path().equals(r.path())).findFirst().orElse(null)))
                    System.out.println(("mod: " + r.method() + " " + r.path()
                            + (r.query().isEmpty() ? "" : "?" + r.query()) + " " + r.body()).stripTrailing());
            }
        });
        HttpClient http = HttpClient.newHttpClient();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            String name = w.length > 1 ? w[1] : "", rest = w.length > 2 ? w[2] : "";
            String[] r = rest.split("\\s+", 2);
            try {
                switch (w[0]) {
                    case "" -> { }
                    case "friend" -> l.addFriend(name, rest.equals("online"));
                    case "online", "offline" -> l.setOnline(name, w[0].equals("online"));
                    case "presence" -> l.setPresence(name, r[0], r.length > 1 ? r[1] : "", r[0].equals("singleplayer"));
                    case "request" -> l.receiveFriendRequest(name);
                    case "invite" -> l.inviteToWorld(name, r.length > 1 ? r[1] : "", Integer.parseInt(r[0]));
                    case "cancel" -> l.cancelInvite(name);
                    case "ask-join" -> l.requestJoin(name);
                    case "call" -> l.incomingCall(name);
                    case "notify" -> l.queueNotification(JsonParser.parseString(name + " " + rest).getAsJsonObject());
                    case "say" -> l.sendChatFrom(name, rest);
                    case "push" -> {
                        HttpRequest post = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + modPort + name))
                                .POST(HttpRequest.BodyPublishers.ofString(rest.isEmpty() ? "{}" : rest)).build();
                        HttpResponse<String> res = http.send(post, HttpResponse.BodyHandlers.ofString());
                        System.out.println("push: " + res.statusCode() + " " + res.body());
                    }
                    default -> System.out.println("usage: friend NAME [online] | online NAME | offline NAME"
                            + " | presence NAME STATE [DETAIL] | request NAME | invite NAME PORT [WORLD] | cancel NAME"
                            + " | ask-join NAME | call NAME | notify JSON | say NAME TEXT | push PATH [JSON]");
                }
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        l.stop();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JsonElement reply;
        synchronized (this) {
            log.add(new Request(method, path, q == null ? "" : q, body));
            try {
                reply = route(method, path, q, body);
            } catch (Fail f) {
                status = f.status;
                reply = obj("ok", false, "error", f.getMessage());
            } catch (RuntimeException e) {                                           // Gson parse / type errors
                status = 400;
                reply = obj("ok", false, "error", "bad request: " + e.getMessage());
            }
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JsonElement route(String method, String path, String query, String body) {
        if (method.equals("GET")) {
            return switch (path) {
                case "/friends" -> friendsJson();
                case "/presence-online" -> rosterJson();
                case "/notifications" -> drainNotifications();
                case "/voice/state" -> voice.deepCopy();
                case "/chat/conversations" -> conversationsJson();
                case "/chat/history" -> historyJson(query(query));
                default -> throw new Fail(404, "no route GET " + path);
            };
        }
        if (!method.equals("POST") || !POSTS.contains(path)) throw new Fail(404, "no route " + method + " " + path);
        JsonElement parsed = JsonParser.parseString(body);
        if (!parsed.isJsonObject()) throw new Fail(400, "body must be a JSON object");
        JsonObject in = parsed.getAsJsonObject(), ok = obj("ok", true);
        switch (path) {
            case "/presence" -> lastPresence = in;
            case "/lan" -> {
                int port = in.has("port") ? in.get("port").getAsInt() : 0;
                if (port < 1 || port > 65535) throw new Fail(400, "bad port");
                lanPort = port;
                lanWorldName = str(in, "world_name");
            }
            case "/send-request" -> sendRequest(name(in));
            case "/accept-request" -> befriend(need(incoming.remove(key(name(in))), 404, "no request from " + name(in)));
            case "/block-user" -> {
                String n = name(in), k = key(n);
                Friend f = friends.remove(k);
                incoming.remove(k); outgoing.remove(k); blocked.put(k, f != null ? f.name : n);
                changed();
                note("user-blocked", n);
            }
            case "/unblock-user" -> {
                if (blocked.remove(key(name(in))) == null) throw new Fail(404, "not blocked: " + name(in));
                changed();
                note("user-unblocked", name(in));
            }
            case "/remove-friend" -> removeFriend(name(in));
            case "/invite-to-world" -> inviteOut(friend(name(in)));
            case "/respond-join-request" -> {
                Friend f = friend(name(in));
                boolean accept = bool(in, "accept");
                if (!joinRequestsIn.remove(key(f.name))) throw new Fail(404, "no join request from " + f.name);
                if (accept) inviteOut(f);
            }
            case "/revoke-world-invite" -> {
                Friend f = friend(name(in));
                if (!f.hasOutgoingInvite) throw new Fail(404, "no invite to " + f.name);
                f.hasOutgoingInvite = false; changed();
            }
            case "/request-join" -> {
                Friend f = friend(name(in));
                joinRequestsOut.add(key(f.name));
                note("join-request-sent", f.name);
            }
            case "/accept-world-invite", "/reject-world-invite" -> {
                Friend f = friend(name(in));
                if (!f.hasInvite) throw new Fail(404, "no invite from " + f.name);
                f.hasInvite = false; changed();
                if (path.startsWith("/reject")) note("world-invite-cancelled", f.name, "invite_id", f.inviteId);
                // No guest proxy here: the guest is sent straight to the host's port on 127.0.0.1.
                else note("world-invite", f.name, "invite_id", f.inviteId, "world_name", f.inviteWorld, "ready", true,
                        "join_host", "127.0.0.1", "join_port", f.invitePort);
            }
            case "/chat/send" -> {
                String cid = str(in, "conversation_id"), peer = str(in, "peer"), text = raw(in, "body");
                if (text.isBlank()) throw new Fail(400, "empty body");
                if (cid.isEmpty() && peer.isEmpty()) throw new Fail(400, "conversation_id or peer required");
                Conversation c = cid.isEmpty() ? direct(peer) : conversation(cid);
                JsonObject m = post(c, self, str(in, "kind").isEmpty() ? "text" : str(in, "kind"), text, null);
                with(ok, "conversation_id", c.id, "message_id", m.get("id").getAsString());
                note("action-confirm", self, "message", "chat send ok");                // the mod drops this one
            }
            case "/chat/edit" -> with(ownMessage(conversation(str(in, "conversation_id")), str(in, "message_id")),
                    "body", raw(in, "body"), "edited", true);
            case "/chat/delete" -> {
                Conversation c = conversation(str(in, "conversation_id"));
                String mid = str(in, "message_id");
                c.messages.remove("self".equals(str(in, "for")) ? message(c, mid) : ownMessage(c, mid));
            }
            case "/chat/forward" -> {
                JsonObject src = conversations.values().stream().flatMap(c -> c.messages.stream())
                        .filter(m -> m.get("id").getAsString().equals(str(in, "message_id"))).findFirst()
                        .orElseThrow(() -> new Fail(404, "no such message"));
                JsonObject payload = src.has("payload") ? src.getAsJsonObject("payload").deepCopy() : new JsonObject();
                payload.addProperty("forwarded_from", src.get("sender_name").getAsString());
                Conversation target = conversation(str(in, "target_conversation_id"));
                String kind = src.get("kind").getAsString(), text = src.get("body").getAsString();
                ok.addProperty("message_id", post(target, self, kind, text, payload).get("id").getAsString());
            }
            case "/group/create" -> {
                if (str(in, "title").isEmpty()) throw new Fail(400, "title required");
                Conversation g = new Conversation("g-" + (++seq), str(in, "title"), true);
                g.members.add(self);
                if (in.has("members")) for (JsonElement e : in.getAsJsonArray("members")) addMember(g, e.getAsString());
                g.updatedAt = stamp(); conversations.put(g.id, g);
                ok.addProperty("conversation_id", g.id);
            }
            case "/group/invite" -> addMember(group(in), name(in));
            case "/group/leave" -> { Conversation g = group(in); isMember(g, self, true); conversations.remove(g.id); }
            case "/group/kick" -> { if (!isMember(group(in), name(in), true)) throw new Fail(404, "not a member"); }
            case "/group/set-perms" -> {
                Conversation g = group(in);
                if (!isMember(g, name(in), false)) throw new Fail(404, "not a member");
                g.perms.put(key(name(in)), str(in, "permissions"));
            }
            case "/voice/call" -> startCall(friend(name(in)).name);                 // the callee picks up at once
            case "/voice/join" -> startCall(need(voice.remove("incoming"), 404, "no incoming call")
                    .getAsJsonObject().get("from").getAsString());
            case "/voice/leave" -> { voice.remove("incoming"); if ("leave".equals(str(in, "action"))) resetCall(); }
            case "/voice/mute" -> voice.addProperty("proximity".equals(str(in, "kind")) ? "proximity_muted"
                    : "discord_muted", bool(in, "muted"));
            case "/voice/deafen" -> voice.addProperty("discord_deafened", bool(in, "deafened"));
            case "/voice/walkie" -> with(voice, "walkie_held", bool(in, "held"),
                    "walkie_target", str(in, "target").isEmpty() ? "all" : str(in, "target"));
            case "/voice/proximity/host" -> voice.addProperty("proximity_enabled", true);
            case "/voice/proximity/pose" -> bool(in, "in_world");                     // validated, only logged
            default -> throw new Fail(404, "no route " + path);
        }
        return ok;
    }

    // ---- helpers ----

    private void sendRequest(String n) {
        String k = key(n), peer = incoming.get(k);
        if (friends.containsKey(k)) throw new Fail(409, "already friends with " + n);
        if (blocked.containsKey(k)) throw new Fail(409, n + " is blocked");
        if (peer != null) { befriend(peer); note("friend-added-success", peer); return; }
        outgoing.put(k, n); changed();
        note("request-sent", n);
    }

    private void inviteOut(Friend f) {
        f.hasOutgoingInvite = true; joinRequestsIn.remove(key(f.name)); changed();
        post(direct(f.name), self, "world_invite", "World invite: " + lanWorldName,
                obj("world_name", lanWorldName, "port", lanPort));
    }

    private Friend befriend(String n) {
        outgoing.remove(key(n)); incoming.remove(key(n)); changed();
        return friends.computeIfAbsent(key(n), k -> new Friend(n));
    }

    private static <T> T need(T value, int status, String error) {
        if (value == null) throw new Fail(status, error);
        return value;
    }

    private Friend friend(String n) { return need(friends.get(key(n)), 404, "not a friend: " + n); }
    private Conversation conversation(String id) { return need(conversations.get(id), 404, "no conversation " + id); }
    private Conversation group(JsonObject in) {
        Conversation c = conversation(str(in, "conversation_id"));
        return need(c.group ? c : null, 400, "not a group");
    }

    private Conversation direct(String peer) {
        return conversations.computeIfAbsent("dm-" + key(peer), id -> {
            Conversation c = new Conversation(id, peer, false);
            c.members.addAll(List.of(self, peer));
            return c;
        });
    }

    private static void addMember(Conversation g, String n) {
        if (!n.isBlank() && !isMember(g, n, false)) g.members.add(n.trim());
    }

    private static boolean isMember(Conversation g, String n, boolean remove) {
        boolean found = g.members.stream().anyMatch(m -> m.equalsIgnoreCase(n));
        if (remove) g.members.removeIf(m -> m.equalsIgnoreCase(n));
        return found;
    }

    private JsonObject post(Conversation c, String sender, String kind, String body, JsonObject payload) {
        JsonObject m = obj("id", "m" + (++seq), "conversation_id", c.id, "sender_name", sender,
                "mine", sender.equalsIgnoreCase(self), "kind", kind, "body", body, "created_at", c.updatedAt = stamp(),
                "payload", payload);
        c.messages.add(m);
        return m;
    }

    private static JsonObject message(Conversation c, String id) {
        return c.messages.stream().filter(m -> m.get("id").getAsString().equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "no message " + id));
    }

    private JsonObject ownMessage(Conversation c, String id) {
        JsonObject m = message(c, id);
        return need(m.get("sender_name").getAsString().equalsIgnoreCase(self) ? m : null, 403, "not your message");
    }

    private JsonObject note(String type, String username, Object... extra) {
        JsonObject n = with(obj("type", type, "id", type + "-" + (++seq), "username", username,
                "created_at", System.currentTimeMillis()), extra);
        notifications.add(n);
        return n;
    }

    private void startCall(String peer) {
        with(voice, "in_call", true, "call_kind", "direct", "session_id", "call-" + (++seq),
                "participants", participants(List.of(self, peer)));
    }

    private void resetCall() {
        with(voice, "in_call", false, "call_kind", "", "session_id", "", "participants", new JsonArray());
    }

    private static JsonArray participants(List<String> names) {
        JsonArray a = new JsonArray();
        names.forEach(n -> a.add(obj("name", n)));
        return a;
    }

    private void changed() { generation++; }                // every roster/list change bumps the generation
    private String stamp() {                      // fixed width and strictly increasing, so it sorts as a string
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return STAMP.format(Instant.ofEpochMilli(lastMillis));
    }

    private static String key(String name) { return name.trim().toLowerCase(Locale.ROOT); }
    private static String str(JsonObject o, String k) { return raw(o, k).trim(); }
    private static String name(JsonObject o) {
        if (str(o, "username").isEmpty()) throw new Fail(400, "username required");
        return str(o, "username");
    }

    private static String raw(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonPrimitive()) throw new Fail(400, k + " required");
        return o.get(k).getAsBoolean();
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String part : q == null ? new String[0] : q.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) m.put(part.substring(0, i), URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Sets key/value pairs on {@code o}: JsonElement, Boolean, Number or text; null values are skipped. */
    private static JsonObject with(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            switch (kv[i + 1]) {
                case null -> { }
                case JsonElement e -> o.add(k, e);
                case Boolean b -> o.addProperty(k, b);
                case Number n -> o.addProperty(k, n);
                case Object v -> o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    private static JsonObject obj(Object... kv) { return with(new JsonObject(), kv); }

    private static String offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    // ---- response bodies ----

    /** The {@code GET /friends} body (also handy for assertions). */
    public synchronized JsonObject friendsJson() {
        JsonArray list = new JsonArray();
        for (Friend f : friends.values())
            list.add(obj("id", f.uuid, "name", f.name, "online", f.online, "presence_state", f.state,
                    "presence_detail", f.detail, "joinable", f.joinable, "has_invite", f.hasInvite,
                    "has_outgoing_invite", f.hasOutgoingInvite));
        return obj("friends", list, "incoming", names(incoming.values()), "outgoing", names(outgoing.values()),
                "blocked", names(blocked.values()));
    }

    private static JsonArray names(Collection<String> names) {
        JsonArray a = new JsonArray();
        names.forEach(n -> a.add(obj("name", n, "id", offlineUuid(n))));
        return a;
    }

    private JsonObject rosterJson() {
        JsonArray uuids = new JsonArray();
        friends.values().stream().filter(f -> f.online).forEach(f -> uuids.add(f.uuid));
        return obj("synced", true, "session", session, "generation", generation, "uuids", uuids);
    }

    private JsonObject drainNotifications() {       // the mod keeps no seen-set: each one is served once
        JsonArray a = new JsonArray();
        while (!notifications.isEmpty()) a.add(notifications.poll());
        return obj("notifications", a);
    }

    private JsonObject conversationsJson() {
        JsonArray a = new JsonArray();
        conversations.values().stream().sorted(Comparator.comparing((Conversation c) -> c.updatedAt).reversed())
                .forEach(c -> a.add(obj("id", c.id, "is_group", c.group, "title", c.title,
                        "peer_name", c.group ? null : c.title, "members", participants(c.members),
                        "last_message", c.messages.isEmpty() ? "" : c.messages.getLast().get("body").getAsString(),
                        "updated_at", c.updatedAt)));
        return obj("conversations", a);
    }

    private JsonObject historyJson(Map<String, String> q) {
        Conversation c = conversation(q.getOrDefault("conversation_id", ""));
        int end = q.containsKey("before_id") ? c.messages.indexOf(message(c, q.get("before_id"))) : c.messages.size();
        int limit = Math.max(1, Math.min(100, Integer.parseInt(q.getOrDefault("limit", "50"))));
        JsonArray a = new JsonArray();
        c.messages.subList(Math.max(0, end - limit), end).forEach(m -> a.add(m.deepCopy()));
        return obj("messages", a);
    }

    // ---- the other side (test/driver hooks); unknown friends throw ----

    /** Adds a friend with the offline-mode UUID of the name (as in a dev client); returns the UUID. */
    public synchronized String addFriend(String name, boolean online) {
        Friend f = befriend(name);
        f.online = online; f.state = online ? "launcher" : "";
        return f.uuid;
    }

    /** A friend leaves the list. */
    public synchronized void removeFriend(String name) { friends.remove(key(friend(name).name)); changed(); }

    /** A friend comes online (queues {@code friend-online}) or goes offline. */
    public synchronized void setOnline(String name, boolean online) {
        Friend f = friend(name);
        if (online && !f.online) note("friend-online", f.name);
        f.online = online; f.state = online ? "launcher" : ""; f.detail = ""; f.joinable = false;
        changed();
    }

    /** A friend's presence as their own mod reports it (state menu/singleplayer/multiplayer/...); implies online. */
    public synchronized void setPresence(String name, String state, String detail, boolean joinable) {
        Friend f = friend(name);
        f.online = true; f.state = state; f.detail = detail; f.joinable = joinable;
        changed();
    }

    /** {@code name} sends a friend request; if the mod's user had already asked them, they become friends. */
    public synchronized void receiveFriendRequest(String name) {
        String k = key(name);
        if (blocked.containsKey(k) || friends.containsKey(k)) return;
        if (outgoing.containsKey(k)) { befriend(outgoing.get(k)); note("request-accepted", name); return; }
        incoming.put(k, name); changed();
        note("friend-request-received", name);
    }

    /** Friend {@code name} invites the mod's user to 127.0.0.1:{@code port}; answers a pending /request-join. */
    public synchronized void inviteToWorld(String name, String worldName, int port) {
        Friend f = friend(name);
        f.hasInvite = true; f.inviteId = "inv-" + (++seq); f.inviteWorld = worldName; f.invitePort = port;
        changed();
        note(joinRequestsOut.remove(key(f.name)) ? "join-request-accepted" : "world-invite", f.name,
                "invite_id", f.inviteId, "world_name", worldName, "ready", false);
        post(direct(f.name), f.name, "world_invite", "World invite: " + worldName,
                obj("world_name", worldName, "port", port));
    }

    /** Friend {@code name} takes their invite back ({@code world-invite-cancelled} with its invite id). */
    public synchronized void cancelInvite(String name) {
        Friend f = friend(name);
        if (!f.hasInvite) throw new IllegalStateException("no invite from " + f.name);
        f.hasInvite = false; changed();
        note("world-invite-cancelled", f.name, "invite_id", f.inviteId);
    }

    /** Friend {@code name} asks to join the mod user's world (notification and chat bubble). */
    public synchronized void requestJoin(String name) {
        Friend f = friend(name);
        joinRequestsIn.add(key(f.name));
        note("join-request", f.name);
        post(direct(f.name), f.name, "join_request", "Join request", null);
    }

    /** {@code name} calls the mod's user (voice state {@code incoming} + {@code voice-call-incoming}). */
    public synchronized void incomingCall(String name) {
        voice.add("incoming", obj("from", name));
        note("voice-call-incoming", name);
    }

    /** Queues any notification as-is (served once by {@code GET /notifications}). */
    public synchronized void queueNotification(JsonObject notification) { notifications.add(notification.deepCopy()); }

    /** {@code name} writes to the mod's user; returns the direct conversation id ("dm-" + lower-case name). */
    public synchronized String sendChatFrom(String name, String text) {
        Conversation c = direct(name);
        post(c, name, "text", text, null);
        return c.id;
    }

    /** All messages of a conversation, oldest first (copies). */
    public synchronized List<JsonObject> chatHistory(String conversationId) {
        return conversation(conversationId).messages.stream().map(JsonObject::deepCopy).toList();
    }

    public synchronized JsonObject voiceState() { return voice.deepCopy(); }
    public synchronized JsonObject lastPresence() { return lastPresence == null ? null : lastPresence.deepCopy(); }
    public synchronized int lanPort() { return lanPort; }
    public synchronized String lanWorldName() { return lanWorldName; }
    /** Every received request, oldest first. */
    public synchronized List<Request> requests() { return List.copyOf(log); }
    /** Received requests to one path (without query), oldest first. */
    public synchronized List<Request> requests(String path) {
        return log.stream().filter(r -> r.path().equals(path)).toList();
    }
}
