// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.item.component;

import java.util.UUID;

/** A player profile known only by name or by id. */
public record ResolvableProfile(String name, UUID id) {
    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(name, null);
    }

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(null, id);
    }
}
