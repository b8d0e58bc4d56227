/*
 * Tells the launcher which LAN port a world was opened on, via a JSON POST of port and world name.
 * sendLanPortAsync builds and sends the request and resolves to true only on HTTP 2xx; each
 * failure path logs a warning and shows a toast under one fixed toast id, so repeated failures
 * update a single toast instead of stacking. The three-argument overload runs an optional callback
 * on the client thread only after a true result.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;

/** Meldet den LAN-Port per IPC an den CloudClient-Launcher. */
public final class LauncherIPC {
    /**
     * Overridable through cloudClient.lanIpcUrl; read once when the class initialises.
     */
    public static final String LAN_PORT_URL =
            System.getProperty("cloudClient.lanIpcUrl", "http://127.0.0.1:17474/lan");

    /**
     * One shared id, so addOrUpdate replaces the text of an already visible LAN toast.
     */
    private static final SystemToast.SystemToastId LAN_TOAST_ID =
            new SystemToast.SystemToastId(6000L);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .build();

    private LauncherIPC() {
    }

    public static void sendLanPortToLauncher(int port, String worldName) {
        // Fire-and-forget: no acknowledgement callback.
        sendLanPortToLauncher(port, worldName, null);
    }

    /**
     * Führt {@code onAck} auf dem Client-Thread aus, sobald der Launcher mit HTTP 2xx bestätigt hat.
     */
    public static void sendLanPortToLauncher(int port, String worldName, Runnable onAck) {
        // onAck is skipped on false, on an exceptional completion, or when no client instance
        // exists; the caller gets no other signal.
        CompletableFuture<Boolean> future = sendLanPortAsync(port, worldName);
        future.whenComplete((ok, error) -> {
            if (error == null && ok != null && ok) {
                if (onAck != null) {
                    Minecraft client = Minecraft.getInstance();
                    if (client != null) client.execute(onAck);
                }
            }
        });
    }

    public static CompletableFuture<Boolean> sendLanPortAsync(int port, String worldName) {
        // A null world name is sent as "".
        String safeName = worldName != null ? worldName : "";
        String json = GSON.toJson(new LanPortPayload(port, safeName));
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(LAN_PORT_URL))
                    .timeout(Duration.ofSeconds(2))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Invalid CloudClient LAN IPC URL '{}': {}", LAN_PORT_URL, e.toString());
            // A malformed URL sends nothing, shows a toast and resolves to false at once.
            showToast("LAN-Signal fehlgeschlagen", "Ungültige IPC-URL");
            return CompletableFuture.completedFuture(false);
        }

        DorneNo.LOGGER.info("[DorneNo] Notifying CloudClient launcher of LAN port {} (world='{}') → {}",
                port, safeName, LAN_PORT_URL);
        // handle turns transport errors and non-2xx statuses into false, so these paths never
        // complete the returned future exceptionally. For example, 204 gives true, while 404 gives
        // false and a toast "Launcher-Antwort HTTP 404" / "Port 25565".
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .handle((response, error) -> {
                    if (error != null) {
                        DorneNo.LOGGER.warn("[DorneNo] CloudClient LAN IPC failed (launcher closed or unreachable at {}): {}",
                                LAN_PORT_URL, error.toString());
                        showToast("Launcher nicht erreichbar", LAN_PORT_URL);
                        return false;
                    }
                    int status = response.statusCode();
                    if (status >= 200 && status < 300) {
                        DorneNo.LOGGER.info("[DorneNo] CloudClient LAN IPC acknowledged port {}", port);
                        return true;
                    } else {
                        DorneNo.LOGGER.warn("[DorneNo] CloudClient LAN IPC returned HTTP {} for port {}", status, port);
                        showToast("Launcher-Antwort HTTP " + status, "Port " + port);
                        return false;
                    }
                });
    }

    /**
     * Often called from an HTTP callback thread; execute moves the toast update onto the client
     * thread.
     */
    private static void showToast(String title, String message) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        client.execute(() -> SystemToast.addOrUpdate(
                client.gui.toastManager(),
                LAN_TOAST_ID,
                Component.literal(Branding.wordmark() + ": " + title),
                Component.literal(message)));
    }

    /**
     * The component names become JSON keys, for example {"port":25565,"world_name":"My World"}.
     */
    private record LanPortPayload(int port, String world_name) {
    }
}
