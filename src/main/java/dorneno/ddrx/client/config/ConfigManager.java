package dorneno.ddrx.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.cloudclient.CloudClientBridge;
import dorneno.ddrx.platform.Platform;

public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static volatile DorneNoConfig config;
    /**
     * Raise this to make every stored config below it run migrate and be saved back once.
     */
    private static final int UI_DESIGN_REVISION = 4;
    /** True when {@link #load} just created or upgraded a config; saved right back so files converge. */
    private static boolean migratedOnLoad;

    private ConfigManager() {
    }

    public static DorneNoConfig get() {
        // Double-checked locking: the volatile read skips the lock once loaded, and the second
        // read under the lock stops two threads both loading.
        DorneNoConfig result = config;
        if (result == null) {
            synchronized (ConfigManager.class) {
                result = config;
                if (result == null) {
                    result = load();
                    config = result;
                    // Write the new or upgraded config straight back to disk.
                    if (migratedOnLoad) {
                        // Cleared before save so the write-back happens once; config is already
                        // set here, which save needs.
                        migratedOnLoad = false;
                        save();
                    }
                }
            }
        }
        return result;
    }

    public static void save() {
        DorneNoConfig current = config;
        if (current == null) {
            return;
        }
        try {
            Path path = configPath();
            // Creates the dorneno folder on first save; an IO failure is only logged, and the
            // in-memory config keeps the changes.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(current), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DorneNo.LOGGER.error("[DorneNo] Failed to save config", e);
        }
        // Sync the CloudClient-transfer settings. Best-effort only.
        try {
            // Runs even when the file write failed, and any Throwable is caught, so a bridge
            // failure never reaches the caller.
            CloudClientBridge.writeFromConfig();
        } catch (Throwable t) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to sync CloudClient transfer settings", t);
        }
    }

    private static DorneNoConfig load() {
        Path path = configPath();
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                DorneNoConfig loaded = GSON.fromJson(json, DorneNoConfig.class);
                if (loaded != null) {
                    // Waypoints are enabled once per config; after that the player's own choice is
                    // kept.
                    if (!loaded.waypointDefaultsApplied) {
                        loaded.moduleConfig("waypoints").enabled = true;
                        loaded.waypointDefaultsApplied = true;
                    }
                    migrate(loaded);
                    return loaded;
                }
            } catch (Exception e) {
                // Unreadable or malformed JSON falls through to fresh defaults, and the broken
                // file is overwritten on the next save.
                DorneNo.LOGGER.error("[DorneNo] Failed to read config, resetting to defaults", e);
            }
        }
        // Also reached when the file holds the JSON literal null.
        DorneNoConfig fresh = new DorneNoConfig();
        fresh.waypointDefaultsApplied = true;
        fresh.uiDesignRevision = UI_DESIGN_REVISION;
        fresh.overlayDefaultsRevision = 2;
        // A brand-new config is written out right away.
        migratedOnLoad = true;
        return fresh;
    }

    private static void migrate(DorneNoConfig cfg) {
        // Write-back is decided only by the design revision; an overlay-defaults upgrade alone
        // does not trigger a save.
        migratedOnLoad = cfg.uiDesignRevision < UI_DESIGN_REVISION;
        // One-time switch to the clear interface for configs from before revision 3 that
        // used the dark theme; later revisions must not overwrite deliberate choices.
        if (cfg.uiDesignRevision < 3
                && (cfg.uiTheme == null || cfg.uiTheme == UiTheme.DARK)) {
            cfg.uiTheme = UiTheme.CLEAR;
        }
        // Each overlayDefaultsRevision block runs at most once because the revision is raised to
        // at least 2 just after.
        if (cfg.overlayDefaultsRevision < 1) {
            // Turn the multi-overlay features on by default for existing installs too.
            cfg.connectAdjacentOverlays = true;
            cfg.differentStyleOverride = true;
            cfg.overlaySnapGuides = true;
        }
        if (cfg.overlayDefaultsRevision < 2) {
            // A module that never picked its own overlay style is set to CLEAR;
            // modules the player styled manually are left alone.
            for (ModuleConfig module : cfg.modules.values()) {
                if (module != null && !module.frostedThemeChosen) {
                    module.frostedTheme = UiTheme.CLEAR;
                }
            }
        }
        cfg.overlayDefaultsRevision = Math.max(cfg.overlayDefaultsRevision, 2);
        if (cfg.uiTheme == null) {
            cfg.uiTheme = UiTheme.CLEAR;
        }
        // Always runs, so a null per-module theme never leaves migrate, whatever the revisions.
        for (ModuleConfig module : cfg.modules.values()) {
            if (module != null && module.frostedTheme == null) {
                module.frostedTheme = UiTheme.CLEAR;
            }
        }
        // Math.max keeps a newer file's revision rather than lowering it.
        cfg.uiDesignRevision = Math.max(cfg.uiDesignRevision, UI_DESIGN_REVISION);
    }

    private static Path configPath() {
        return Platform.configDir().resolve("dorneno").resolve("dorneno.json");
    }
}
