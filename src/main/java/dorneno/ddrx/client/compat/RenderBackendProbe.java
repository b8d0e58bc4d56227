/*
 * Detects once, from which mods are loaded, whether Sodium-like, Iris-like or Vulkan backends are
 * present, and turns that into capability answers. Every public query runs the probe first, so
 * callers need no setup order. A Vulkan backend turns off post-chain effects, motion blur and
 * screen blur, while an Iris-like one turns off post-chain effects only. Sodium alone changes
 * nothing but the description. The require methods turn a missing capability into an
 * IllegalStateException that names the backend.
 */
package dorneno.ddrx.client.compat;

import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.platform.Platform;

public final class RenderBackendProbe {

    private static final String[] SODIUM_IDS = { "sodium", "rubidium", "embeddium" };
    private static final String[] IRIS_IDS = { "iris", "oculus" };
    private static final String[] VULKAN_IDS = { "vulkanmod", "vulkan" };

    /**
     * Volatile, so a thread that sees it true also sees the fields written before it. The other
     * fields are written only under the class lock.
     */
    private static volatile boolean probed;
    private static boolean sodium;
    private static boolean iris;
    private static boolean vulkan;
    /**
     * The mod id shown as the conflict, or empty when none of the listed mods is loaded.
     */
    private static String primaryConflictMod = "";

    private RenderBackendProbe() {}

    public static void ensureProbed() {
        if (probed) {
            return;
        }
        synchronized (RenderBackendProbe.class) {
            if (probed) {
                return;
            }
            sodium = anyLoaded(SODIUM_IDS);
            iris = anyLoaded(IRIS_IDS);
            vulkan = anyLoaded(VULKAN_IDS);
            // Priority is Vulkan ids, then Iris ids, then Sodium ids, so with iris and embeddium
            // loaded it is "iris".
            primaryConflictMod = firstLoaded(VULKAN_IDS);
            if (primaryConflictMod.isEmpty()) {
                primaryConflictMod = firstLoaded(IRIS_IDS);
            }
            if (primaryConflictMod.isEmpty() && sodium) {
                primaryConflictMod = firstLoaded(SODIUM_IDS);
            }
            // Set before the log call and before isDegraded, which both call ensureProbed again.
            // If it were still false, those calls would re-enter this block through the reentrant
            // lock and recurse without end.
            probed = true;
            DorneNo.LOGGER.info(
                    "[DorneNo] Render backend probe: sodium={}, iris={}, vulkan={} → postChain={}, motionBlur={}, screenBlur={}",
                    sodium,
                    iris,
                    vulkan,
                    supportsPostChainEffects(),
                    supportsMotionBlur(),
                    supportsScreenBlur());
            if (isDegraded()) {
                DiagnosticsLog.note("Render backend degraded (" + describe() + ")");
            }
        }
    }

    public static boolean hasSodium() {
        ensureProbed();
        return sodium;
    }

    public static boolean hasIris() {
        ensureProbed();
        return iris;
    }

    public static boolean hasVulkan() {
        ensureProbed();
        return vulkan;
    }

    public static boolean supportsPostChainEffects() {
        ensureProbed();
        return !vulkan && !iris;
    }

    public static boolean supportsMotionBlur() {
        ensureProbed();
        return !vulkan;
    }

    public static boolean supportsScreenBlur() {
        ensureProbed();
        return !vulkan;
    }

    public static boolean isDegraded() {
        ensureProbed();
        return vulkan || iris;
    }

    /**
     * Vulkan wins over everything, so with all three loaded the result is "VulkanMod".
     */
    public static String describe() {
        ensureProbed();
        if (vulkan) {
            return "VulkanMod";
        }
        if (iris && sodium) {
            return "Iris + Sodium";
        }
        if (iris) {
            return "Iris";
        }
        if (sodium) {
            return "Sodium";
        }
        return "vanilla";
    }

    public static String conflictModDisplayName() {
        ensureProbed();
        // The id is empty only when no listed mod is loaded, so the fallback here is then
        // "vanilla".
        if (!primaryConflictMod.isEmpty()) {
            return primaryConflictMod;
        }
        return describe();
    }

    public static Component unavailableReason() {
        return Component.translatable(
                "dorneno.module.unavailable.render_backend", conflictModDisplayName());
    }

    public static void requirePostChainEffects(String feature) {
        if (!supportsPostChainEffects()) {
            throw new IllegalStateException(feature + " unavailable with " + describe()
                    + " (PostChain pipeline replaced)");
        }
    }

    public static void requireMotionBlur() {
        if (!supportsMotionBlur()) {
            throw new IllegalStateException(
                    "Motion blur unavailable with " + describe() + " (OpenGL device API missing)");
        }
    }

    public static void requireScreenBlur() {
        if (!supportsScreenBlur()) {
            throw new IllegalStateException(
                    "Screen blur unavailable with " + describe() + " – using flat backdrop");
        }
    }

    private static boolean anyLoaded(String... ids) {
        for (String id : ids) {
            if (Platform.isModLoaded(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first id, in array order, that is loaded, or an empty string.
     */
    private static String firstLoaded(String... ids) {
        for (String id : ids) {
            if (Platform.isModLoaded(id)) {
                return id;
            }
        }
        return "";
    }
}
