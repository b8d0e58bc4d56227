/*
 * Talks to a local launcher process over HTTP to read and change the player's friends list, world
 * invites and join requests, and keeps the last parsed friends snapshot in a shared cache. Reads
 * go through refreshAsync. It coalesces calls using the FETCHING and REFRESH_QUEUED flags and a
 * 1.5 s window, then doFetch parses the JSON into a FriendsStatus and hands it to the latest
 * stored callback on the Minecraft client thread. Every write method posts a small JSON body,
 * shows toasts for progress and errors, and then forces a refresh so the cache picks up the
 * change. Parsing accepts several key spellings and value types, so differently shaped launcher
 * replies still map to FriendEntry objects.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.compat.LocalMessages;

/**
 * Static-only holder: all state lives in the static fields below and is shared by every caller.
 */
public final class FriendsLauncherIPC {
    /**
     * Each endpoint can be redirected with its own system property. IPC_BASE only feeds the
     * defaults, so setting cloudClient.launcherIpcBase moves every endpoint that has no explicit
     * URL property of its own. All values are read once, when the class is first loaded.
     */
    public static final String IPC_BASE = System.getProperty("cloudClient.launcherIpcBase", "http://127.0.0.1:17474");
    public static final String STATUS_URL = System.getProperty("cloudClient.friendsStatusIpcUrl", IPC_BASE + "/friends");
    public static final String ADD_URL = System.getProperty("cloudClient.friendsAddIpcUrl", IPC_BASE + "/send-request");
    public static final String ACCEPT_URL = System.getProperty("cloudClient.friendsAcceptIpcUrl", IPC_BASE + "/accept-request");
    public static final String BLOCK_URL = System.getProperty("cloudClient.friendsBlockIpcUrl", IPC_BASE + "/block-user");
    public static final String UNBLOCK_URL = System.getProperty("cloudClient.friendsUnblockIpcUrl", IPC_BASE + "/unblock-user");
    public static final String REMOVE_URL = System.getProperty("cloudClient.friendsRemoveIpcUrl", IPC_BASE + "/remove-friend");
    public static final String INVITE_TO_WORLD_URL = System.getProperty("cloudClient.inviteToWorldIpcUrl", IPC_BASE + "/invite-to-world");
    public static final String ACCEPT_WORLD_INVITE_URL = System.getProperty("cloudClient.acceptWorldInviteIpcUrl", IPC_BASE + "/accept-world-invite");
    public static final String REJECT_WORLD_INVITE_URL = System.getProperty("cloudClient.rejectWorldInviteIpcUrl", IPC_BASE + "/reject-world-invite");
    public static final String REVOKE_WORLD_INVITE_URL = System.getProperty("cloudClient.revokeWorldInviteIpcUrl", IPC_BASE + "/revoke-world-invite");
    public static final String REQUEST_JOIN_URL = System.getProperty("cloudClient.requestJoinIpcUrl", IPC_BASE + "/request-join");
    public static final String RESPOND_JOIN_REQUEST_URL = System.getProperty("cloudClient.respondJoinRequestIpcUrl", IPC_BASE + "/respond-join-request");

    public static final String GUEST_PROXY_HOST = "127.0.0.1";
    /**
     * Default target for joining a friend's world through the local proxy, overridable with the
     * cloudClient.guestProxyPort integer property. LAST_JOIN_ENDPOINT starts from this host and
     * port.
     */
    public static final int GUEST_PROXY_PORT = Integer.getInteger("cloudClient.guestProxyPort", 25565);

