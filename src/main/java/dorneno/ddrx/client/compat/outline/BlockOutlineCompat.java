package dorneno.ddrx.client.compat.outline;

import net.minecraft.network.chat.Component;

/** Version-specific hook that draws the block overlay in place of the vanilla outline. */
public interface BlockOutlineCompat {
    boolean isSupported();

    Component unavailableReason();

    /**
     * Registers the outline hook; the modern hook ignores repeat calls.
     */
    void install();
}
