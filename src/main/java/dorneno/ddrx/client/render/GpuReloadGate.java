package dorneno.ddrx.client.render;

import net.minecraft.client.Minecraft;

/**
 * Shared quiet window after resource reload or disconnect, during which
 * custom post-processing is suppressed.
 */
public final class GpuReloadGate {

    private static final int QUIET_TICKS = 40;

    private static volatile int quietTicks;
    private static volatile boolean pendingGpuReset;
    private static volatile boolean disconnecting;
    /** True when quiet came only from DISCONNECT (not resource reload) — allows early blur resume. */
    private static volatile boolean disconnectOnly;

    /** Ticks after disconnect before menu blur may resume. */
    private static final int MENU_BLUR_RESUME_TICKS = 6;

    private GpuReloadGate() {
    }

    public static void markReload() {
        // A reload always restarts the full 40-tick quiet window and clears the early blur resume.
        quietTicks = QUIET_TICKS;
        disconnectOnly = false;
        var mc = Minecraft.getInstance();
        if (mc != null && mc.level != null) {
            pendingGpuReset = true;
        }
        // Reloading outside a fully joined world also holds the disconnect gate.
        if (mc == null || mc.player == null || mc.gameMode == null) {
            disconnecting = true;
        }
    }

    public static void markDisconnect() {
        disconnecting = true;
        // Early blur resume is allowed only when no other quiet window was already running.
        if (quietTicks <= 0) {
            disconnectOnly = true;
        }
        quietTicks = QUIET_TICKS;
        pendingGpuReset = true;
    }

    public static void clearDisconnect() {
        disconnecting = false;
    }

    public static boolean inQuietPeriod() {
        return quietTicks > 0 || disconnecting;
    }

    /**
     * Title blur only — not for the in-world fade-in pipeline. After a full disconnect,
     * blur may resume mid-quiet.
     */
    public static boolean blocksMenuBlur() {
        if (!inQuietPeriod()) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        boolean worldGone = mc != null && mc.level == null && mc.player == null;
        if (disconnectOnly && worldGone) {
            // Blur stays blocked for the first 6 ticks of the 40-tick window, then resumes, e.g.
            // when quietTicks reaches 34.
            return quietTicks > QUIET_TICKS - MENU_BLUR_RESUME_TICKS;
        }
        return true;
    }

    /**
     * World render pass only. Skipped while disconnecting, and during the quiet
     * period while no player or game mode is present.
     */
    public static boolean skipWorldPass() {
        if (disconnecting) {
            return true;
        }
        if (quietTicks <= 0) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.player == null || mc.gameMode == null;
    }

    public static boolean pendingGpuReset() {
        return pendingGpuReset;
    }

    public static void clearPendingGpuReset() {
        pendingGpuReset = false;
    }

    public static void tick() {
        if (quietTicks > 0) {
            quietTicks--;
            if (quietTicks == 0) {
                disconnectOnly = false;
            }
        }
        Minecraft mc = Minecraft.getInstance();
        // The disconnect flag clears only once the world and player are gone and the quiet window
        // has run out.
        if (disconnecting && mc != null && mc.level == null && mc.player == null) {
            if (quietTicks <= 0) {
                disconnecting = false;
            }
        }
    }
}
