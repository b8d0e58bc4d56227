// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Entity entity;
    private final Vec3 sourcePosition;

    public DamageSource(Entity entity, Vec3 sourcePosition) {
        this.entity = entity;
        this.sourcePosition = sourcePosition;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The explicit position, else the causing entity's position, else null. */
    public Vec3 getSourcePosition() {
        if (sourcePosition != null) return sourcePosition;
        return entity != null ? entity.position() : null;
    }
}
