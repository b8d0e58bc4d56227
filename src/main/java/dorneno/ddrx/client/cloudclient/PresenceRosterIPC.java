/*
 * Polls a local HTTP endpoint for the set of online player UUIDs and publishes it as an immutable
 * snapshot that other code reads through onlineIds and isOnline. tick is driven by the client,
 * counts a cooldown down, and starts at most one asynchronous GET at a time, guarded by a
 * compare-and-set flag. The response callback either counts a failure, clearing the roster after
 * five in a row, or hands the body to applyBody. applyBody parses the JSON, drops results older
 * than the last applied generation of the same session, and swaps in the new set with one atomic
 * set.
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.render.PlayerHeads;

public final class PresenceRosterIPC {
	public static final String PRESENCE_ONLINE_URL =
					System.getProperty("cloudClient.presenceOnlineIpcUrl",
									FriendsLauncherIPC.IPC_BASE + "/presence-online");

	/**
	 * The cooldown is set to this value on a poll, then decremented once per tick, so polls happen
	 * every 21st tick.
	 */
	private static final int POLL_INTERVAL_TICKS = 20;
	private static final HttpClient CLIENT = HttpClient.newBuilder()
					.connectTimeout(Duration.ofSeconds(2))
					.build();

	/**
	 * True while a request is in flight; it is cleared in the callback's finally block and when
	 * building the request fails, so polling is never blocked for good.
	 */
	private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
	/**
	 * Starts empty, so isOnline is false until the first successful poll applies a body.
	 */
	private static final AtomicReference<Set<UUID>> ONLINE = new AtomicReference<>(Set.of());
	/** Latest applied launcher generation {@code (session, generation)} to drop stale poll results. */
	private static final AtomicLong APPLIED_GENERATION = new AtomicLong(-1);
	/**
	 * The initial 0 never matches a real session, because applyBody rejects any session of 0 or
	 * below.
	 */
	private static final AtomicLong APPLIED_SESSION = new AtomicLong(0);
	private static int cooldown = 0;
	private static int consecutiveFailures = 0;

	private PresenceRosterIPC() {}

	public static Set<UUID> onlineIds() {
		return ONLINE.get();
	}

	public static boolean isOnline(UUID uuid) {
		return uuid != null && ONLINE.get().contains(uuid);
	}

	public static void tick(Minecraft client) {
		if (client == null) {
			return;
		}
		// When polling is off, the cooldown is left as it was rather than counted down.
		if (!shouldPoll()) {
			return;
		}
		if (cooldown > 0) {
			cooldown--;
			return;
		}
		// The cooldown is reset before the request starts, so the next attempt waits a full
		// interval whether this one succeeds, fails or is skipped.
		cooldown = POLL_INTERVAL_TICKS;
		pollAsync();
	}

	private static boolean shouldPoll() {
		return Branding.isCloudClient() || CloudClientBridge.isActive();
	}

	private static void pollAsync() {
		// A request still in flight makes this poll a no-op; no second request is queued.
		if (!FETCHING.compareAndSet(false, true)) {
			return;
		}
		final HttpRequest request;
		try {
			request = HttpRequest.newBuilder(URI.create(PRESENCE_ONLINE_URL))
							.timeout(Duration.ofSeconds(2))
							.header("Accept", "application/json")
							.GET()
							.build();
		} catch (Exception ignored) {
			// URI.create throws on a malformed URL property; the flag is released so later ticks
			// simply fail the same way.
			FETCHING.set(false);
			return;
		}
		CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
						.whenComplete((response, error) -> {
							try {
								if (error != null || response == null) {
									onFetchFailure();
									return;
								}
								// Non-2xx statuses count as failures, exactly like network errors.
								if (response.statusCode() < 200 || response.statusCode() >= 300) {
									onFetchFailure();
									return;
								}
								// The count resets before parsing, so a 2xx with an unusable body
								// still counts as success and leaves the roster unchanged.
								consecutiveFailures = 0;
								applyBody(response.body());
							} finally {
								FETCHING.set(false);
							}
						});
	}

	private static void onFetchFailure() {
		consecutiveFailures++;
		// One to four failures in a row keep the last known roster; the fifth and later ones
		// publish an empty set.
		if (consecutiveFailures >= 5) {
			ONLINE.set(Set.of());
		}
	}

	/**
	 * Applies a presence-online JSON body; results older than the applied generation of the same session are dropped.
	 *
	 * @param body presence-online JSON body
	 */
	static synchronized void applyBody(String body) {
		// Blank bodies are ignored without touching the roster or the applied generation.
		if (body == null || body.isBlank()) {
			return;
		}
		final JsonObject root;
		try {
			var parsed = JsonParser.parseString(body);
			if (parsed == null || !parsed.isJsonObject()) {
				return;
			}
			root = parsed.getAsJsonObject();
		} catch (Exception e) {
			DorneNo.LOGGER.debug("[DorneNo] presence-online JSON ignored: {}", e.toString());
			return;
		}
		// A body without a primitive "synced" is ignored entirely.
		if (!root.has("synced") || !root.get("synced").isJsonPrimitive()) {
			return;
		}
		boolean synced = root.get("synced").getAsBoolean();
		long session = longOr(root, "session", 0L);
		long generation = longOr(root, "generation", -1L);
		if (generation < 0 || session <= 0) {
			return;
		}
		final long appliedSession;
		final long applied;
		appliedSession = APPLIED_SESSION.get();
		applied = APPLIED_GENERATION.get();
		// Example: after session 3, generation 7 is applied, a body with session 3, generation 6
		// is dropped, while generation 7 is applied again and session 4, generation 0 is accepted
		// because the session changed.
		if (session == appliedSession && generation < applied) {
			return;
		}
		final Set<UUID> next;
		// An unsynced body still records its session and generation but publishes an empty roster.
		if (!synced) {
			next = Set.of();
		} else {
			next = parseUuids(root.get("uuids"));
			// A missing or non-array "uuids" leaves both the roster and the applied generation
			// unchanged.
			if (next == null) {
				return;
			}
		}
		APPLIED_SESSION.set(session);
		APPLIED_GENERATION.set(generation);
		// Snapshot publish: callers never see a partially built set.
		ONLINE.set(next);
	}

	private static Set<UUID> parseUuids(JsonElement field) {
		if (field == null || field.isJsonNull()) {
			return null;
		}
		if (!field.isJsonArray()) {
			return null;
		}
		JsonArray arr = field.getAsJsonArray();
		HashSet<UUID> ids = new HashSet<>();
		for (JsonElement el : arr) {
			// Bad entries are skipped one by one instead of rejecting the array; duplicate UUIDs
			// collapse in the set.
			if (el == null || !el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) {
				continue;
			}
			UUID parsed = PlayerHeads.parseUuid(el.getAsString());
			if (parsed != null) {
				ids.add(parsed);
			}
		}
		return Collections.unmodifiableSet(ids);
	}

	private static long longOr(JsonObject obj, String key, long fallback) {
		// Missing, null or non-numeric values give the fallback, so a "session" of "abc" becomes 0
		// and the body is rejected.
		if (!obj.has(key) || obj.get(key).isJsonNull()) {
			return fallback;
		}
		try {
			return obj.get(key).getAsLong();
		} catch (Exception ignored) {
			return fallback;
		}
	}
}
