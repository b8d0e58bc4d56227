/*
 * Talks to a local launcher over HTTP with JSON bodies to drive voice calls and proximity voice.
 * refreshAsync polls the state endpoint, and parseState turns the reply into a VoiceState kept in
 * LAST. tick reads LAST to decide whether to stream the player's position and nearby players.
 * Action methods build small JSON bodies and queue them through postJson onto the ACTIONS
 * executor, which calls sendJson. A failed request resets LAST to the empty state and delays the
 * next poll by three seconds.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.BackgroundThreads;
import dorneno.ddrx.client.config.ConfigManager;

/**
 * CloudClient voice launcher IPC. HTTP runs on background threads, never on the Minecraft render/tick loops.
 * Polls state at most once per second; sends the proximity pose every other tick while in-world; voice action
 * POSTs go through a single-thread bounded executor.
 */
public final class VoiceLauncherIPC {
  private static final Gson GSON = new GsonBuilder().create();
  private static final HttpClient CLIENT = HttpClient.newBuilder()
      .connectTimeout(Duration.ofSeconds(2))
      .build();

  /**
   * Leave and reject both post to LEAVE_URL and differ only in their action value.
   */
  public static final String STATE_URL = FriendsLauncherIPC.IPC_BASE + "/voice/state";
  public static final String CALL_URL = FriendsLauncherIPC.IPC_BASE + "/voice/call";
  public static final String JOIN_URL = FriendsLauncherIPC.IPC_BASE + "/voice/join";
  public static final String LEAVE_URL = FriendsLauncherIPC.IPC_BASE + "/voice/leave";
  public static final String MUTE_URL = FriendsLauncherIPC.IPC_BASE + "/voice/mute";
  public static final String DEAFEN_URL = FriendsLauncherIPC.IPC_BASE + "/voice/deafen";
  public static final String PROXIMITY_HOST_URL = FriendsLauncherIPC.IPC_BASE + "/voice/proximity/host";
  public static final String PROXIMITY_POSE_URL = FriendsLauncherIPC.IPC_BASE + "/voice/proximity/pose";
  public static final String WALKIE_URL = FriendsLauncherIPC.IPC_BASE + "/voice/walkie";

  /** Last polled voice state; reset to empty whenever the launcher is unreachable. */
  private static final AtomicReference<VoiceState> LAST = new AtomicReference<>(VoiceState.empty());
  /**
   * Single-flight guard so only one state GET runs at a time, even if refreshAsync is called
   * faster than replies arrive.
   */
  private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
  /**
   * Ticks to skip before the next pose; only tick() reads or writes it.
   */
  private static int poseCooldown;
  /**
   * Separate single-flight guard for pose POSTs, which bypass the ACTIONS queue.
   */
  private static final AtomicBoolean POSTING_POSE = new AtomicBoolean();
  /** Clock gate for refreshAsync (not the same as the tick-based proximity pose loop). */
  private static volatile long nextPollNanos;
  /**
   * Set by shutdown() and never cleared here; tick, refreshAsync, postJson and sendJson all check
   * it before making a request.
   */
  private static volatile boolean stopped;

  /** Tracks whether we were in-world last tick so we can emit a one-shot "leave" pose on disconnect. */
  private static boolean wasInWorld;

  // Walkie-talkie PTT de-dupe: only send when the state actually changes.
  private static String lastWalkieTarget = "all";

  /** Single-thread bounded queue for voice action POSTs. */
  private static final ThreadPoolExecutor ACTIONS = new ThreadPoolExecutor(
      1,
      1,
      0L,
      TimeUnit.MILLISECONDS,
      new ArrayBlockingQueue<>(64),
      BackgroundThreads.factory("dorneno-voice-actions"),
      new ThreadPoolExecutor.AbortPolicy());

  /**
   * Starts false with target "all", so a first release aimed at "all" counts as a repeat and is
   * not sent.
   */
  private static boolean lastWalkieHeld;

