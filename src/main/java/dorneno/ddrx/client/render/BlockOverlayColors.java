package dorneno.ddrx.client.render;

import dorneno.ddrx.client.config.ModuleConfig;

/** Shared solid, gradient, animated, and chroma behaviour for world overlays. */
public final class BlockOverlayColors {
    private BlockOverlayColors() {}

    /**
     * @param slot color setting stem
     * @param phase stable block cycle (0–1) so neighbouring boxes do not flash together
     */
    public static int color(ModuleConfig c, String slot, float phase) {
        // The wall slot defaults to a mostly transparent white, since wall boxes cover more area
        // than outlines.
        int start = c.textColor(slot, "wall".equals(slot) ? 0x40FFFFFF : 0xFFFFFFFF);
        // With no end colour set, end equals start and GRADIENT and ANIMATED both reduce to a
        // solid colour.
        int end = c.textColor(slot + "_end", start);
        // Taking the remainder before the float division keeps precision; nanoTime's raw value is
        // too large for a float.
        float clock = (System.nanoTime() % 20_000_000_000L) / 4_000_000_000f;  // 0–5, wraps every 20 s.
        return switch (c.extraString(slot + "Mode", "SOLID")) {
            case "GRADIENT" -> ColorUtil.lerpArgb(start, end, phase);
            case "ANIMATED" -> ColorUtil.lerpArgb(
                start, end, (float) (0.5 + 0.5 * Math.sin((phase + clock) * Math.PI * 2.0)));
            case "CHROMA" -> ColorUtil.hsvToArgb(
                (clock + phase) % 1.0f, 0.7f, 1.0f, (start >>> 24) / 255.0f);
            default -> start;
        };
    }
}
