// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The active translation table, read from assets/{minecraft,dorneno}/lang/<code>.json on the classpath. */
public class ClientLanguage {
    private static final String[] NAMESPACES = {"minecraft", "dorneno"};
    private static volatile ClientLanguage instance;

    private final Map<String, String> storage;

    private ClientLanguage(Map<String, String> storage) {
        this.storage = storage;
    }

    /** The current table; English is loaded on first use if nothing was injected. */
    public static ClientLanguage getInstance() {
        ClientLanguage current = instance;
        if (current == null) {
            current = loadFrom("en_us");
            instance = current;
        }
        return current;
    }

    public static void inject(ClientLanguage language) {
        instance = language;
    }

    /** English first, then the given language on top; missing files are skipped. */
    public static ClientLanguage loadFrom(String code) {
        Map<String, String> map = new HashMap<>();
        for (String ns : NAMESPACES) {
            read("assets/" + ns + "/lang/en_us.json", map);
            if (!"en_us".equals(code)) {
                read("assets/" + ns + "/lang/" + code + ".json", map);
            }
        }
        return new ClientLanguage(map);
    }

    private static void read(String path, Map<String, String> into) {
        // Reads only the classpath and drops failures silently; the game reads resource packs and
        // logs a warning.
        try (InputStream in = ClientLanguage.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    into.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception ignored) {
            // A broken language file just contributes nothing.
        }
    }

    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }
}