  private VoiceLauncherIPC() {}

  public static VoiceState lastState() {
    return LAST.get();
  }

  /** Call once per client tick. Posts pose every other tick while in-world. */
  public static void tick(Minecraft client) {
    if (client == null || stopped) {
      return;
    }
    boolean inWorld = client.player != null && client.level != null;
    if (!inWorld) {
      // Leaving the world sends one in_world=false pose with an empty nearby list, but only if the
      // last state had proximity on.
      if (VoiceLauncherIPC.wasInWorld && LAST.get().proximityEnabled()) {
        postJson(PROXIMITY_POSE_URL, "{\"in_world\":false,\"nearby\":[]}");
      }
      VoiceLauncherIPC.wasInWorld = false;
      return;
    }
    VoiceLauncherIPC.wasInWorld = true;

    VoiceState state = LAST.get();
    if (!state.launcherReachable() || !state.proximityEnabled()) {
      return;
    }
    // A cooldown of 1 makes posts alternate: tick 1 posts and sets 1, tick 2 counts down to 0 and
    // returns, tick 3 posts again.
    if (VoiceLauncherIPC.poseCooldown > 0) {
      VoiceLauncherIPC.poseCooldown--;
      return;
    }
    // Pose stream when proximity voice is enabled and we are in a world.
    VoiceLauncherIPC.poseCooldown = 1;
    postPose(client);
  }

  /** Starts a background HttpClient GET at most once per second. */
  public static synchronized void refreshAsync() {
    // The next poll time is set before the request starts; markUnavailable may later push it out
    // to three seconds.
    if (stopped || System.nanoTime() < nextPollNanos) {
      return;
    }
    if (!FETCHING.compareAndSet(false, true)) {
      return;
    }
    nextPollNanos = System.nanoTime() + 1_000_000_000L;
    BackgroundThreads.start("dorneno-voice-state", () -> {
      try {
        HttpRequest req = HttpRequest.newBuilder(URI.create(STATE_URL))
            .timeout(Duration.ofSeconds(2))
            .GET()
            .build();
        HttpResponse<String> res = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
        if (res.statusCode() < 200 || res.statusCode() >= 300) {
          markUnavailable();
          return;
        }
        // A reply that arrives after shutdown is dropped, so the reset state stays empty.
        if (!stopped) {
          LAST.set(parseState(res.body()));
        }
      } catch (Exception e) {
        markUnavailable();
        DorneNo.LOGGER.debug("[DorneNo] Voice state poll failed: {}", e.toString());
      } finally {
        FETCHING.set(false);
      }
    });
  }

  public static void callAsync(String username) {
    postJson(CALL_URL, jsonUsername(username, "call"));
  }

  public static void joinAsync() {
    postJson(JOIN_URL, "{\"action\":\"join\"}");
  }

  public static void leaveAsync() {
    postJson(LEAVE_URL, "{\"action\":\"leave\"}");
  }

  public static void rejectAsync() {
    postJson(LEAVE_URL, "{\"action\":\"reject\"}");
  }

  public static void muteAsync(boolean muted, String kind) {
    JsonObject obj = new JsonObject();
    obj.addProperty("action", "mute");
    obj.addProperty("muted", muted);
    obj.addProperty("kind", kind == null ? "party" : kind);
    postJson(MUTE_URL, GSON.toJson(obj));
  }

  public static void deafenAsync(boolean deafened) {
    JsonObject obj = new JsonObject();
    obj.addProperty("action", "deafen");
    obj.addProperty("deafened", deafened);
    postJson(DEAFEN_URL, GSON.toJson(obj));
  }

  public static void hostProximityAsync() {
    postJson(PROXIMITY_HOST_URL, "{\"action\":\"proximity-host\"}");
  }

