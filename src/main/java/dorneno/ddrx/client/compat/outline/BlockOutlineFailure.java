/*
 * Keeps the first Throwable passed to record, logs it as a warning and notes it in the diagnostics
 * log; failed and reason read that one volatile field.
 */
package dorneno.ddrx.client.compat.outline;

import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;

/** Latches the first drawing error, so the overlay stops for good after it. */
public final class BlockOutlineFailure {
    private volatile Throwable error;

    public boolean failed() {
        return error != null;
    }

    public Component reason() {
        Throwable current = error;
        return current == null ? Component.empty() : Component.literal("Block overlay: " + current);
    }

    public void record(Throwable cause) {
        // Later errors are ignored, so the reason, the warning and the diagnostics note all stay
        // those of the first failure.
        if (error != null) {
            return;
        }
        error = cause;
        DorneNo.LOGGER.warn("[DorneNo] Block overlay disabled after a drawing error", cause);
        DiagnosticsLog.note("block overlay disabled: " + cause);
    }
}
