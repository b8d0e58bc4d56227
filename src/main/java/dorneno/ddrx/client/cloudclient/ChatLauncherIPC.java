/*
 * Sends chat and group requests to the launcher's local HTTP endpoints and turns the JSON replies
 * into immutable records. Each public method builds either a query URL or a JSON body. It then
 * hands off to getAsync, which yields parsed lists, or to postJsonAsync, which yields true/false
 * or a conversation id. Both run on the shared HttpClient and pass results back through
 * notifyClient, which queues the callback on Minecraft's thread. Failures become a fallback value:
 * an empty list, false, or null. The parsers accept several spellings of each field by trying
 * alternate names in order.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.DorneNo;

/**
 * Client for the DorneNo Launcher chat endpoints.
 *
 * <p>This implementation keeps the public async API small and never blocks Minecraft's
 * render thread: every request runs on Java's HTTP client and callbacks are delivered through
 * {@link Minecraft#execute(Runnable)}.</p>
 */
public final class ChatLauncherIPC {
	private static final Gson GSON = new Gson();
	/**
	 * Only connection setup is bounded here; each request also sets its own 5-second overall
	 * timeout.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(3))
			.build();

	// Same base as FriendsLauncherIPC; each route can be overridden through a system property.
	private static final String BASE = FriendsLauncherIPC.IPC_BASE;
	/**
	 * The URLs are fixed once, at class initialization, so the system properties must be set
	 * before this class loads. BASE is declared above these fields, so it is assigned before
	 * endpoint reads it.
	 */
	public static final String CONVERSATIONS_URL = endpoint("cloudClient.chatConversationsIpcUrl", "/chat/conversations");
	public static final String HISTORY_URL = endpoint("cloudClient.chatHistoryIpcUrl", "/chat/history");
	public static final String SEND_URL = endpoint("cloudClient.chatSendIpcUrl", "/chat/send");
	public static final String EDIT_URL = endpoint("cloudClient.chatEditIpcUrl", "/chat/edit");
	public static final String DELETE_URL = endpoint("cloudClient.chatDeleteIpcUrl", "/chat/delete");
	public static final String FORWARD_URL = endpoint("cloudClient.chatForwardIpcUrl", "/chat/forward");

	public static final String GROUP_CREATE_URL = endpoint("cloudClient.groupCreateIpcUrl", "/group/create");
	public static final String GROUP_INVITE_URL = endpoint("cloudClient.groupInviteIpcUrl", "/group/invite");
	public static final String GROUP_LEAVE_URL = endpoint("cloudClient.groupLeaveIpcUrl", "/group/leave");
	public static final String GROUP_KICK_URL = endpoint("cloudClient.groupKickIpcUrl", "/group/kick");
	public static final String GROUP_PERMS_URL = endpoint("cloudClient.groupSetPermsIpcUrl", "/group/set-perms");

	private ChatLauncherIPC() {
	}

	/**
	 * On any failure the callback gets an empty list, so an error looks the same as having no
	 * conversations.
	 */
	public static void conversationsAsync(Consumer<List<Conversation>> callback) {
		getAsync(CONVERSATIONS_URL, ChatLauncherIPC::parseConversations, callback, List.of());
	}

	/**
	 * The limit is clamped to 1..100, so 0 becomes 1 and 250 becomes 100. A null conversationId is
	 * sent as an empty parameter, and before_id is left out when blank.
	 */
	public static void historyAsync(String conversationId, String beforeId, int limit, Consumer<List<ChatMessage>> callback) {
		String url = HISTORY_URL
				+ "?conversation_id=" + encode(conversationId)
				+ "&limit=" + Math.max(1, Math.min(limit, 100))
				+ (beforeId == null || beforeId.isBlank() ? "" : "&before_id=" + encode(beforeId));
		getAsync(url, ChatLauncherIPC::parseMessages, callback, List.of());
	}

	public static void sendAsync(String conversationId, String content, Consumer<Boolean> callback) {
		sendAsync(conversationId, null, content, callback);
	}

	/**
	 * conversation_id and peer are trimmed and sent only when non-blank, so either may be missing
	 * from the body. The message text is sent as given, with null turned into an empty string.
	 */
	public static void sendAsync(String conversationId, String peer, String content, Consumer<Boolean> callback) {
		JsonObject body = new JsonObject();
		if (conversationId != null && !conversationId.isBlank()) {
			body.addProperty("conversation_id", conversationId.trim());
		}
		if (peer != null && !peer.isBlank()) {
			body.addProperty("peer", peer.trim());
		}
		body.addProperty("kind", "text");
		body.addProperty("body", content == null ? "" : content);
		postAsync(SEND_URL, body, callback);
	}