  /** Send a walkie-talkie PTT press or release; de-duped so we never spam the launcher. */
  public static synchronized void walkieAsync(boolean held, String target) {
    // Null and blank targets both collapse to "all" before comparing. Example: a press to "all" is
    // sent, a second press to "all" is dropped, and a press to another target is sent again.
    String normalized = target == null || target.isBlank() ? "all" : target;
    if (held == VoiceLauncherIPC.lastWalkieHeld && normalized.equals(VoiceLauncherIPC.lastWalkieTarget)) {
      return;
    }
    VoiceLauncherIPC.lastWalkieHeld = held;
    VoiceLauncherIPC.lastWalkieTarget = normalized;
    JsonObject obj = new JsonObject();
    obj.addProperty("action", "walkie");
    obj.addProperty("held", held);
    obj.addProperty("target", target == null || target.isBlank() ? "all" : target);
    postJson(WALKIE_URL, GSON.toJson(obj));
  }

  /**
   * Range comes from the voice module config, defaulting to 48 and clamped to 8..64; squared
   * distances are compared, so 48 gives a limit of 2304. At most 128 other players are listed. The
   * single-flight check comes after the body is built, so a POST still in progress makes this call
   * do nothing.
   */
  private static void postPose(Minecraft client) {
    if (client.player == null || client.level == null) {
      return;
    }
    JsonObject body = new JsonObject();
    body.addProperty("x", client.player.getX());
    body.addProperty("y", client.player.getY());
    body.addProperty("z", client.player.getZ());
    body.addProperty("in_world", true);
    body.addProperty("dimension", client.level.dimension().identifier().toString());
    int range = Mth.clamp(
        ConfigManager.get()
            .moduleConfig("voice")
            .extraInt("proximityRange", 48),
        8,
        64);
    body.addProperty("range", range);
    JsonArray nearby = new JsonArray();
    for (Player other : client.level.players()) {
      if (other == client.player) {
        continue;
      }
      if (client.player.distanceToSqr(other) > range * range) {
        continue;
      }
      if (nearby.size() >= 128) {
        break;
      }
      JsonObject n = new JsonObject();
      n.addProperty("name", other.getGameProfile().name());
      n.addProperty("uuid", other.getUUID().toString());
      n.addProperty("distance", client.player.distanceTo(other));
      n.addProperty("x", other.getX());
      n.addProperty("y", other.getY());
      n.addProperty("z", other.getZ());
      nearby.add(n);
    }
    body.add("nearby", nearby);
    // Single-flight: skip this pose if the previous POST is still in progress.
    if (!POSTING_POSE.compareAndSet(false, true)) {
      return;
    }
    String json = GSON.toJson(body);
    BackgroundThreads.start("dorneno-voice-pose", () -> {
      try {
        sendJson(PROXIMITY_POSE_URL, json);
      } finally {
        POSTING_POSE.set(false);
      }
    });
  }

  private static String jsonUsername(String username, String action) {
    JsonObject obj = new JsonObject();
    obj.addProperty("action", action);
    obj.addProperty("username", username);
    return GSON.toJson(obj);
  }

  /**
   * ACTIONS has one worker and a 64-slot queue with AbortPolicy, so a request beyond 1 running
   * plus 64 waiting, or any call after shutdownNow, is rejected, logged and dropped.
   */
  private static void postJson(String url, String json) {
    if (stopped) {
      return;
    }
    try {
      ACTIONS.execute(() -> sendJson(url, json));
    } catch (RejectedExecutionException e) {
      DorneNo.LOGGER.warn("[DorneNo] Voice action queue unavailable");
    }
  }

  /**
   * Any non-2xx reply or exception marks the launcher unavailable; the emptied state has proximity
   * off, so pose streaming stops until a poll succeeds.
   */
  private static void sendJson(String url, String json) {
    if (stopped) {
      return;
    }
    try {
      HttpRequest req = HttpRequest.newBuilder(URI.create(url))
          .timeout(Duration.ofSeconds(2))
          .header("Content-Type", "application/json")
          .POST(HttpRequest.BodyPublishers.ofString(json))
          .build();
      HttpResponse<String> res = CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
      if (res.statusCode() < 200 || res.statusCode() >= 300) {
        markUnavailable();
      }
    } catch (Exception e) {
      markUnavailable();
      DorneNo.LOGGER.debug("[DorneNo] Voice POST failed: {}", e.toString());
    }
  }

