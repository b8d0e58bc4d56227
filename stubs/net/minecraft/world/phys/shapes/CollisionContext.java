// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Shapes here do not depend on who asks; the context only carries the entity. */
public interface CollisionContext {
    /**
     * The entity is dropped here, while the game's context keeps it for entity-dependent shapes.
     */
    static CollisionContext of(Entity entity) {
        return new CollisionContext() {
        };
    }
}
