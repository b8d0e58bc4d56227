/*
 * Immutable result saying whether a module can be used, carrying a reason component when it
 * cannot.
 */
package dorneno.ddrx.client.module;

import net.minecraft.network.chat.Component;

public final class ModuleAvailability {
    /**
     * Shared instance for the usable case; its reason is an empty component.
     */
    public static final ModuleAvailability AVAILABLE = new ModuleAvailability(true, Component.empty());
    private final boolean available;
    private final Component reason;

    private ModuleAvailability(boolean available, Component reason) {
        this.available = available;
        this.reason = reason;
    }

    /**
     * The only way to build the unusable case.
     */
    public static ModuleAvailability unavailable(Component reason) {
        return new ModuleAvailability(false, reason);
    }

    public boolean isAvailable() { return available; }
    public Component reason() { return reason; }
}