	public static void editAsync(String conversationId, String messageId, String content, Consumer<Boolean> callback) {
		postAsync(EDIT_URL, payload("conversation_id", conversationId, "message_id", messageId, "body", content), callback);
	}

	public static void deleteAsync(String conversationId, String messageId, boolean forEveryone, Consumer<Boolean> callback) {
		JsonObject body = payload("conversation_id", conversationId, "message_id", messageId);
		// The flag is sent as the string "all" or "self", not as a JSON boolean.
		body.addProperty("for", forEveryone ? "all" : "self");
		postAsync(DELETE_URL, body, callback);
	}

	public static void forwardAsync(String messageId, String targetConversationId, Consumer<Boolean> callback) {
		postAsync(FORWARD_URL, payload("message_id", messageId, "target_conversation_id", targetConversationId), callback);
	}

	/**
	 * The invitees list itself must not be null, because it is iterated directly; null or blank
	 * entries are skipped. The callback gets the first non-blank id among three key spellings. It
	 * gets null on failure, and also on a 2xx reply whose body held no such id.
	 */
	public static void createGroupAsync(String title, List<String> invitees, Consumer<String> callback) {
		JsonObject body = payload("title", title);
		JsonArray members = new JsonArray();
		for (String invitee : invitees) {
			if (invitee != null && !invitee.isBlank()) {
				members.add(invitee.trim());
			}
		}
		body.add("members", members);
		postJsonAsync(GROUP_CREATE_URL, body, response -> {
			String id = firstString(response, "conversation_id", "conversationId", "id");
			notifyClient(callback, id);
		}, () -> notifyClient(callback, null));
	}

	public static void inviteToGroupAsync(String conversationId, String username, Consumer<Boolean> callback) {
		postAsync(GROUP_INVITE_URL, payload("conversation_id", conversationId, "username", username), callback);
	}

	public static void leaveGroupAsync(String conversationId, Consumer<Boolean> callback) {
		postAsync(GROUP_LEAVE_URL, payload("conversation_id", conversationId), callback);
	}

	public static void kickFromGroupAsync(String conversationId, String username, Consumer<Boolean> callback) {
		postAsync(GROUP_KICK_URL, payload("conversation_id", conversationId, "username", username), callback);
	}

	public static void setGroupPermissionsAsync(String conversationId, String username, String permissions, Consumer<Boolean> callback) {
		postAsync(GROUP_PERMS_URL, payload("conversation_id", conversationId, "username", username, "permissions", permissions), callback);
	}

	/**
	 * The property replaces the whole URL, not just the path.
	 */
	private static String endpoint(String property, String path) {
		return System.getProperty(property, BASE + path);
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	/**
	 * Arguments alternate key, value; a trailing key without a value is ignored. Booleans stay
	 * JSON booleans and everything else is stringified, with null sent as "". For example,
	 * payload("a", 5, "b", null) gives {"a":"5","b":""}.
	 */
	private static JsonObject payload(Object... pairs) {
		JsonObject object = new JsonObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			String key = String.valueOf(pairs[i]);
			Object value = pairs[i + 1];
			if (value instanceof Boolean b) {
				object.addProperty(key, b);
			} else {
				object.addProperty(key, value == null ? "" : String.valueOf(value));
			}
		}
		return object;
	}

	private interface Parser<T> {
		T parse(String body);
	}

