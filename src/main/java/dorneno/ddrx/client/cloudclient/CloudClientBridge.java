/*
 * Mirrors a JSON transfer file in the CloudClient transfer directory into in-memory settings
 * shared through volatile fields. bootstrap reads the file and marks the bridge active.
 * tickLanguage then applies the stored language once, and writeFromConfig writes the current
 * language back to the file, except while tickLanguage's own apply is running. backgroundVideoPath
 * picks the transfer file's video while the bridge is active, or else a path from the mod config,
 * and caches the answer for up to a second. refreshBackgroundVideoPathFromDisk merges only the
 * video path and the notification flags from disk into memory.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.cloudclient.CloudClientTransfer;

public final class CloudClientBridge {
    public static final String TRANSFER_FILE_NAME = "dorneno-transpher.json";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * active becomes true only after a successful bootstrap read. Each successful bootstrap also
     * resets languageApplied, so the language is applied again.
     */
    private static volatile boolean active;
    private static volatile CloudClientTransferSettings settings;
    private static volatile boolean languageApplied;
    /** Prevents {@link LanguageSwitcher#apply} from re-writing settings back into the transfer file. */
    private static volatile boolean suppressWrite;

    /**
     * These cache fields are read and written only inside the synchronized backgroundVideoPath.
     */
    private static Path cachedVideoPath;
    private static long nextVideoPathCheck;

    private CloudClientBridge() {
    }

    public static Path transferPath() {
        return CloudClientTransfer.directory().resolve(TRANSFER_FILE_NAME);
    }

    public static boolean isActive() {
        return active;
    }

    public static CloudClientTransferSettings settings() {
        return settings;
    }

    /**
     * Missing settings or a missing flag count as enabled; only an explicit false turns the
     * notification off.
     */
    public static boolean notifyFriendOnlineEnabled() {
        CloudClientTransferSettings s = settings;
        return s == null || s.notify_friend_online == null || s.notify_friend_online;
    }

    public static boolean notifyFriendActivityEnabled() {
        CloudClientTransferSettings s = settings;
        return s == null || s.notify_friend_activity == null || s.notify_friend_activity;
    }

    /**
     * A missing file, an empty file (fromJson returns null) or any read or parse exception leaves
     * the bridge inactive with settings cleared. The video warmup runs only on success.
     */
    public static void bootstrap() {
        Path path = transferPath();
        if (!Files.isRegularFile(path)) {
            active = false;
            settings = null;
            DorneNo.LOGGER.info("[DorneNo] CloudClient transfer file not found ({}), bridge inactive.", path);
            return;
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            CloudClientTransferSettings loaded = GSON.fromJson(json, CloudClientTransferSettings.class);
            if (loaded == null) {
                active = false;
                settings = null;
                DorneNo.LOGGER.warn("[DorneNo] CloudClient transfer file was empty/invalid: {}", path);
                return;
            }
            settings = loaded;
            active = true;
            languageApplied = false;
            DorneNo.LOGGER.info("[DorneNo] CloudClient bridge active (lang={}, video={})",
                    loaded.language, loaded.background_video_path);
            TitleVideoBackground.warmup();
        } catch (Exception e) {
            active = false;
            settings = null;
            DorneNo.LOGGER.error("[DorneNo] Failed to read CloudClient transfer file {}", path, e);
        }
    }

    /** Applies the transfer language once. */
    public static void tickLanguage(Minecraft client) {
        if (!active || languageApplied || client == null || settings == null) {
            return;
        }
        // The flag is set before applying, so an apply that throws is not retried on every tick.
        languageApplied = true;

        DorneNoLanguage language = languageFromTransfer(settings.language);
        suppressWrite = true;
        try {
            LanguageSwitcher.apply(client, language, null);
        } finally {
            suppressWrite = false;
        }
    }

    public static void writeFromConfig() {
        if (!active || suppressWrite || settings == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.getLanguageManager() != null) {
            // The language is refreshed from the client's effective setting. The video path and
            // notify flags are then reloaded from disk, so edits made by the other side of the
            // file are not overwritten with stale values.
            settings.language = languageToTransfer(LanguageSwitcher.effective(client));
        }
        refreshBackgroundVideoPathFromDisk();
        Path path = transferPath();
        try {
            Files.createDirectories(path.getParent());
            // The whole settings object is written pretty-printed. Only IOException is caught
            // here.
            Files.writeString(path, GSON.toJson(settings), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DorneNo.LOGGER.error("[DorneNo] Failed to write CloudClient transfer file {}", path, e);
        }
    }

    /**
     * This starts as "", so a null config path differs from it under Objects.equals and forces a
     * recompute on the first call.
     */
    private static String cachedSavedVideo = "";

    /**
     * Bridge video (transpher file) while the bridge is active; otherwise the in-game ready video.
     * The result is cached for one second unless the saved path changes.
     */
    public static synchronized Path backgroundVideoPath() {
        long now = System.nanoTime();
        String saved = ConfigManager.get().cloudClientReadyVideoPath;
        // The cache holds while the one-second nanoTime deadline has not passed and the saved
        // config path is unchanged. Editing that path recomputes at once, even inside the second.
        if (now < nextVideoPathCheck && Objects.equals(saved, cachedSavedVideo)) {
            return cachedVideoPath;
        }
        cachedSavedVideo = saved;
        nextVideoPathCheck = now + 1_000_000_000L;
        try {
            cachedVideoPath = resolveBackgroundVideoPath();
            return cachedVideoPath;
        } catch (InvalidPathException e) {
            cachedVideoPath = null;
            return null;
        }
    }

    /**
     * While the bridge is active and the file exists, only the transfer file's path is considered.
     * It is re-read from disk each time, and null is returned for a blank path or a missing file,
     * without falling back to the config path. An invalid path here propagates to
     * backgroundVideoPath, which catches it.
     */
    private static Path resolveBackgroundVideoPath() {
        if (active && Files.isRegularFile(transferPath())) {
            refreshBackgroundVideoPathFromDisk();
            CloudClientTransferSettings current = settings;
            if (current != null
                    && current.background_video_path != null
                    && !current.background_video_path.isBlank()) {
                Path video = Path.of(current.background_video_path.trim());
                return Files.isRegularFile(video) ? video.toAbsolutePath().normalize() : null;
            }
            return null;
        }
        String saved = ConfigManager.get().cloudClientReadyVideoPath;
        if (saved != null && !saved.isBlank()) {
            try {
                Path video = Path.of(saved);
                return Files.isRegularFile(video) ? video.toAbsolutePath().normalize() : null;
            } catch (InvalidPathException invalid) {
                return null;
            }
        }
        return null;
    }

    public static boolean hasBackgroundVideo() {
        return backgroundVideoPath() != null;
    }

    private static void refreshBackgroundVideoPathFromDisk() {
        Path path = transferPath();
        if (!Files.isRegularFile(path)) {
            // The file has disappeared, so the in-memory video path is cleared to match.
            if (settings != null) {
                settings.background_video_path = "";
            }
            return;
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            CloudClientTransferSettings loaded = GSON.fromJson(json, CloudClientTransferSettings.class);
            // Without settings, the loaded object (or fresh defaults) is adopted whole. Otherwise
            // only the video path (null becomes "") is merged, plus the notify flags when the file
            // sets them.
            if (settings == null) {
                settings = loaded != null ? loaded : new CloudClientTransferSettings();
            } else if (loaded != null) {
                settings.background_video_path = loaded.background_video_path != null ? loaded.background_video_path : "";
                if (loaded.notify_friend_online != null) {
                    settings.notify_friend_online = loaded.notify_friend_online;
                }
                if (loaded.notify_friend_activity != null) {
                    settings.notify_friend_activity = loaded.notify_friend_activity;
                }
            }
        } catch (Exception e) {
            DorneNo.LOGGER.debug("[DorneNo] Could not refresh CloudClient video path from {}", path, e);
        }
    }

    private static DorneNoLanguage languageFromTransfer(String raw) {
        if (raw == null || raw.isBlank()) {
            return DorneNoLanguage.AUTO;
        }
        // For example, "de-AT" becomes "de_at", which starts with "de" and maps to GERMAN. "fr"
        // maps to ENGLISH, and blank input maps to AUTO.
        String normalized = raw.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if (normalized.startsWith("de")) {
            return DorneNoLanguage.GERMAN;
        }
        return DorneNoLanguage.ENGLISH;
    }

    private static String languageToTransfer(DorneNoLanguage language) {
        // AUTO and ENGLISH both map to "en", so an automatic setting is stored as "en".
        return language == DorneNoLanguage.GERMAN ? "de" : "en";
    }
}
