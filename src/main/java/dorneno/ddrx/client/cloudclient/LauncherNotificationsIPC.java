/*
 * Polls the launcher's notification endpoint with GET while shouldPoll holds, and shows each
 * parsed notification as a toast on the client thread. tick counts down a cooldown between polls.
 * pollAsync uses an atomic flag so at most one request is in flight and clears it on every
 * completion path. parse expects {"notifications":[...]} and turns each object into a
 * LauncherNotification through fromJson, which drops entries without a type and fills defaults for
 * missing fields.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.toast.LauncherNotificationToasts;

/**
 * Polls the desktop launcher's notification endpoint and shows the results as toasts.
 * URL override: system property cloudClient.notificationsIpcUrl
 */
public final class LauncherNotificationsIPC {
    public static final String NOTIFICATIONS_URL =
            System.getProperty("cloudClient.notificationsIpcUrl",
                    FriendsLauncherIPC.IPC_BASE + "/notifications");

    /**
     * With cooldown starting at 0, tick 1 polls and sets 20, ticks 2 to 21 count down to 0, and
     * tick 22 polls again: one poll every 21 ticks.
     */
    private static final int POLL_INTERVAL_TICKS = 20;
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .build();
    /**
     * Set while a request is in flight; cleared when it finishes or the URL is invalid.
     */
    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);

    private static int cooldown;

    private LauncherNotificationsIPC() {
    }

    public static void tick(Minecraft client) {
        // While polling is off, the cooldown stays frozen, so a poll happens on the first tick
        // after polling turns on if the cooldown had reached 0.
        if (client == null || !shouldPoll()) return;
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        cooldown = POLL_INTERVAL_TICKS;
        // If the previous request is still running, this poll is dropped, yet the cooldown has
        // already been reset, so the next attempt waits a full interval.
        pollAsync();
    }

    private static boolean shouldPoll() {
        return Branding.isCloudClient() || CloudClientBridge.isActive();
    }

    private static void pollAsync() {
        if (!FETCHING.compareAndSet(false, true)) return;
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(NOTIFICATIONS_URL))
                    .timeout(Duration.ofSeconds(2))
                    .header("Accept", "application/json")
                    .GET()
                    .build();
        } catch (Exception e) {
            // The flag must be cleared here, otherwise every later poll would be refused.
            FETCHING.set(false);
            return;
        }

        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((response, error) -> {
                    try {
                        // Errors, non-2xx statuses and empty lists end silently; the finally block
                        // still clears the flag.
                        if (error != null || response == null) return;
                        if (response.statusCode() < 200 || response.statusCode() >= 300) return;
                        List<LauncherNotification> list = parse(response.body());
                        if (list.isEmpty()) return;
                        Minecraft client = Minecraft.getInstance();
                        if (client == null) return;
                        // Toasts are shown on the client thread; the flag is cleared right after
                        // scheduling, before they appear.
                        client.execute(() -> {
                            for (LauncherNotification n : list) {
                                LauncherNotificationToasts.show(n);
                            }
                        });
                    } finally {
                        FETCHING.set(false);
                    }
                });
    }

    /**
     * Never returns null. A null or blank body, a non-object root, or a missing "notifications"
     * key gives an empty list, and a non-array value there throws and is logged. Entries that are
     * not objects, or that fromJson rejects, are skipped; if an exception occurs partway, the
     * entries parsed before it are still returned.
     */
    static List<LauncherNotification> parse(String body) {
        List<LauncherNotification> out = new ArrayList<>();
        if (body == null || body.isBlank()) return out;
        try {
            JsonElement root = JsonParser.parseString(body);
            if (!root.isJsonObject()) return out;
            JsonArray arr = root.getAsJsonObject()
                    .getAsJsonArray("notifications");
            if (arr == null) return out;
            for (JsonElement el : arr) {
                if (el == null || !el.isJsonObject()) continue;
                LauncherNotification n = LauncherNotification.fromJson(el.getAsJsonObject());
                if (n != null) out.add(n);
            }
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to parse /notifications: {}", e.toString());
        }
        return out;
    }

    public record LauncherNotification(
            String id,
            String type,
            String message,
            String username,
            long createdAt,
            String worldName,
            String joinHost,
            int joinPort,
            boolean ready,
            String inviteId) {

        /**
         * Returns null when type is missing or blank. The username is the first non-blank of
         * username, from and payload. The id falls back to invite_id, then to
         * type-username-current millis, so an entry without either id gets a different id on each
         * poll.
         */
        static LauncherNotification fromJson(JsonObject obj) {
            String type = string(obj, "type");
            if (type == null || type.isBlank()) return null;

            String username = firstNonBlank(
                    string(obj, "username"),
                    string(obj, "from"),
                    string(obj, "payload"));
            String message = string(obj, "message");
            if (message == null) message = "";

            String inviteId = string(obj, "invite_id");
            String id = string(obj, "id");
            if (id == null) id = inviteId != null ? inviteId : (type + "-" + username + "-" + System.currentTimeMillis());

            long created = 0L;
            // A non-numeric primitive makes getAsLong throw, leaving created at 0.
            if (obj.has("created_at") && obj.get("created_at").isJsonPrimitive()) {
                try {
                    created = obj.get("created_at").getAsLong();
                } catch (Exception ignored) {
                }
            }

            String worldName = string(obj, "world_name");
            if (worldName == null) worldName = "";
            String joinHost = firstNonBlank(string(obj, "join_host"), string(obj, "host"));
            // Host defaults to 127.0.0.1. The port accepts numbers or numeric strings in 1 to
            // 65535, so "25565" becomes 25565, while 0 or 70000 fall back to the launcher's guest
            // proxy port.
            if (joinHost == null || joinHost.isBlank()) joinHost = "127.0.0.1";
            int joinPort = intOr(obj, "join_port", FriendsLauncherIPC.GUEST_PROXY_PORT);
            // Gson parses string values case-insensitively, so "TRUE" gives true and any other
            // string gives false rather than the fallback.
            boolean ready = booleanOr(obj, "ready", false);

            return new LauncherNotification(
                    id,
                    type,
                    message,
                    username == null ? "" : username,
                    created,
                    worldName,
                    joinHost,
                    joinPort,
                    ready,
                    inviteId == null ? "" : inviteId);
        }

        /**
         * Exact, case-sensitive type match.
         */
        public boolean isFriendRequest() {
            return "friend-request-received".equals(type);
        }

        public boolean isWorldInvite() {
            return "world-invite".equals(type);
        }

        /**
         * Any primitive is returned as trimmed text, so 5 becomes "5" and true becomes "true";
         * missing keys, nulls, objects and arrays give null.
         */
        private static String string(JsonObject obj, String key) {
            if (!obj.has(key) || obj.get(key).isJsonNull()) return null;
            JsonElement el = obj.get(key);
            if (!el.isJsonPrimitive()) return null;
            String value = el.getAsString();
            return value == null ? null : value.trim();
        }

        private static int intOr(JsonObject obj, String key, int fallback) {
            if (!obj.has(key) || obj.get(key).isJsonNull() || !obj.get(key).isJsonPrimitive()) return fallback;
            try {
                int value = obj.get(key).getAsInt();
                return value > 0 && value <= 65535 ? value : fallback;
            } catch (Exception ignored) {
                return fallback;
            }
        }

        private static boolean booleanOr(JsonObject obj, String key, boolean fallback) {
            if (!obj.has(key) || obj.get(key).isJsonNull() || !obj.get(key).isJsonPrimitive()) return fallback;
            try {
                return obj.get(key).getAsBoolean();
            } catch (Exception ignored) {
                return fallback;
            }
        }

        /**
         * Returns the first value that is neither null nor blank, trimmed, so ("", " x ", "y")
         * gives "x". Returns null when none qualifies.
         */
        private static String firstNonBlank(String... values) {
            for (String v : values) {
                if (v != null && !v.isBlank()) return v.trim();
            }
            return null;
        }
    }
}