    /**
     * One id is shared by every toast in this class, so addOrUpdate replaces the toast already on
     * screen instead of stacking a new one.
     */
    private static final SystemToast.SystemToastId TOAST_ID = new SystemToast.SystemToastId(8000L);
    /**
     * HTML escaping is off, so characters such as < or ' in usernames are written literally in
     * request bodies rather than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Shared client for all requests. The 3 s connect timeout is separate from each request's own
     * overall timeout, which is 3 s for reads and 5 s for posts.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(3))
            .build();

    /**
     * System.nanoTime of the last started fetch. The value 0 means no fetch yet, and the throttle
     * check treats it as no recent fetch.
     */
    private static volatile long lastFetchNanos = 0L;
    /**
     * True from the moment a fetch is claimed until its completion handler finishes, so GETs never
     * overlap.
     */
    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
    /**
     * Set when a forced refresh arrives during a running fetch. The completion handler clears it
     * and starts one more fetch, so several forced calls in that window collapse into a single
     * follow-up.
     */
    private static final AtomicBoolean REFRESH_QUEUED = new AtomicBoolean(false);
    /**
     * Holds the most recent non-null callback and is never cleared. Once set, it receives the
     * result of every later fetch, including fetches started with a null callback.
     */
    private static final AtomicReference<Consumer<FriendsStatus>> PENDING_CALLBACK = new AtomicReference<>();
    /**
     * Starts empty so readers never see null. On a failed fetch the previous value is written back
     * unchanged.
     */
    private static final AtomicReference<FriendsStatus> CACHE = new AtomicReference<>(FriendsStatus.empty());
    /**
     * The initial value is the default proxy, so lastJoinEndpoint never returns null.
     */
    private static final AtomicReference<JoinEndpoint> LAST_JOIN_ENDPOINT =
            new AtomicReference<>(new JoinEndpoint(GUEST_PROXY_HOST, GUEST_PROXY_PORT));
    /**
     * Boolean.getBoolean is true only when the property is set to the text true, in any case.
     * Otherwise the sync success toast is skipped and only the log line remains.
     */
    private static final boolean DEBUG_FRIENDS_SYNC_TOASTS =
            Boolean.getBoolean("cloudClient.debugFriendsSyncToasts");

    private FriendsLauncherIPC() {}

    /**
     * Non-blocking read of the latest snapshot. It may lag the launcher's state until a refresh
     * completes.
     */
    public static FriendsStatus cachedStatus() {
        return CACHE.get();
    }

    /** Remember the guest join endpoint; blank host or non-positive port fall back to the defaults. */
    public static void rememberJoinEndpoint(String host, int port) {
        // Example: (" myhost ", 0) stores myhost with GUEST_PROXY_PORT, and (null, 25600) stores
        // GUEST_PROXY_HOST with 25600.
        String safeHost = host == null || host.isBlank() ? GUEST_PROXY_HOST : host.trim();
        int safePort = port > 0 ? port : GUEST_PROXY_PORT;
        LAST_JOIN_ENDPOINT.set(new JoinEndpoint(safeHost, safePort));
        DorneNo.LOGGER.info("[DorneNo] Remembered guest join endpoint {}:{}", safeHost, safePort);
    }

    /** Last remembered guest join endpoint (defaults to GUEST_PROXY_HOST:GUEST_PROXY_PORT). */
    public static JoinEndpoint lastJoinEndpoint() {
        return LAST_JOIN_ENDPOINT.get();
    }

    /**
     * Immutable pair, so a reader of LAST_JOIN_ENDPOINT always gets a host and port from the same
     * update.
     */
    public record JoinEndpoint(String host, int port) {}

    /**
     * Unforced variant: repeated UI calls within the throttle window are answered from the cache.
     */
    public static void refreshAsync(Consumer<FriendsStatus> onClientThread) {
        refreshAsync(false, onClientThread);
    }

    /**
     * Coalesced refresh: unless forced, answers from cache while a fetch runs or within 1.5 s of the
     * last one; a forced refresh during a running fetch queues one follow-up fetch.
     */
    public static synchronized void refreshAsync(boolean force, Consumer<FriendsStatus> onClientThread) {
        // Example: a call 0.8 s after the last fetch gives now - lastFetchNanos = 800_000_000,
        // which is below 1_500_000_000, so an unforced call returns the cache. At 2 s the check
        // fails and a fetch starts.
        long now = System.nanoTime();
        // Unforced calls made while a fetch is in flight also get the cache at once. They return
        // before storing their callback, so they will not hear the fresh result.
        if (!force && (FETCHING.get() || (lastFetchNanos != 0L && (now - lastFetchNanos) < 1_500_000_000L))) {
            notifyClient(onClientThread, CACHE.get());
            return;
        }
        // The callback is stored before the claim, so a forced caller that finds a fetch running
        // still gets that fetch's result, because the completion handler reads PENDING_CALLBACK
        // afterwards.
        if (onClientThread != null) PENDING_CALLBACK.set(onClientThread);
        // An unforced call that passed the check above always wins this claim, because FETCHING
        // only becomes true inside this synchronized method. A forced call that loses the claim
        // queues one follow-up fetch instead.
        if (!FETCHING.compareAndSet(false, true)) {
            if (force) REFRESH_QUEUED.set(true);
            return;
        }
        // The timestamp is taken at start, not at completion, so the 1.5 s window counts from when
        // the request went out.
        lastFetchNanos = now;
        doFetch();
    }

