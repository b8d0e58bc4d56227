/*
 * Reports the client's current presence (menu, singleplayer or multiplayer) to a local launcher
 * endpoint as a JSON POST. Every twentieth call to tick runs sync, which reads the client's world,
 * connection and server data, picks one of the three states and passes it to post. post keeps the
 * last state, detail and joinable flag in static fields and skips sending when none changed,
 * unless forced; bootstrap and clear always force a menu report. Requests go out asynchronously,
 * and transport failures are only logged at debug level.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;

/**
 * Meldet periodisch die Präsenz ({@code menu}, {@code singleplayer}, {@code multiplayer}) an den Desktop-Launcher.
 */
public final class CloudClientPresenceBridge {
    /**
     * Read once when the class initialises, so setting cloudClient.presenceIpcUrl later has no
     * effect.
     */
    public static final String PRESENCE_URL =
            System.getProperty("cloudClient.presenceIpcUrl", FriendsLauncherIPC.IPC_BASE + "/presence");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The 2-second connect timeout and the 2-second request timeout in post bound how long an
     * unresponsive launcher can hold a request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .build();

    /**
     * If tick runs once per game tick (20 per second), this gives about one sync per second.
     */
    private static final int TICK_INTERVAL = 20;

    /**
     * Values from the last post that got past the duplicate check, whether or not the request
     * succeeded. lastJoinable is a Boolean, so its initial null never equals a real flag and the
     * first unforced post always goes out.
     */
    private static String lastState;
    private static String lastDetail;
    private static Boolean lastJoinable;
    private static int tickCounter;

    private CloudClientPresenceBridge() {}

    /** Meldet {@code menu}, auch wenn sich nichts geändert hat. */
    public static void bootstrap() {
        post("menu", "", false, true);
    }

    /** Immer {@code menu}, nicht {@code null}; wird auch ohne Änderung gesendet. */
    public static void clear() {
        post("menu", "", false, true);
    }

    /**
     * Checks run in order: no client, world or connection means menu, then a remote server, then
     * the integrated server. The menu cases call clear, which forces a POST, so while in the menu
     * a request goes out on every sync interval.
     */
    public static void sync(Minecraft client) {
        if (client == null) {
            clear();
            return;
        }
        if (client.level == null || client.getConnection() == null) {
            clear();
            return;
        }
        ServerData server = client.getCurrentServer();
        // A remote server reports its address or name as detail and is never joinable.
        if (server != null && !client.isLocalServer()) {
            post("multiplayer", resolveServerTitle(server), false, false);
            return;
        }
        if (client.isLocalServer()) {
            // The integrated server reports joinable = true and an empty detail.
            post("singleplayer", "", true, false);
            return;
        }
        if (server != null) {
            post("multiplayer", resolveServerTitle(server), false, false);
            return;
        }
        // In a world with neither server data nor a local server: report menu, but unforced, so
        // repeats are deduplicated.
        post("menu", "", false, false);
    }

    /**
     * Calls 1 to 19 only count up; the 20th resets the counter to 0 and runs sync.
     */
    public static void tick(Minecraft client) {
        tickCounter++;
        if (tickCounter < TICK_INTERVAL) {
            return;
        }
        tickCounter = 0;
        sync(client);
    }

    /**
     * Prefers the address over the display name and trims it, so " host:25565 " becomes
     * "host:25565". Falls back to the branding display name when both are null or blank.
     */
    private static String resolveServerTitle(ServerData data) {
        if (data.ip != null && !data.ip.isBlank()) {
            return data.ip.trim();
        }
        if (data.name != null && !data.name.isBlank()) {
            return data.name.trim();
        }
        return Branding.displayName();
    }

    private static void post(String state, String detail, boolean joinable, boolean force) {
        // A null or blank state becomes "menu", and a null detail becomes "", so the cache never
        // holds null after a post.
        String safeState = (state == null || state.isBlank()) ? "menu" : state.trim();
        String safeDetail = detail == null ? "" : detail.trim();
        if (!force
                && Objects.equals(lastState, safeState)
                && Objects.equals(lastDetail, safeDetail)
                && Objects.equals(lastJoinable, joinable)) {
            return;
        }
        // The cache is updated before the request is built or sent. A failed send is therefore not
        // retried until the state changes or a forced call arrives.
        lastState = safeState;
        lastDetail = safeDetail;
        lastJoinable = joinable;

        PresenceBody body = new PresenceBody(
                safeState,
                safeDetail,
                "",
                joinable);
        String json = GSON.toJson(body);
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(PRESENCE_URL))
                    .timeout(Duration.ofSeconds(2))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
        } catch (Exception e) {
            // URI.create throws on a malformed URL property; the update is dropped and the cache
            // already holds the new values.
            DorneNo.LOGGER.debug("[DorneNo] Invalid presence URL {}: {}", PRESENCE_URL, e.toString());
            return;
        }

        // Fire-and-forget: the response body is discarded and the status code is not checked. Only
        // transport errors are logged.
        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .whenComplete((response, error) -> {
                    if (error != null) {
                        DorneNo.LOGGER.debug("[DorneNo] presence POST failed: {}", error.toString());
                    }
                });
    }

    /**
     * Gson uses the component names as JSON keys: state, detail, version, joinable.
     */
    private record PresenceBody(String state, String detail, String version, boolean joinable) {
    }
}
