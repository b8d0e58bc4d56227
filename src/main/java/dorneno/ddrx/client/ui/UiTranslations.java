package dorneno.ddrx.client.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoLanguage;

/**
 * Translation tables for DorneNo's own keys, loaded from the bundled
 * {@code /assets/dorneno/lang/<code>.json} resources for the language selected in the
 * DorneNo config. Keys of other mods are never touched. The active table is cached.
 */
public final class UiTranslations {

    private static final Map<String, Map<String, String>> TABLES = new HashMap<>();
    /**
     * These are volatile so that a reset from invalidate is seen by other threads. The two fields
     * are updated separately, so a concurrent reader can briefly pair one code with another table;
     * the table returned is still a complete language table.
     */
    private static volatile String activeCode;
    private static volatile Map<String, String> active;

    private UiTranslations() {
    }

    /** Whether {@code key} is one of DorneNo's own and therefore localizable. */
    public static boolean ours(String key) {
        return key != null && (key.startsWith("dorneno.")
                || key.startsWith("text.dorneno.")
                || key.startsWith("key.dorneno."));
    }

    /**
     * Resolves {@code key} against the selected language, or {@code null} to defer to
     * Minecraft (Auto, a non-DorneNo key, or a failure reading the config). Missing entries
     * fall back to English.
     */
    public static String lookup(String key) {
        if (!ours(key)) {
            return null;
        }
        String code;
        try {
            code = ConfigManager.get().uiLanguage;
        } catch (Throwable t) {
            return null;
        }
        DorneNoLanguage language = DorneNoLanguage.fromCode(code);
        if (language == DorneNoLanguage.AUTO) {
            return null;
        }
        Map<String, String> table = active;
        if (table == null || !language.code().equals(activeCode)) {
            table = table(language.code());
            active = table;
            activeCode = language.code();
        }
        String value = table.get(key);
        // A key missing from the selected language falls back to English. If English lacks the key
        // as well, null is returned and Minecraft's own value is used.
        return value != null ? value : table("en_us").get(key);
    }

    /** Drops the cached active table so the next lookup follows a changed selection. */
    public static void invalidate() {
        active = null;
        activeCode = null;
    }

    /**
     * Synchronized because HashMap is not thread-safe. Each language is loaded once, and an absent
     * resource is cached as an empty map.
     */
    private static synchronized Map<String, String> table(String code) {
        return TABLES.computeIfAbsent(code, UiTranslations::load);
    }

    private static Map<String, String> load(String code) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = UiTranslations.class.getResourceAsStream("/assets/dorneno/lang/" + code + ".json")) {
            if (in == null) {
                return map;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                // Objects and arrays are skipped. Only string, number and boolean values become
                // translations.
                if (e.getValue().isJsonPrimitive()) {
                    map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Throwable ignored) {
            // A missing or malformed resource leaves whatever was read so far.
        }
        return map;
    }
}
