/*
 * Saves and restores custom chat history as one JSON file per context key under the config
 * directory's dorneno/chat folder. resolveContextKey derives the key from the current connection:
 * server address, singleplayer level name or a fallback. save converts CustomChatEntry objects
 * into plain StoredMessage records inside a ChatFile and replaces the whole file. load reads that
 * file back and rebuilds the entries. Every key passes through sanitize before it becomes a file
 * name.
 */
package dorneno.ddrx.client.module.impl.customchat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.platform.Platform;

/**
 * Persists custom chat history per server (by IP) or per singleplayer world (by level name).
 */
public final class CustomChatStore {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private CustomChatStore() {}

    public static Path chatDir() {
        return Platform.configDir().resolve("dorneno").resolve("chat");
    }

    /**
     * @return file key: {@code server_<ip>} for multiplayer, {@code world_<levelName>} for singleplayer,
     * {@code server_remote} / {@code offline} when unknown
     */
    public static String resolveContextKey() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getCurrentServer() != null) {
            ServerData data = mc.getCurrentServer();
            // A null address becomes "unknown". The trimmed, lowercased address is then sanitized,
            // e.g. "My Server:25565" becomes "server_my_server_25565".
            String ip = data.ip == null ? "unknown" : data.ip.trim().toLowerCase(Locale.ROOT);
            return "server_" + sanitize(ip);
        }
        if (mc.isLocalServer()) {
            MinecraftServer server = mc.getSingleplayerServer();
            if (server != null) {
                // A null or blank level name falls back to the shared key world_local, and so does
                // any failure while reading it.
                try {
                    String levelId = server.getWorldData().getLevelName();
                    if (levelId == null || levelId.isBlank()) {
                        return "world_local";
                    }
                    return "world_" + sanitize(levelId);
                } catch (Throwable ignored) {
                    return "world_local";
                }
            }
            return "world_local";
        }
        // A live connection with neither server data nor a local server shares one key. With no
        // connection at all the key is offline, which save refuses to write.
        if (mc.getConnection() != null) {
            return "server_remote";
        }
        return "offline";
    }

    public static List<CustomChatEntry> load(String contextKey) {
        Path path = fileFor(contextKey);
        if (!Files.isRegularFile(path)) {
            return List.of();
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            ChatFile file = GSON.fromJson(json, ChatFile.class);
            if (file == null || file.messages == null || file.messages.isEmpty()) {
                return List.of();
            }

            Minecraft mc = Minecraft.getInstance();
            // Restored entries get a HUD tick 10000 ticks before now and an animation start one
            // second before now, so they carry past times rather than the loading moment. With no
            // GUI the tick base is 0.
            int tick = mc.gui != null ? mc.gui.hud.getGuiTicks() : 0;
            int historyTick = tick - 10000;
            long animDone = System.nanoTime() - 1_000_000_000L;

            List<CustomChatEntry> out = new ArrayList<>(file.messages.size());
            for (StoredMessage msg : file.messages) {
                // Null records and records with null or empty text are dropped, so the result can
                // be shorter than the stored array.
                if (msg == null || msg.text == null || msg.text.isEmpty()) {
                    continue;
                }
                // A timestamp of zero or below is replaced with the load time.
                long sentAt = msg.sentAt > 0L ? msg.sentAt : System.currentTimeMillis();
                Component content = Component.literal(msg.text);
                out.add(new CustomChatEntry(
                        content,
                        msg.text,
                        msg.sender,
                        msg.own,
                        msg.mentions,
                        sentAt,
                        animDone,
                        historyTick
                ));
            }
            return out;
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to load chat history {}", contextKey, e);
            return List.of();
        }
    }

    public static void save(String contextKey, List<CustomChatEntry> messages) {
        // Null, blank and offline keys write nothing. Otherwise each entry's plain text, sender,
        // flags and send time are copied, and the file is overwritten with the full list.
        if (contextKey == null || contextKey.isBlank() || "offline".equals(contextKey)) {
            return;
        }
        Path path = fileFor(contextKey);
        try {
            Files.createDirectories(path.getParent());
            ChatFile file = new ChatFile();
            file.messages = new ArrayList<>(messages.size());
            for (CustomChatEntry entry : messages) {
                StoredMessage msg = new StoredMessage();
                msg.text = entry.plainText();
                msg.sender = entry.senderName();
                msg.own = entry.ownMessage();
                msg.mentions = entry.mentionsLocalPlayer();
                msg.sentAt = entry.sentAtMillis();
                file.messages.add(msg);
            }
            Files.writeString(path, GSON.toJson(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to save chat history {}", contextKey, e);
        }
    }

    private static Path fileFor(String contextKey) {
        return chatDir().resolve(sanitize(contextKey) + ".json");
    }

    private static String sanitize(String raw) {
        // Each run of characters outside a-z, 0-9, dot, underscore and hyphen becomes one
        // underscore, and the result is cut to 80 characters. An empty result becomes unknown.
        // Applying it twice changes nothing, so keys already sanitized in resolveContextKey map to
        // the same file name.
        String s = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
        if (s.length() > 80) {
            s = s.substring(0, 80);
        }
        return s.isEmpty() ? "unknown" : s;
    }

    /**
     * The top-level JSON object. A missing or empty messages array makes load return an empty
     * list.
     */
    private static final class ChatFile {
        @SerializedName("messages")
        List<StoredMessage> messages;
    }

    private static final class StoredMessage {
        String text;
        @Nullable String sender;
        boolean own;
        boolean mentions;
        long sentAt;
    }
}