    /**
     * The caller must already hold the FETCHING claim. Every exit path releases it: immediately on
     * a bad URL, or in the completion handler's finally block.
     */
    private static void doFetch() {
        final HttpRequest request;
        // URI.create throws IllegalArgumentException on a malformed property value. Catching it
        // here releases FETCHING, which would otherwise stay true and block every later refresh.
        try {
            request = HttpRequest.newBuilder(URI.create(STATUS_URL))
                    .timeout(Duration.ofSeconds(3))
                    .header("Accept", "application/json")
                    .GET()
                    .build();
        } catch (Exception e) {
            FETCHING.set(false);
            reportError("friends GET", "Invalid URL: " + STATUS_URL + " — " + e);
            return;
        }

        System.err.println("[DorneNo-IPC] GET " + STATUS_URL);
        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((response, error) -> {
                    try {
                        final FriendsStatus parsed;
                        // Transport failures and non-2xx replies reuse the cached snapshot, so the
                        // UI keeps the last good list and the callback still fires.
                        if (error != null) {
                            System.err.println("[DorneNo-IPC-ERROR] friends GET — " + error);
                            DorneNo.LOGGER.warn("[DorneNo] friends GET unreachable: {}", error.toString());
                            parsed = CACHE.get();
                        } else if (response.statusCode() < 200 || response.statusCode() >= 300) {
                            System.err.println("[DorneNo-IPC-ERROR] friends GET HTTP " + response.statusCode());
                            parsed = CACHE.get();
                        } else {
                            // A 2xx reply with unparseable or non-object JSON yields an empty
                            // snapshot from parseStatus, and that empty value replaces the cache.
                            parsed = parseStatus(response.body());
                            System.err.println("[DorneNo-IPC] friends OK friends=" + parsed.friends().size()
                                    + " incoming=" + parsed.incomingRequests().size()
                                    + " outgoing=" + parsed.outgoingRequests().size()
                                    + " blocked=" + parsed.blocked().size());
                            notifySyncSuccess(parsed);
                        }

                        // The cache is updated before the callback is scheduled, so code run by
                        // the callback sees the same data through cachedStatus.
                        CACHE.set(parsed);
                        Consumer<FriendsStatus> cb = PENDING_CALLBACK.get();
                        notifyClient(cb, parsed);
                    } finally {
                        FETCHING.set(false);
                        // The queued fetch is forced so the throttle window cannot swallow it. It
                        // reuses the stored callback rather than any particular caller's.
                        if (REFRESH_QUEUED.compareAndSet(true, false)) {
                            refreshAsync(true, PENDING_CALLBACK.get());
                        }
                    }
                });
    }