  /**
   * Resets the cached state and moves the next poll three seconds out, longer than the normal
   * one-second gap.
   */
  private static void markUnavailable() {
    LAST.set(VoiceState.empty());
    nextPollNanos = System.nanoTime() + 3_000_000_000L;
  }

  /** Stops all voice IPC and resets state. */
  public static void shutdown() {
    // stopped is set first so new requests return early while the executors are torn down; the
    // walkie press state is reset, but its target is not.
    stopped = true;
    ACTIONS.shutdownNow();
    BackgroundThreads.shutdownNow(CLIENT);
    LAST.set(VoiceState.empty());
    lastWalkieHeld = false;
  }

  /**
   * Missing or wrongly typed fields fall back to false or the empty string, and a participant
   * counts only as an object with a non-blank name. A body that is not a JSON object yields the
   * empty state, whose available is false, so the launcher is treated as unreachable.
   */
  private static VoiceState parseState(String body) {
    try {
      JsonObject obj = JsonParser.parseString(body).getAsJsonObject();
      List<String> names = new ArrayList<>();
      if (obj.has("participants") && obj.get("participants").isJsonArray()) {
        obj.getAsJsonArray("participants").forEach(el -> {
          if (el.isJsonObject() && el.getAsJsonObject().has("name")) {
            String name = string(el.getAsJsonObject(), "name");
            if (!name.isBlank()) {
              names.add(name);
            }
          }
        });
      }
      String incoming = "";
      // incomingFrom stays empty when incoming is absent or not an object.
      if (obj.has("incoming") && obj.get("incoming").isJsonObject()) {
        incoming = string(obj.getAsJsonObject("incoming"), "from");
      }
      return new VoiceState(
          bool(obj, "discord_linked"),
          bool(obj, "in_call"),
          string(obj, "call_kind"),
          string(obj, "session_id"),
          List.copyOf(names),
          bool(obj, "discord_muted"),
          bool(obj, "discord_deafened"),
          bool(obj, "proximity_muted"),
          bool(obj, "proximity_enabled"),
          bool(obj, "walkie_held"),
          string(obj, "walkie_target"),
          incoming,
          bool(obj, "available"));
    } catch (Exception e) {
      return VoiceState.empty();
    }
  }

  /**
   * True only for a present primitive that Gson reads as true; anything else is false.
   */
  private static boolean bool(JsonObject obj, String key) {
    return obj.has(key) && obj.get(key).isJsonPrimitive() && obj.get(key).getAsBoolean();
  }

  /**
   * Returns the empty string for a missing or JSON null value and whenever getAsString throws.
   */
  private static String string(JsonObject obj, String key) {
    if (!obj.has(key) || obj.get(key).isJsonNull()) {
      return "";
    }
    try {
      return obj.get(key).getAsString();
    } catch (Exception ignored) {
      return "";
    }
  }

  public record VoiceState(
      boolean discordLinked,
      boolean inCall,
      String callKind,
      String sessionId,
      List<String> participants,
      boolean discordMuted,
      boolean discordDeafened,
      boolean proximityMuted,
      boolean proximityEnabled,
      boolean walkieHeld,
      String walkieTarget,
      String incomingFrom,
      boolean available) {
    /**
     * Used before the first poll and after any failure; walkieTarget is "all", matching the
     * initial walkie de-dupe target.
     */
    public static VoiceState empty() {
      return new VoiceState(false, false, "", "", List.of(), false, false, false, false, false, "all", "", false);
    }

    /**
     * Reachability is the launcher's own available flag, so a reply with available false counts as
     * unreachable.
     */
    public boolean launcherReachable() {
      return this.available;
    }
  }
}
