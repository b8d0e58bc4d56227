package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.DorneNoClient;
import dorneno.ddrx.client.compat.BackgroundThreads;
import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.toast.LauncherNotificationToasts;

/**
 * The launcher-to-mod channel: a loopback HTTP server on the port the launcher passes as
 * {@code -DcloudClient.modIpcPort}; without it nothing listens. Requests are answered at once and
 * the work they ask for runs on the client thread, like every other launcher answer. A request
 * with an Origin header comes from a web page, not the launcher, and is refused.
 */
public final class ModIpcServer {
    private static final String PORT_PROPERTY = "cloudClient.modIpcPort";
    private static final Gson GSON = new Gson();

    private static HttpServer server;

    private ModIpcServer() {}

    public static synchronized void start() {
        int port = Integer.getInteger(PORT_PROPERTY, 0);
        if (server != null || port <= 0) {
            return;
        }
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            created.setExecutor(Executors.newSingleThreadExecutor(BackgroundThreads.factory("dorneno-mod-ipc")));
            created.createContext("/", ModIpcServer::handle);
            created.start();
            server = created;
            DorneNo.LOGGER.info("[DorneNo] Mod IPC listening on 127.0.0.1:{}", port);
        } catch (IOException e) {
            DorneNo.LOGGER.warn("[DorneNo] Mod IPC could not listen on port {}: {}", port, e.toString());
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Closed in finally, not by try-with-resources, which would close it before the catch could answer.
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestHeaders().containsKey("Origin")) {
                reply(exchange, 403, Map.of("ok", false));
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && "/status".equals(path)) {
                reply(exchange, 200, Map.of("ready", DorneNoClient.isReady(), "disabled", SafeRuntime.disabledFeatures()));
                return;
            }
            Runnable work = "POST".equals(exchange.getRequestMethod()) ? route(path, body) : null;
            if (work == null) {
                reply(exchange, 404, Map.of("ok", false));
                return;
            }
            Minecraft.getInstance().execute(() -> SafeRuntime.run("mod-ipc" + path, work));
            reply(exchange, 202, Map.of("ok", true));
        } catch (RuntimeException e) {
            // A malformed body is refused; the channel stays up.
            reply(exchange, 400, Map.of("ok", false));
        } finally {
            exchange.close();
        }
    }

    /** The client-thread work for a launcher push, or null for an unknown path. */
    private static Runnable route(String path, String body) {
        return switch (path) {
            case "/notifications" -> () -> LauncherNotificationsIPC.parse(body).forEach(LauncherNotificationToasts::show);
            case "/presence-online" -> () -> PresenceRosterIPC.applyBody(body);
            case "/friends" -> () -> FriendsLauncherIPC.refreshAsync(true, null);
            case "/voice" -> VoiceLauncherIPC::refreshAsync;
            case "/transfer" -> CloudClientBridge::bootstrap;
            case "/lan" -> SilentLanInvite::inviteNow;
            case "/join" -> {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                String host = json.get("host").getAsString();
                int port = json.get("port").getAsInt();
                yield () -> {
                    FriendsLauncherIPC.rememberJoinEndpoint(host, port);
                    JoinServerConnector.joinAsync(host, port);
                };
            }
            default -> null;
        };
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