    /**
     * Each friend action differs only in its endpoint and the action label used in logs and
     * toasts. postUsername does the trimming, posting and forced refresh.
     */
    public static void addFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(ADD_URL, username, "send-request", onClientThread);
    }

    public static void acceptFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(ACCEPT_URL, username, "accept-request", onClientThread);
    }

    public static void blockFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(BLOCK_URL, username, "block-user", onClientThread);
    }

    public static void unblockFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(UNBLOCK_URL, username, "unblock-user", onClientThread);
    }

    public static void removeFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(REMOVE_URL, username, "remove-friend", onClientThread);
    }

    public static void inviteToWorldAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(INVITE_TO_WORLD_URL, username, "invite-to-world", onClientThread);
    }

    /**
     * The username is trimmed here only for the log lines. postUsername trims it again and rejects
     * an empty value.
     */
    public static void acceptWorldInviteAsync(String username, Consumer<FriendsStatus> onClientThread) {
        String safe = username == null ? "" : username.trim();
        DorneNo.LOGGER.info("[DorneNo][WorldInvite] Accept clicked → POST {} username={}", ACCEPT_WORLD_INVITE_URL, safe);
        System.err.println("[DorneNo][WorldInvite] Accept clicked → " + safe);
        postUsername(ACCEPT_WORLD_INVITE_URL, username, "accept-world-invite", onClientThread);
    }

    public static void rejectWorldInviteAsync(String username, Consumer<FriendsStatus> onClientThread) {
        String safe = username == null ? "" : username.trim();
        // Logs only. Reject has no stderr line of its own and relies on postUsername's output.
        DorneNo.LOGGER.info("[DorneNo][WorldInvite] Reject clicked → username={}", safe);
        postUsername(REJECT_WORLD_INVITE_URL, username, "reject-world-invite", onClientThread);
    }

    public static void revokeWorldInviteAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(REVOKE_WORLD_INVITE_URL, username, "revoke-world-invite", onClientThread);
    }

    public static void requestJoinAsync(String username, Consumer<FriendsStatus> onClientThread) {
        postUsername(REQUEST_JOIN_URL, username, "request-join", onClientThread);
    }

    /**
     * Unlike postUsername, this shows no progress or success toast, only errors. It sends the
     * accept flag alongside the name, for example {"username":"player1","accept":true}. A blank
     * name is reported and nothing is sent.
     */
    public static void respondJoinRequestAsync(String username, boolean accept, Consumer<FriendsStatus> onClientThread) {
        try {
            String safe = username == null ? "" : username.trim();
            if (safe.isEmpty()) {
                reportError("respond-join-request", "Empty username — nothing sent.");
                return;
            }
            String json = GSON.toJson(new JoinRequestResponsePayload(safe, accept));
            HttpRequest request = HttpRequest.newBuilder(URI.create(RESPOND_JOIN_REQUEST_URL))
                    .timeout(Duration.ofSeconds(5))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            // Whether the call succeeds or fails, a forced refresh follows so the request lists
            // are re-read from the launcher.
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        if (response.statusCode() < 200 || response.statusCode() >= 300) {
                            reportError("respond-join-request", "HTTP " + response.statusCode());
                        }
                        refreshAsync(true, onClientThread);
                    })
                    .exceptionally(error -> {
                        reportError("respond-join-request", error.toString());
                        refreshAsync(true, onClientThread);
                        return null;
                    });
        } catch (Exception e) {
            reportError("respond-join-request", "Request setup failed: " + e);
        }
    }

    /**
     * Shared path for all single-username actions: reject blank input, toast the action, post
     * {"username":...}, then show either an OK toast or an error and always force a refresh. Setup
     * failures such as a malformed URL are reported, not thrown, so callers never receive an
     * exception from here.
     */
    private static void postUsername(String url, String username, String action, Consumer<FriendsStatus> onClientThread) {
        try {
            // Example: "  player1 " is sent as player1. Null or all-space input is reported as an
            // error; no request is made and no refresh follows.
            String safe = username == null ? "" : username.trim();
            if (safe.isEmpty()) {
                reportError(action, "Empty username — nothing sent.");
                return;
            }
            String json = GSON.toJson(new UsernamePayload(safe));
            System.err.println("[DorneNo-IPC] POST " + url);
            System.err.println("[DorneNo-IPC] payload: " + json);
            DorneNo.LOGGER.info("[DorneNo] {} POST {} body={}", action, url, json);
            // This toast appears before the request goes out, so the player sees the action even
            // if the launcher never answers. Later toasts with the same id overwrite it.
            notifyPlayer(action, safe);

            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(5))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenAccept(response -> {
                        int status = response.statusCode();
                        String body = response.body() == null ? "" : response.body();
                        // Only the first 120 characters of the reply body reach the log and error
                        // text, with an ellipsis added when cut. For example, a 300-character body
                        // becomes 120 characters plus the ellipsis.
                        String preview = body.length() > 120 ? body.substring(0, 120) + "…" : body;
                        System.err.println("[DorneNo-IPC] " + action + " HTTP " + status + " body=" + preview);
                        // Any 2xx status counts as success. The reply body is not parsed, since
                        // the follow-up refresh reloads state from the status endpoint.
                        if (status >= 200 && status < 300) {
                            notifyPlayer(action + " OK", safe);
                        } else {
                            reportError(action, "HTTP " + status + " from " + url
                                    + (preview.isBlank() ? "" : " — " + preview));
                        }
                        refreshAsync(true, onClientThread);
                    })
                    .exceptionally(error -> {
                        // Async failures arrive wrapped, usually in a CompletionException. Walking
                        // getCause to the innermost throwable yields a message naming the real
                        // exception, such as ConnectException, instead of the wrapper. The
                        // self-check stops on a throwable that names itself as its cause.
                        Throwable root = error;
                        while (root.getCause() != null && root.getCause() != root) {
                            root = root.getCause();
                        }
                        reportError(action, root.getClass().getSimpleName() + ": " + root.getMessage() + " @ " + url);
                        refreshAsync(true, onClientThread);
                        return null;
                    });
        } catch (Exception e) {
            reportError(action, "Request setup failed: " + e);
        }
    }

    /**
     * Sends one error to stderr, the mod logger and the player. The context label appears in the
     * logs but not in the on-screen text.
     */
    private static void reportError(String context, String detail) {
        String line = "[DorneNo-IPC-ERROR] " + context + " — " + detail;
        System.err.println(line);
        DorneNo.LOGGER.error(line);
        notifyPlayerError(detail);
    }

    /**
     * Work is posted with client.execute because toasts and chat are updated on the client thread,
     * while callers here run on HTTP worker threads.
     */
    private static void notifyPlayerError(String detail) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        // Example: a 100-character detail shows as its first 80 characters followed by an
        // ellipsis.
        String shortMsg = detail.length() > 80 ? detail.substring(0, 80) + "…" : detail;
        client.execute(() -> {
            SystemToast.addOrUpdate(
                    client.gui.toastManager(),
                    TOAST_ID,
                    Component.literal(Branding.wordmark() + ": IPC Error"),
                    Component.literal(shortMsg)
            );
            // The chat line needs a player in a world, so in menus only the toast appears. The §c
            // prefix is Minecraft's red text formatting code.
            if (client.player != null) {
                LocalMessages.show(Component.literal("§c[DorneNo Error] " + shortMsg), false);
            }
        });
    }

    private static void notifyPlayer(String title, String message) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        client.execute(() -> SystemToast.addOrUpdate(
                client.gui.toastManager(),
                TOAST_ID,
                Component.literal(Branding.wordmark() + ": " + title),
                Component.literal(message)
        ));
    }

    /**
     * Always logs the counts, but shows the toast only when the debug property is on, so normal
     * syncs stay silent on screen.
     */
    private static void notifySyncSuccess(FriendsStatus parsed) {
        String summary = "friends=" + parsed.friends().size()
                + " in=" + parsed.incomingRequests().size()
                + " out=" + parsed.outgoingRequests().size()
                + " blocked=" + parsed.blocked().size();
        DorneNo.LOGGER.info("[DorneNo] Friends sync OK — {} ({})", summary, STATUS_URL);
        if (!DEBUG_FRIENDS_SYNC_TOASTS) return;
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        client.execute(() -> SystemToast.addOrUpdate(
                client.gui.toastManager(),
                TOAST_ID,
                Component.literal(Branding.wordmark() + ": Friends sync"),
                Component.literal(summary)
        ));
    }

    /**
     * A null callback or a missing client instance means nothing is delivered. Delivery is queued
     * on the client thread, so the callback runs after this method returns, not inside it.
     */
    private static void notifyClient(Consumer<FriendsStatus> onClientThread, FriendsStatus parsed) {
        if (onClientThread == null) return;
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        final FriendsStatus snapshot = parsed;
        client.execute(() -> onClientThread.accept(snapshot));
    }

    /**
     * Accepts either a bare JSON array, treated as the friends list with no requests or blocks, or
     * an object with friends, incoming, outgoing and blocked arrays. Blank input, any other JSON
     * type, or a parse error gives an empty status rather than an exception.
     */
    static FriendsStatus parseStatus(String body) {
        if (body == null || body.isBlank()) {
            return FriendsStatus.empty();
        }
        try {
            JsonElement root = JsonParser.parseString(body);
            if (root.isJsonArray()) {
                return new FriendsStatus(parseEntryArray(root.getAsJsonArray()), List.of(), List.of(), List.of());
            }
            if (!root.isJsonObject()) {
                return FriendsStatus.empty();
            }
            JsonObject obj = root.getAsJsonObject();
            List<FriendEntry> friends = parseEntryArray(obj.get("friends"));
            // Each request list accepts three key spellings, and the first one present wins even
            // if its value is not an array; in that case the list comes back empty.
            List<FriendEntry> incoming = parseEntryArray(firstPresent(obj, "incoming", "incoming_requests", "pending_incoming"));
            List<FriendEntry> outgoing = parseEntryArray(firstPresent(obj, "outgoing", "outgoing_requests", "pending_outgoing"));
            List<FriendEntry> blocked = parseEntryArray(obj.get("blocked"));
            return new FriendsStatus(friends, incoming, outgoing, blocked);
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to parse /friends JSON: {}", e.toString());
            System.err.println("[DorneNo-IPC-ERROR] parse /friends — " + e);
            return FriendsStatus.empty();
        }
    }

    /**
     * Returns the value of the first key that exists, which may itself be JSON null.
     * parseEntryArray turns both a null result and a JSON null into an empty list.
     */
    private static JsonElement firstPresent(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (obj.has(key)) return obj.get(key);
        }
        return null;
    }

    /**
     * Items that parseEntry rejects, such as nulls, blank names, numbers or nested arrays, are
     * skipped, so the result can be shorter than the input array.
     */
    private static List<FriendEntry> parseEntryArray(JsonElement el) {
        if (el == null || !el.isJsonArray()) return List.of();
        JsonArray array = el.getAsJsonArray();
        List<FriendEntry> out = new ArrayList<>();
        for (JsonElement item : array) {
            FriendEntry entry = parseEntry(item);
            if (entry != null) out.add(entry);
        }
        // Online entries first, then by name ignoring case.
        out.sort(Comparator.comparing((FriendEntry f) -> !f.online)
                .thenComparing(FriendEntry::displayName, String.CASE_INSENSITIVE_ORDER));
        // Read-only wrapper, which FriendsStatus copies again. Sort example: Zed online, amy
        // offline and Bob offline come out as Zed, amy, Bob, because the key !online is false for
        // online entries and false sorts before true.
        return Collections.unmodifiableList(out);
    }

    /**
     * A bare string becomes a name-only entry with every flag false. An object is first bound by
     * Gson onto FriendEntry's field names and then patched from alias keys. Anything without a
     * usable name yields null.
     */
    private static FriendEntry parseEntry(JsonElement item) {
        if (item == null || item.isJsonNull()) return null;
        if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) {
            String name = item.getAsString().trim();
            if (name.isEmpty()) return null;
            FriendEntry entry = new FriendEntry();
            entry.name = name;
            return entry;
        }
        if (!item.isJsonObject()) return null;
        JsonObject obj = item.getAsJsonObject();
        FriendEntry entry;
        try {
            // Gson fills fields whose JSON keys match the Java field names exactly, such as name,
            // online or has_invite. If binding throws, the entry is rebuilt from the alias keys
            // alone.
            entry = GSON.fromJson(obj, FriendEntry.class);
        } catch (RuntimeException e) {
            entry = null;
        }
        if (entry == null) entry = new FriendEntry();
        // Alias keys are used only when Gson found no name. For an object with both displayName
        // and username, username wins because it is checked first.
        if (entry.name == null || entry.name.isBlank()) {
            entry.name = firstString(obj, "username", "name", "player", "display_name", "displayName");
        }
        if (entry.name == null || entry.name.isBlank()) return null;
        entry.name = entry.name.trim();
        // Alias lookup also reads is_online and isOnline in string or number form. When any of
        // them is found it overrides the value Gson bound; when none is found the Gson value
        // stays.
        Boolean online = firstBoolean(obj, "online", "is_online", "isOnline");
        if (online != null) entry.online = online;
        Boolean hasInvite = firstBoolean(obj, "has_invite", "hasInvite", "invite_ready", "inviteReady");
        if (hasInvite != null) entry.has_invite = hasInvite;
        Boolean outgoing = firstBoolean(obj, "has_outgoing_invite", "hasOutgoingInvite");
        if (outgoing != null) entry.has_outgoing_invite = outgoing;
        // Top-level joinable is read now but applied after the presence block, so a top-level flag
        // wins over presence.joinable when both are present.
        Boolean joinable = firstBoolean(obj, "joinable", "can_join", "canJoin");
        if (obj.has("presence") && obj.get("presence").isJsonObject()) {
            JsonObject p = obj.getAsJsonObject("presence");
            entry.presence_state = firstString(p, "state");
            entry.presence_detail = firstString(p, "detail");
            entry.presence_version = firstString(p, "version");
            Boolean pJoin = firstBoolean(p, "joinable", "can_join", "canJoin");
            if (pJoin != null) entry.joinable = pJoin;
            // A party size of 2 or more replaces the presence detail with the count as text, so 3
            // becomes "3", which presenceLabel turns into a player count for the together state.
            // Sizes below 2 or unreadable values keep presence.detail.
            if (p.has("party_size") && p.get("party_size").isJsonPrimitive()) {
                try {
                    int n = p.get("party_size").getAsInt();
                    if (n >= 2) entry.presence_detail = Integer.toString(n);
                } catch (Exception ignored) {}
            }
        }
        if (joinable != null) entry.joinable = joinable;
        // source is taken as text whatever primitive type it has, so a number 1 becomes "1".
        if (obj.has("source") && obj.get("source").isJsonPrimitive()) {
            entry.source = obj.get("source").getAsString();
        }
        Boolean discordLinked = firstBoolean(obj, "discord_linked", "discordLinked");
        if (discordLinked != null) entry.discord_linked = discordLinked;
        return entry;
    }

    /**
     * Returns the first key whose value reads as a boolean. JSON booleans count, numbers count as
     * true when nonzero (0.5 truncates to 0, so false), and so do the strings true/1/online or
     * false/0/offline in any case. An unrecognised string such as yes moves on to the next key,
     * and null means no key matched.
     */
    private static Boolean firstBoolean(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (!obj.has(key) || obj.get(key).isJsonNull()) continue;
            JsonElement el = obj.get(key);
            if (!el.isJsonPrimitive()) continue;
            JsonPrimitive prim = el.getAsJsonPrimitive();
            if (prim.isBoolean()) return prim.getAsBoolean();
            if (prim.isNumber()) return prim.getAsInt() != 0;
            if (prim.isString()) {
                String value = prim.getAsString().trim().toLowerCase();
                if (value.equals("true") || value.equals("1") || value.equals("online")) return true;
                if (value.equals("false") || value.equals("0") || value.equals("offline")) return false;
            }
        }
        return null;
    }

    /**
     * Returns the first key's value that is a non-blank JSON string, trimmed. Numbers and booleans
     * are skipped, so "state": 3 gives null.
     */
    private static String firstString(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (!obj.has(key) || obj.get(key).isJsonNull()) continue;
            JsonElement el = obj.get(key);
            if (!el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) continue;
            String value = el.getAsString().trim();
            if (!value.isEmpty()) return value;
        }
        return null;
    }

    /**
     * Immutable snapshot of the four lists shown by the friends UI. This is what the cache holds
     * and what every callback receives.
     */
    public record FriendsStatus(
            List<FriendEntry> friends,
            List<FriendEntry> incomingRequests,
            List<FriendEntry> outgoingRequests,
            List<FriendEntry> blocked
    ) {
        /**
         * Null lists become empty and the others are copied into unmodifiable lists, so a snapshot
         * cannot change after it is cached. List.copyOf rejects null elements, which
         * parseEntryArray never adds.
         */
        public FriendsStatus {
            friends = friends == null ? List.of() : List.copyOf(friends);
            incomingRequests = incomingRequests == null ? List.of() : List.copyOf(incomingRequests);
            outgoingRequests = outgoingRequests == null ? List.of() : List.copyOf(outgoingRequests);
            blocked = blocked == null ? List.of() : List.copyOf(blocked);
        }

        public static FriendsStatus empty() {
            return new FriendsStatus(List.of(), List.of(), List.of(), List.of());
        }

        /**
         * True only when all four lists are empty, which is also what a blank reply or failed
         * parse produces.
         */
        public boolean isEmpty() {
            return friends.isEmpty()
                    && incomingRequests.isEmpty()
                    && outgoingRequests.isEmpty()
                    && blocked.isEmpty();
        }
    }

    /**
     * Field names follow the launcher's snake_case keys so Gson can bind them directly. The fields
     * are public and mutable because parseEntry patches them after binding.
     */
    public static final class FriendEntry {
        public String id;
        public String name;
        public boolean online;
        public boolean has_invite;
        public boolean has_outgoing_invite;
        public boolean joinable;
        /**
         * Raw values from the nested presence object. presence_detail may be overwritten by
         * party_size.
         */
        public String presence_state;
        public String presence_detail;
        public String presence_version;
        public String source;
        public boolean discord_linked;

        /**
         * A null name shows as ?. parseEntry always sets a trimmed, non-blank name, so this
         * fallback applies only to entries not made by parseEntry.
         */
        public String displayName() {
            return name == null ? "?" : name.trim();
        }

        public boolean hasInvite() {
            return has_invite;
        }

        public boolean hasOutgoingInvite() {
            return has_outgoing_invite;
        }

        /**
         * Either the explicit flag or a source of discord, in any case and with surrounding
         * spaces, marks the entry.
         */
        public boolean isDiscordFriend() {
            if (discord_linked) return true;
            return source != null && source.trim().equalsIgnoreCase("discord");
        }

        /**
         * Joinable when the launcher says so, or when the presence state alone is singleplayer or
         * together, compared case-insensitively after trimming.
         */
        public boolean isJoinable() {
            if (joinable) return true;
            String state = presence_state == null ? "" : presence_state.trim().toLowerCase();
            return state.equals("singleplayer") || state.equals("together");
        }

        /**
         * Short human-readable presence line, or null when the state is unset, hidden or none.
         */
        public String presenceLabel() {
            if (presence_state == null || presence_state.isBlank()) return null;
            String state = presence_state.trim().toLowerCase();
            if (state.equals("hidden") || state.equals("none")) return null;
            String detail = presence_detail == null ? "" : presence_detail.trim();
            // Examples: multiplayer with detail Survival gives Playing on Survival, and together
            // with detail friends gives Playing together with friends. An unknown state shows its
            // detail, or the raw state text when the detail is empty.
            return switch (state) {
                case "launcher" -> "In Launcher";
                case "menu" -> "In starting screen";
                case "singleplayer" -> "In singleplayer";
                case "multiplayer" -> detail.isEmpty() ? "Playing on a server" : "Playing on " + detail;
                case "together" -> {
                    int n = 0;
                    try {
                        // A detail that is not a whole number leaves n at 0, so the text branch is
                        // used. A count of 1 also falls through and reads Playing together with 1.
                        n = Integer.parseInt(detail.trim());
                    } catch (NumberFormatException ignored) {}
                    if (n >= 2) yield "Playing together with " + n + " players";
                    yield detail.isEmpty() ? "Playing together" : "Playing together with " + detail;
                }
                default -> detail.isEmpty() ? presence_state : detail;
            };
        }
    }

    /**
     * Request body for postUsername, holding a single username field.
     */
    private record UsernamePayload(String username) {}

    /**
     * Body for respond-join-request, which adds the boolean accept field next to the username.
     */
    private record JoinRequestResponsePayload(String username, boolean accept) {}
}