	/**
	 * A malformed URL makes URI.create throw before any request is sent. The outer catch reports
	 * that through the same fallback path as an HTTP error or a parse failure.
	 */
	private static <T> void getAsync(String url, Parser<T> parser, Consumer<T> callback, T fallback) {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url))
					.timeout(Duration.ofSeconds(5))
					.header("Accept", "application/json")
					.GET()
					.build();
			CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
				// The error check comes first so that response, which is null when error is set,
				// is never dereferenced.
				if (error != null || response.statusCode() < 200 || response.statusCode() >= 300) {
					logFailure("GET", url, error, response);
					notifyClient(callback, fallback);
					return;
				}
				try {
					notifyClient(callback, parser.parse(response.body()));
				} catch (Exception parseError) {
					DorneNo.LOGGER.warn("[DorneNo] Could not parse chat response from {}: {}", url, parseError.toString());
					notifyClient(callback, fallback);
				}
			});
		} catch (Exception error) {
			logFailure("GET", url, error, null);
			notifyClient(callback, fallback);
		}
	}

	/**
	 * Any 2xx reply counts as success; the reply body is ignored.
	 */
	private static void postAsync(String url, JsonObject body, Consumer<Boolean> callback) {
		postJsonAsync(url, body, ignored -> notifyClient(callback, true), () -> notifyClient(callback, false));
	}

	private static void postJsonAsync(String url, JsonObject body, Consumer<JsonObject> success, Runnable failure) {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url))
					.timeout(Duration.ofSeconds(5))
					.header("Content-Type", "application/json; charset=utf-8")
					.header("Accept", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
					.build();
			CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
				if (error != null || response.statusCode() < 200 || response.statusCode() >= 300) {
					logFailure("POST", url, error, response);
					failure.run();
					return;
				}
				try {
					// A blank body, a non-object JSON value or malformed JSON all still count as
					// success, with an empty object. The request itself succeeded, so failure is
					// reserved for transport errors and non-2xx statuses.
					JsonElement parsed = response.body().isBlank() ? new JsonObject() : JsonParser.parseString(response.body());
					success.accept(parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
				} catch (Exception parseError) {
					success.accept(new JsonObject());
				}
			});
		} catch (Exception error) {
			logFailure("POST", url, error, null);
			failure.run();
		}
	}

	private static void logFailure(String method, String url, Throwable error, HttpResponse<String> response) {
		// A thrown error takes precedence. Otherwise the status code is shown, or "?" when there
		// is no response.
		String detail = error != null ? error.toString() : "HTTP " + (response == null ? "?" : response.statusCode());
		DorneNo.LOGGER.warn("[DorneNo] Chat IPC {} {} failed: {}", method, url, detail);
	}

	private static List<Conversation> parseConversations(String body) {
		JsonElement root = JsonParser.parseString(body);
		// Conversation entries that are not objects, or that lack an id, are skipped.
		JsonArray array = arrayFrom(root, "conversations", "items", "data");
		List<Conversation> result = new ArrayList<>();
		for (JsonElement entry : array) {
			if (!entry.isJsonObject()) continue;
			JsonObject object = entry.getAsJsonObject();
			String id = firstString(object, "id", "conversation_id", "conversationId");
			if (id == null) continue;
			// firstBoolean stops at the first primitive key it finds, so
			// {"is_group":false,"group":true} reads as false from the flags. A "kind" of "group"
			// still makes the entry a group.
			boolean group = firstBoolean(object, "is_group", "isGroup", "group")
					|| "group".equalsIgnoreCase(orEmpty(firstString(object, "kind")));
			// When no direct name is given, the first member other than the player with a non-blank
			// username or name stands in as the peer.
			String peerName = orEmpty(firstString(object, "peer_name", "peerName", "username", "last_sender"));
			if (peerName.isBlank() && object.has("members") && object.get("members").isJsonArray()) {
				for (JsonElement member : object.getAsJsonArray("members")) {
					if (member.isJsonObject()) {
						String username = firstString(member.getAsJsonObject(), "username", "name");
						if (username != null && !username.isBlank()
								&& !username.equalsIgnoreCase(Minecraft.getInstance().getUser().getName())) {
							peerName = username;
							break;
						}
					}
				}
			}
			// When "last_message" is a string, firstString returns it here. When it is an object,
			// firstString skips it as a non-primitive, and the nested body/content/text lookup
			// below applies.
			String preview = orEmpty(firstString(object, "preview", "last_message", "lastMessage"));
			if (preview.isBlank() && object.has("last_message") && object.get("last_message").isJsonObject()) {
				preview = orEmpty(firstString(object.getAsJsonObject("last_message"), "body", "content", "text"));
			}
			String title = orEmpty(firstString(object, "title", "name", "display_name", "displayName"));
			// Because title falls back to peerName, displayName only reaches its literal default
			// when both are blank.
			if (title.isBlank()) title = peerName;
			result.add(new Conversation(id, title, peerName,
					firstString(object, "peer_id", "peerId", "user_id", "userId"),
					group, preview, firstString(object, "updated_at", "updatedAt")));
		}
		// Returns an unmodifiable copy, so callers cannot alter the list passed to the callback.
		return List.copyOf(result);
	}

	private static List<ChatMessage> parseMessages(String body) {
		JsonElement root = JsonParser.parseString(body);
		JsonArray array = arrayFrom(root, "messages", "items", "data", "history");
		List<ChatMessage> result = new ArrayList<>();
		for (JsonElement entry : array) {
			if (!entry.isJsonObject()) continue;
			JsonObject object = entry.getAsJsonObject();
			String id = firstString(object, "id", "message_id", "messageId");
			if (id == null) continue;
			// payload is never null: it is the nested "payload" object when present, otherwise the
			// message object itself.
			JsonObject payload = object.has("payload") && object.get("payload").isJsonObject()
					? object.getAsJsonObject("payload")
					: object;
			String content = orEmpty(firstString(object, "body", "content", "text"));
			// The reference comparison checks whether a separate nested payload exists, so the
			// same object is not searched twice.
			if (content.isBlank() && payload != object) {
				content = orEmpty(firstString(payload, "body", "content", "text"));
			}
			result.add(new ChatMessage(id,
					orEmpty(firstString(object, "sender_name", "senderName", "username", "sender")),
					firstString(object, "sender_id", "senderId", "user_id", "userId"),
					firstBoolean(object, "mine", "is_mine", "isMine", "outgoing"),
					content,
					orEmpty(firstString(object, "kind", "type", "message_type", "messageType")),
					firstString(object, "created_at", "createdAt", "timestamp"),
					payload));
		}
		return List.copyOf(result);
	}

	/**
	 * A bare array root is used directly. Otherwise the first named key holding an array is used,
	 * for example {"data":[...]}. Anything else yields an empty array, so the caller's loop runs
	 * zero times.
	 */
	private static JsonArray arrayFrom(JsonElement root, String... names) {
		if (root != null && root.isJsonArray()) return root.getAsJsonArray();
		if (root != null && root.isJsonObject()) {
			JsonObject object = root.getAsJsonObject();
			for (String name : names) {
				if (object.has(name) && object.get(name).isJsonArray()) {
					return object.getAsJsonArray(name);
				}
			}
		}
		return new JsonArray();
	}

	/**
	 * Blank strings and boolean primitives are passed over in favour of the next name. Numbers are
	 * read through getAsLong, so 12.7 comes back as "12". Returns null when no name matches.
	 */
	private static String firstString(JsonObject object, String... names) {
		for (String name : names) {
			if (object.has(name) && object.get(name).isJsonPrimitive()) {
				try {
					JsonPrimitive primitive = object.get(name).getAsJsonPrimitive();
					if (primitive.isString()) {
						String value = primitive.getAsString();
						if (value != null && !value.isBlank()) return value;
					} else if (primitive.isNumber()) {
						return String.valueOf(primitive.getAsLong());
					}
				} catch (Exception ignored) {
				}
			}
		}
		return null;
	}

	/**
	 * The first primitive key decides the result. A string or number is read through its text, so
	 * only "true" (any case) counts: "mine":1 yields false, and later names are not consulted.
	 * Returns false when no primitive is found.
	 */
	private static boolean firstBoolean(JsonObject object, String... names) {
		for (String name : names) {
			if (object.has(name) && object.get(name).isJsonPrimitive()) {
				try {
					return object.get(name).getAsBoolean();
				} catch (Exception ignored) {
				}
			}
		}
		return false;
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * A null callback is dropped, and so is the result when no Minecraft instance exists.
	 * Otherwise the callback runs on the client thread rather than the HTTP thread.
	 */
	private static <T> void notifyClient(Consumer<T> callback, T value) {
		if (callback == null) return;
		Minecraft client = Minecraft.getInstance();
		if (client != null) {
			client.execute(() -> callback.accept(value));
		}
	}

	/**
	 * From parseConversations, title, peerName and preview are never null, while peerId and
	 * updatedAt may be null.
	 */
	public record Conversation(String id, String title, String peerName, String peerId, boolean group,
							   String preview, String updatedAt) {
		public String displayName() {
			return !title.isBlank() ? title : !peerName.isBlank() ? peerName : "Conversation";
		}
	}

	/**
	 * From parseMessages, senderName, content and type are never null, while senderId and
	 * createdAt may be null. special() matches the three types case-insensitively.
	 */
	public record ChatMessage(String id, String senderName, String senderId, boolean mine, String content,
							  String type, String createdAt, JsonObject payload) {
		public boolean special() {
			return type.equalsIgnoreCase("world_invite")
					|| type.equalsIgnoreCase("join_request")
					|| type.equalsIgnoreCase("modpack_share");
		}
	}
}
