// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** Attachment points relative to the entity's feet; the name tag sits at the top of the box. */
public final class EntityAttachments {
    private final float height;

    EntityAttachments(float height) {
        this.height = height;
    }

    /**
     * Ignores the attachment kind and yRot, unlike the game, which rotates the point by yRot.
     */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        return index == 0 ? new Vec3(0, height, 0) : null;
    }
}
