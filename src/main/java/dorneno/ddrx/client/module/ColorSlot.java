/*
 * Record describing one configurable colour: its config key, label, default colour, and flags for
 * alpha editing and area use.
 */
package dorneno.ddrx.client.module;

import net.minecraft.network.chat.Component;

public record ColorSlot(String key, Component label, int defaultColor, boolean alpha, boolean area) {
    /**
     * Short forms set both flags false; area() sets only the area flag.
     */
    public ColorSlot(String key, Component label, int defaultColor) { this(key, label, defaultColor, false, false); }
    public ColorSlot(String key, Component label, int defaultColor, boolean alpha) { this(key, label, defaultColor, alpha, false); }
    public static ColorSlot area(String key, Component label, int defaultColor) { return new ColorSlot(key, label, defaultColor, false, true); }
}
