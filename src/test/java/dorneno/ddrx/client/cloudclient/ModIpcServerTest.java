/*
 * Drives the loopback launcher channel over real HTTP with the JDK client. Each test picks a free
 * port, sets it as the property the server reads, starts the server and sends requests; afterwards
 * the server is stopped before the property is cleared and the game left. The checks cover status
 * answers, a pushed notification showing as drawn text on the next frame, the 400, 404 and 403
 * refusals, and the server still answering after one.
 */
package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;

/** The inbound channel the launcher pushes to (enabled with -DcloudClient.modIpcPort). */
class ModIpcServerTest {
    private final HttpClient http = HttpClient.newHttpClient();
    private String base;

    @BeforeEach
    void listen() throws IOException {
        StandInGame.run("leave");
        final int port;
        // Port 0 asks the system for a free port; the socket is closed at once so the server can
        // bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // start() reads this property each time it runs and returns without listening while it is
        // unset or not positive, so it must be set first.
        System.setProperty("cloudClient.modIpcPort", Integer.toString(port));
        ModIpcServer.start();
        base = "http://127.0.0.1:" + port;
    }

    @AfterEach
    void stop() {
        // Stopping sets the server field back to null, so the next test's start() binds its new
        // port instead of returning early.
        ModIpcServer.stop();
        System.clearProperty("cloudClient.modIpcPort");
        LauncherGame.cleanUp();
    }

    private HttpResponse<String> send(final String method, final String path, final String body) throws Exception {
        final HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return http.send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void pushedNotificationsShowAsToastsAndBadRequestsAreRefused() throws Exception {
        final HttpResponse<String> status = send("GET", "/status", null);
        assertEquals(200, status.statusCode());
        assertTrue(status.body().contains("\"ready\":true"), status.body());

        final HttpResponse<String> pushed = send("POST", "/notifications",
                "{\"notifications\":[{\"type\":\"friend-online\",\"username\":\"Wes\",\"message\":\"Wes is online\"}]}");
        // 202 only means the work was queued for the client thread; the toast appears once the
        // tick below runs it.
        assertEquals(202, pushed.statusCode());
        final String frame = StandInGame.run("tick 1", "frame");
        assertTrue(frame.contains("text: Wes is online"), frame);

        // The /join route parses the body while it picks the work, so bad JSON throws inside the
        // handler and is answered 400 rather than 404.
        assertEquals(400, send("POST", "/join", "not json").statusCode());
        assertEquals(404, send("POST", "/nowhere", "{}").statusCode());
        // A known path still gets 404 over GET, because routing is tried only for POST.
        assertEquals(404, send("GET", "/notifications", null).statusCode());
        // The channel stays up after refusing.
        assertEquals(200, send("GET", "/status", null).statusCode());
    }

    @Test
    void aPushFromAWebPageIsRefused() throws Exception {
        final HttpRequest fromPage = HttpRequest.newBuilder(URI.create(base + "/notifications"))
                .header("Origin", "http://example.com")
                .POST(HttpRequest.BodyPublishers.ofString(
                        "{\"notifications\":[{\"type\":\"friend-online\",\"username\":\"Vic\",\"message\":\"Vic is online\"}]}"))
                .build();
        // The Origin header alone brings 403 before any routing, so the valid body never reaches
        // the client thread and no toast is drawn.
        assertEquals(403, http.send(fromPage, HttpResponse.BodyHandlers.ofString()).statusCode());
        final String frame = StandInGame.run("tick 1", "frame");
        assertFalse(frame.contains("Vic is online"), frame);
    }
}
