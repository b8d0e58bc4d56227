/*
 * Tracks the game's single screen blur per frame so that several callers can share it without
 * triggering the game's once-per-frame error. beginFrame must run at the start of each frame to
 * reset all four flags. The slot can then be taken once, for either a backdrop or a glass
 * composite stratum, and it stays taken for the rest of the frame even when the game refused the
 * blur.
 */
package dorneno.ddrx.client.compat.blur;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ScreenBlurSlot {

    /**
     * True once the blur has been used, or is known to be unavailable, this frame.
     */
    private static boolean consumed;
    private static boolean backdropBlurRequested;
    private static boolean glassCompositeStratum;
    private static boolean suppressBlurAfterGlass;

    private ScreenBlurSlot() {}

    public static void beginFrame() {
        consumed = false;
        backdropBlurRequested = false;
        glassCompositeStratum = false;
        suppressBlurAfterGlass = false;
    }

    public static boolean isAvailable() {
        return !consumed;
    }

    public static boolean backdropBlurRequested() {
        return backdropBlurRequested;
    }

    public static boolean glassCompositeStratum() {
        return glassCompositeStratum;
    }

    public static void forceGlassCompositeStratum() {
        glassCompositeStratum = true;
    }

    public static void markGlassComposited() {
        suppressBlurAfterGlass = true;
    }

    public static boolean suppressBlurAfterGlass() {
        return suppressBlurAfterGlass;
    }

    public static boolean tryConsume(GuiGraphicsExtractor gfx) {
        if (consumed) {
            return false;
        }
        try {
            gfx.blurBeforeThisStratum();
            consumed = true;
            backdropBlurRequested = true;
            return true;
        } catch (IllegalStateException e) {
            // Only this message means the blur was already spent elsewhere. The slot is then
            // marked taken, and returning false lets the caller fall back. Any other
            // IllegalStateException propagates.
            if ("Can only blur once per frame".equals(e.getMessage())) {
                consumed = true;
                return false;
            }
            throw e;
        }
    }

    public static boolean tryScheduleGlassCompositeStratum(GuiGraphicsExtractor gfx) {
        if (consumed) {
            return false;
        }
        try {
            gfx.blurBeforeThisStratum();
            consumed = true;
            glassCompositeStratum = true;
            return true;
        } catch (IllegalStateException e) {
            if ("Can only blur once per frame".equals(e.getMessage())) {
                consumed = true;
                return false;
            }
            throw e;
        }
    }

    public static void markConsumed() {
        consumed = true;
    }

    public static void markBackdropBlurRequested() {
        backdropBlurRequested = true;
    }
}
